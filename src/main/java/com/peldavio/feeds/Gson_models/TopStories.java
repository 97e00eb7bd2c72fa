package com.peldavio.feeds.Gson_models;

import java.util.ArrayList;

public class TopStories {
	public ArrayList<results> results = new ArrayList<results>();
}
