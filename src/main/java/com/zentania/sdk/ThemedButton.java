package com.zentania.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

class ThemedButton extends View {

	private Drawable iconDrawable;
	private Drawable pressedDrawable;
	private Shape backgroundShape = new RectShape();
	private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int highlightAlpha = -1;
	private int iconAlpha = 255;
	private ThemedButton linked;

	ThemedButton(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	static ThemedButton create(Context context) {
		return new ThemedButton(context);
	}

	// Puts a new button in the placeholder's place, with its layout params, id and padding.
	static ThemedButton wrap(View placeholder, Context context) {
		ThemedButton btn = new ThemedButton(context);
		btn.setId(placeholder.getId());
		btn.setPadding(placeholder.getPaddingLeft(), placeholder.getPaddingTop(), placeholder.getPaddingRight(), placeholder.getPaddingBottom());
		btn.setVisibility(placeholder.getVisibility());
		ViewGroup.LayoutParams params = placeholder.getLayoutParams();
		ViewGroup parent = (ViewGroup)placeholder.getParent();
		if (parent != null) {
			int index = parent.indexOfChild(placeholder);
			parent.removeViewAt(index);
			parent.addView(btn, index, params);
		} else if (params != null) {
			btn.setLayoutParams(params);
		}
		return btn;
	}

	// A linked pair acts as one button: a tap on the one without a click listener does what the other does.
	void link(ThemedButton other) {
		linked = other;
		setClickable(true);
	}

	@Override
	public boolean performClick() {
		if (!hasOnClickListeners() && linked != null && linked.hasOnClickListeners()) {
			return linked.performClick();
		}
		return super.performClick();
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		if (linked != null && linked.isPressed() != pressed) {
			linked.setPressed(pressed);
		}
		invalidate();
	}

	void setHighlightColor(int color) {
		highlightPaint.setColor(color);
		invalidate();
	}

	void setHighlightAlpha(int alpha) {
		highlightAlpha = alpha;
		invalidate();
	}

	void setCircular(boolean circular) {
		backgroundShape = circular ? new OvalShape() : new RectShape();
		invalidate();
	}

	Shape getBackgroundShape() {
		return backgroundShape;
	}

	void setBackgroundShape(Shape shape) {
		backgroundShape = shape;
		invalidate();
	}

	void setPressedDrawable(Drawable drawable) {
		pressedDrawable = drawable;
		invalidate();
	}

	void setIconDrawable(Drawable drawable) {
		iconDrawable = drawable;
		invalidate();
	}

	void setIconBitmap(Bitmap bitmap) {
		setIconDrawable(bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null);
	}

	void setIconBase64(String png) {
		byte[] bytes = Base64.decode(png, Base64.DEFAULT);
		setIconBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
	}

	void setIconAlpha(int alpha) {
		iconAlpha = alpha;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (isPressed()) {
			if (pressedDrawable != null) {
				pressedDrawable.setBounds(0, 0, width, height);
				pressedDrawable.draw(canvas);
			} else {
				if (highlightAlpha >= 0) {
					highlightPaint.setAlpha(highlightAlpha);
				}
				backgroundShape.resize(width, height);
				backgroundShape.draw(canvas, highlightPaint);
			}
		}
		if (iconDrawable != null) {
			int w = width - getPaddingLeft() - getPaddingRight();
			int h = height - getPaddingTop() - getPaddingBottom();
			int iw = iconDrawable.getIntrinsicWidth();
			int ih = iconDrawable.getIntrinsicHeight();
			if (iw > 0 && ih > 0) {
				float scale = Math.min((float)w / iw, (float)h / ih);
				iw = (int)(iw * scale);
				ih = (int)(ih * scale);
			} else {
				iw = w;
				ih = h;
			}
			int left = getPaddingLeft() + (w - iw) / 2;
			int top = getPaddingTop() + (h - ih) / 2;
			iconDrawable.setBounds(left, top, left + iw, top + ih);
			iconDrawable.setAlpha(iconAlpha);
			iconDrawable.draw(canvas);
		}
	}
}
