package com.belbera.browser;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds a page's fullscreen view over the window: opaque, and it takes every touch so none reaches
 * the page beneath.
 */
class FullscreenHolder extends FrameLayout {

	public FullscreenHolder(Context ctx) {
		super(ctx);
		setBackgroundColor(Color.BLACK);
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		return true;
	}
}
