package com.zentania.sdk.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.TextView;

import com.zentania.sdk.Zentania;
import com.zentania.sdk.ZentaniaActivities;
import com.zentania.sdk.ZentaniaHomeMiniApp;
import com.zentania.sdk.ZentaniaMiniApp;
import com.zentania.sdk.ZentaniaNotificationMiniApp;

/** The example host app: it adds a notification mini-app and a home mini-app, both showing {@link Content}. */
public class ExampleHost extends Activity {
	public long newsId;
	public long homeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Example host");
		Zentania zentania = Zentania.getInstance(this);
		ZentaniaMiniApp news = new ZentaniaNotificationMiniApp(this, Content.class).setIcon(icon(Color.RED));
		news.contentTitle = "News";
		news.notificationBadgeNumber = 3;
		newsId = zentania.addMiniApp(news);
		homeId = zentania.addMiniApp(new ZentaniaHomeMiniApp(this, Content.class).setIcon(icon(Color.BLUE)));
	}

	// placeholder art: one solid disc
	static Bitmap icon(int color) {
		Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		new Canvas(bitmap).drawCircle(48, 48, 44, paint);
		return bitmap;
	}

	/** The mini-apps' content activity. */
	public static class Content extends ZentaniaActivities.Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			TextView text = new TextView(this);
			text.setText("Mini-app " + getZentaniaAppId());
			setContentView(text);
		}
	}
}
