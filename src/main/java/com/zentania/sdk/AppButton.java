package com.zentania.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

class AppButton extends ThemedButton {

	private boolean badgeVisible;
	private int badgeNumber;
	private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	AppButton(Context context) {
		super(context);
	}

	void setBadgeVisible(boolean visible) {
		badgeVisible = visible;
		invalidate();
	}

	void setBadgeNumber(int number) {
		badgeNumber = number;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (badgeVisible) {
			float radius = Math.min(getWidth(), getHeight()) / 5f;
			float cx = getWidth() - radius;
			badgePaint.setColor(Color.RED);
			canvas.drawCircle(cx, radius, radius, badgePaint);
			badgePaint.setColor(Color.WHITE);
			badgePaint.setTextAlign(Paint.Align.CENTER);
			badgePaint.setTextSize(radius * 1.2f);
			canvas.drawText(String.valueOf(badgeNumber), cx, radius - (badgePaint.ascent() + badgePaint.descent()) / 2f, badgePaint);
		}
	}
}
