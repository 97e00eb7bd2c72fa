package com.peldavio.feeds.Gson_models;

import com.google.gson.annotations.SerializedName;

public class results {
	public String title;
	public String url;
	@SerializedName("created_date")
	public String created;
	public String headline;
}
