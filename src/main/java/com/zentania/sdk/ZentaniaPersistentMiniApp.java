package com.zentania.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * A persistent mini-application type (type 3): it is kept in the store and restored when the SDK starts again.
 */
public final class ZentaniaPersistentMiniApp extends ZentaniaMiniApp
{
	public ZentaniaPersistentMiniApp(Context appContext, Intent contentIntent) {
		super(appContext, contentIntent, 3);
	}

	public ZentaniaPersistentMiniApp(Context appContext, String intentClazz) {
		super(appContext, intentClazz, 3);
	}

	public ZentaniaPersistentMiniApp(Context appContext, Class<?> intentClazz) {
		super(appContext, intentClazz, 3);
	}

	ZentaniaPersistentMiniApp() {}
}
