/*
 * Builds the slide animations for the password keyboard. Show slides the view up from one full
 * height below into place over the system's short animation time; hide slides it down by its own
 * height in 200 ms. Each builder sets the listener's hiding flag before attaching that listener.
 * The flag therefore records the direction of the animation built last for that listener.
 */
package com.mirivel.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide-in and slide-out animations for the password keyboard.
 */
public class AnimUtil {

	public static Animation getShowAnimation(Context context, KeyboardAnim listener) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
		// Set before the listener is attached, because one listener object can be handed to both
		// builders.
		listener.hiding = false;
		animation.setAnimationListener(listener);
		return animation;
	}

	public static Animation createAnimation(Context context, KeyboardAnim listener) {
		return getShowAnimation(context, listener);
	}

	public static Animation getHideAnimation(KeyboardAnim listener) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		animation.setDuration(200);
		listener.hiding = true;
		animation.setAnimationListener(listener);
		return animation;
	}

	public static Animation createHideAnimation(KeyboardAnim listener) {
		return getHideAnimation(listener);
	}
}
