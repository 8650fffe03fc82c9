package com.mirivel.util;

import android.view.View;
import android.view.animation.Animation;

import com.mirivel.widget.MyKeyboardView;

/**
 * Shows the keyboard view when a show animation starts and hides it when a hide animation ends.
 * AnimUtil attaches it and says which way the animation runs.
 */
public class KeyboardAnim implements Animation.AnimationListener {

	private final MyKeyboardView keyboardView;
	boolean hiding;

	public KeyboardAnim(MyKeyboardView keyboardView) {
		this.keyboardView = keyboardView;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (!hiding) {
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (hiding) {
			keyboardView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
