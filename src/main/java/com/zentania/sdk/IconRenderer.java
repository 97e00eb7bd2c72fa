package com.zentania.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;

/**
 * The sidebar's icons as Pictures. The art is missing: each icon is a placeholder, one solid shape in the
 * caller's colour with the button's word on it.
 */
class IconRenderer {

	private static final int SHAPE_CIRCLE = 0;
	private static final int SHAPE_RECT = 1;
	private static final int SHAPE_TRIANGLE = 2;

	static Picture createCloseIcon(int width, int height, int color, float strokeWidth) {
		return draw(width, height, color, SHAPE_CIRCLE, "Close", strokeWidth);
	}

	static Picture createMenuIcon(int width, int height, int color, Context context) {
		return draw(width, height, color, SHAPE_RECT, "Menu", 0);
	}

	static Picture createBackIcon(int width, int height, int color, Context context) {
		return draw(width, height, color, SHAPE_TRIANGLE, "Back", 0);
	}

	static Picture createFooterHighlight(int width, int height, int color, Context context) {
		return draw(width, height, color, SHAPE_RECT, null, 0);
	}

	static Picture createHeaderHighlight(int width, int height, int color, Context context) {
		return draw(width, height, color, SHAPE_RECT, null, 0);
	}

	static Picture createHideIcon(int width, int height, Context context) {
		return draw(width, height, 0xFF3F7FBF, SHAPE_CIRCLE, "Hide", 0);
	}

	static Picture createHidePressedIcon(int width, int height, Context context) {
		return draw(width, height, 0xFF1F4F7F, SHAPE_CIRCLE, "Hide", 0);
	}

	private static Picture draw(int width, int height, int color, int shape, String word, float inset) {
		width = Math.max(width, 1);
		height = Math.max(height, 1);
		Picture picture = new Picture();
		Canvas canvas = picture.beginRecording(width, height);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		float size = Math.min(width, height) - inset;
		float cx = width / 2f;
		float cy = height / 2f;
		if (shape == SHAPE_CIRCLE) {
			canvas.drawCircle(cx, cy, size / 2f, paint);
		} else if (shape == SHAPE_TRIANGLE) {
			Path path = new Path();
			path.moveTo(cx - size / 2f, cy);
			path.lineTo(cx + size / 2f, cy - size / 2f);
			path.lineTo(cx + size / 2f, cy + size / 2f);
			path.close();
			canvas.drawPath(path, paint);
		} else {
			canvas.drawRect(0, 0, width, height, paint);
		}
		if (word != null) {
			boolean light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 128000;
			paint.setColor(light ? Color.BLACK : Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(Math.max(1f, size / 3.5f));
			canvas.drawText(word, cx, cy - (paint.ascent() + paint.descent()) / 2f, paint);
		}
		picture.endRecording();
		return picture;
	}
}
