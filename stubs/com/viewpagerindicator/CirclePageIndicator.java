// Stand-in for CirclePageIndicator of ViewPagerIndicator (com.viewpagerindicator, no jar served):
// one outlined dot per page of the ViewPager, the current page's dot filled, following the pager's page changes.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius = 8;
	private ViewPager pager;
	private int current;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(2);
	}

	public void setRadius(float radius) {
		this.radius = radius;
		requestLayout();
	}

	public void setFillColor(int color) {
		fill.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		stroke.setColor(color);
		invalidate();
	}

	public void setViewPager(ViewPager view) {
		pager = view;
		pager.setOnPageChangeListener(this);
		current = pager.getCurrentItem();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = (int) (2 * radius + 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		float step = 3 * radius;
		float x = (getWidth() - step * (count - 1)) / 2;
		float y = getPaddingTop() + radius + 1;
		for (int i = 0; i < count; i++, x += step) {
			canvas.drawCircle(x, y, radius, i == current ? fill : stroke);
		}
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
