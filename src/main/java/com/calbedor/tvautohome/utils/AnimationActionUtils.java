/*
 * Scales a view up when it is selected and back to normal size when it loses focus, using the
 * view's own property animator with the factors and duration from the nested Animator interface.
 */
package com.calbedor.tvautohome.utils;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.view.View;

@SuppressLint("NewApi")
public class AnimationActionUtils {
	
	/**
	 * Both methods animate from whatever scale the view currently has, so an interrupted animation
	 * carries on without a jump. This one ends at 1.10 after 300 ms.
	 */
	public static void subjectSelected(View focusView) {
		focusView.animate().scaleX(Animator.SUBJECT_BIGNUM)
				.scaleY(Animator.SUBJECT_BIGNUM).setDuration(Animator.ANIMATOR_TIME).start();

	}
	public static void unFocusSmallView(View focusView) {
		focusView.animate().scaleX(Animator.DEFAULTNUM)
				.scaleY(Animator.DEFAULTNUM).setDuration(Animator.ANIMATOR_TIME).start();

	}
	private static AnimatorSet animatorSet;
	public interface Animator {
		
		public static float DEFAULTNUM=1.00f;
		public static float SUBJECT_BIGNUM=1.10f;
		public static float BIGNUM=1.05f;
		public static float HOME_BIGNUM=1.15f;
		
		public static int ANIMATOR_TIME=300;
		public static int ALBUMLIST_BOTTOM_ANIMATION_TIME=150;
		
	}
	

}
