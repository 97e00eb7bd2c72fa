/*
 * Draws an on/off switch as a grey track with a thumb that fills one half of it: the left half in
 * grey with "OFF" when unchecked, the right half in blue with "ON" when checked. The view
 * registers itself as its own click listener and keeps any outside listener in clickListener. A
 * click first flips checked and redraws, then forwards the event. setChecked changes the state and
 * redraws without notifying anyone.
 */
package com.zentania.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

class ToggleSwitch extends View implements View.OnClickListener {
	
	private static final String ON_LABEL = "ON";
	private static final String OFF_LABEL = "OFF";
	
	private Paint paint;
	private TextPaint textPaint;
	private Rect textBounds;
	private RectF bounds;
	private RectF thumbRect;
	
	/**
	 * Holds 2 until init converts it with ViewUtils.dpToPx; from then on it is the pixel gap
	 * around the thumb.
	 */
	private float margin = 2;
	private OnClickListener clickListener;
	private boolean checked = false;
	
	
	ToggleSwitch(Context context) {
		super(context);
		init(context);
	}
	
	ToggleSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	ToggleSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		bounds = new RectF();
		thumbRect = new RectF();
		textBounds = new Rect();
		
		margin = ViewUtils.dpToPx(margin, context);
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

		// Calling super registers this view itself as the listener. The overridden
		// setOnClickListener below only stores the caller's listener, so the internal flip is
		// never replaced.
		super.setOnClickListener( this );
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		canvas.clipRect(bounds);
		canvas.drawColor(0xffdadada);
		
		// Three margins (left, middle, right) share the width with two thumb slots; e.g. an
		// 80x35px area with a margin of 2 gives a thumb 37px wide and 31px high.
		float thumbWidth = (bounds.width() - 3 * margin) / 2;
		float thumbHeight = bounds.height() - 2 * margin;
		
		String label;
		canvas.save();
		if (checked) {
			// When checked, the thumb moves right by one margin plus one thumb width into the
			// right slot; with the numbers above it spans x 41 to 78 instead of 2 to 39.
			canvas.translate(bounds.left + margin + thumbWidth, bounds.top);
			paint.setColor(0xff33b5e5);
			label = ON_LABEL;
		}
		else {
			canvas.translate(bounds.left, bounds.top);
			paint.setColor(0xff828282);
			label = OFF_LABEL;
		}
		
		thumbRect.left = margin;
		thumbRect.top = margin;
		thumbRect.right = margin + thumbWidth;
		thumbRect.bottom = bounds.height() - margin;
		
		canvas.drawRect(thumbRect, paint);
		
		canvas.translate(margin, margin);
		// Font size is 60% of the thumb height, e.g. 31 * 0.6 = 18.6px.
		float fontSize = thumbRect.height() * 0.6f;
		textPaint.setTextSize(fontSize);
		textPaint.getTextBounds(label, 0, label.length(), textBounds);
		// Computes the baseline that vertically centres the text's bounds in the thumb;
		// textBounds.bottom is how far the text extends below the baseline.
		float ty = (thumbHeight + textBounds.height()) / 2 - textBounds.bottom;
		paint.setColor(0xffffffff);
		// Coordinates are relative to the thumb's top-left corner after the translate above, and
		// centre alignment places the label in the middle of the thumb.
		canvas.drawText(label, thumbWidth / 2, ty, textPaint);
		canvas.restore();
	}
	
	@Override
	public void onClick(View v) {
		checked = !checked;
		invalidate();
		if (clickListener != null) {
			clickListener.onClick(v);
		}
	}
	
	/**
	 * Replaces View's own registration, so outside code cannot displace the internal listener that
	 * init set.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		clickListener = l;
	}
	
	void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}
	
	boolean isChecked() {
		return checked;
	}
}
