package com.zentania.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * A pop-out mini-application type (type 1).
 */
public final class ZentaniaPopOutMiniApp extends ZentaniaMiniApp
{
	public ZentaniaPopOutMiniApp(Context appContext, Intent contentIntent) {
		super(appContext, contentIntent, 1);
	}

	public ZentaniaPopOutMiniApp(Context appContext, String intentClazz) {
		super(appContext, intentClazz, 1);
	}

	public ZentaniaPopOutMiniApp(Context appContext, Class<?> intentClazz) {
		super(appContext, intentClazz, 1);
	}

	ZentaniaPopOutMiniApp() {}
}
