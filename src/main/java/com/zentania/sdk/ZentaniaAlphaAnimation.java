/*
 * An AlphaAnimation that computes alpha from its own fromAlpha field, which setFromAlpha can
 * change after construction, and stores each applied value for getCurrentAlpha; e.g. from 0.2 to
 * 1.0 at interpolated time 0.5 gives 0.6.
 */
package com.zentania.sdk;

import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;

import org.jetbrains.annotations.NotNull;

class ZentaniaAlphaAnimation extends AlphaAnimation {
	private float fromAlpha;
	private float toAlpha;
	/**
	 * Stays 0 until the first frame is applied.
	 */
	private float currentAlpha;

	ZentaniaAlphaAnimation(float fromAlpha, float toAlpha) {
		super(fromAlpha, toAlpha);
		this.fromAlpha = fromAlpha;
		this.toAlpha = toAlpha;
	}

	void setFromAlpha(float fromAlpha) {
		this.fromAlpha = fromAlpha;
	}

	float getFromAlpha() {
		return this.fromAlpha;
	}

	float getCurrentAlpha() {
		return this.currentAlpha;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, @NotNull Transformation t) {
		t.setAlpha(fromAlpha + (toAlpha - fromAlpha) * interpolatedTime);
		this.currentAlpha = t.getAlpha();
	}
}
