/*
 * Hands out view ids counting up from 0xf001. idFor keeps one id per name, so repeated names get
 * the same id, while nextId always returns a fresh one.
 */
package com.zentania.sdk;

import java.util.Hashtable;

class ViewIdRegistry {

	public static Hashtable<String, Integer> idsByName= new Hashtable<String, Integer>();

	private static int lastId = 0xf000;

	public static int nextId() {
		return ++lastId;
	}

	public static int idFor(String name) {
		Integer id = idsByName.get(name);
		if (id == null) {
			id = ++lastId;
		}
		idsByName.put(name, id);

		return id;
	}
}
