package com.zentania.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * View and overlay-window helpers.
 */
final class ViewUtils {

	private ViewUtils() {
	}

	static void logDebug(String tag, String message) {
		Logger.debug(tag, message);
	}

	static void logInfo(String tag, String message) {
		Logger.info(tag, message);
	}

	static float dpToPx(float dp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/** The width the view's layout asks for, or else the width it measures to. */
	static int measureWidth(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null && params.width > 0) {
			return params.width;
		}
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return view.getMeasuredWidth();
	}

	static int measureHeight(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null && params.height > 0) {
			return params.height;
		}
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return view.getMeasuredHeight();
	}

	static int getBackgroundColor(View view) {
		Drawable background = view.getBackground();
		return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
	}

	/** Takes the view (null allowed) out of its parent, or out of the window manager when it is a window's root. */
	static void detach(View view) {
		if (view == null || view.getParent() == null) {
			return;
		}
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		} else {
			((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(view);
		}
	}

	@SuppressWarnings("deprecation")
	static int getOverlayWindowType() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
	}

	/** Whether the mini-app has a content activity to go back to. */
	static boolean canGoBack(long appId) {
		return ActivityDelegate.getStackDepth(appId) > 1;
	}

	static void hideSoftInput(Context context, View view) {
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Moves every child of one group into another, in order, with its layout params. */
	static void transferChildren(ViewGroup from, ViewGroup to) {
		while (from.getChildCount() > 0) {
			View child = from.getChildAt(0);
			from.removeViewAt(0);
			to.addView(child, child.getLayoutParams());
		}
	}

	/** Runs the callback on the handler once, after the view's next layout. */
	static void observeLayout(Context context, final View view, final ContextHandler handler, final Runnable callback) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				handler.post(callback);
			}
		});
	}

	/** Draws the view into a new bitmap of the given size; null when the size is empty. */
	static Bitmap captureBitmap(View view, int width, int height) {
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	static boolean isNightMode(Context context) {
		return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
				== Configuration.UI_MODE_NIGHT_YES;
	}

	/** Redraws a view that draws through a layer, from any thread. */
	static void invalidateLayer(View view) {
		view.postInvalidate();
	}
}
