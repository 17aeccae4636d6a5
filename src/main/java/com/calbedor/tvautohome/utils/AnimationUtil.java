/*
 * Builds property animations for views: paired scale-up and scale-down animators run together in
 * an AnimatorSet, a horizontal slide, and a shake. Every method creates new animators, so no state
 * is shared between calls. All of them except nope start their animation at once.
 */
package com.calbedor.tvautohome.utils;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.view.View;

import com.calbedor.tvautohome.R;

/**
 * 
 * Animation工具
 * 
 */
@TargetApi(11)
public class AnimationUtil {

    public interface MyAnimatorListener {
        void onFinish();
    }

    public static final float VALUE_120 = 1.2f;
    public static final float VALUE_105 = 1.05f;

    /**
     * The literal 0 is an int, so this resolves to big(View, int): the view jumps to 1.3 with no
     * visible animation. small(View) does the same back to 1.0.
     */
    public static void big(View target) {
        big(target, 0);
    }

    public static void small(View target) {
        small(target, 0);
    }

    /**
     * The start values are fixed, so a view that is not at 1.0 snaps to 1.0 before it grows. small
     * likewise always starts from 1.3.
     */
    public static void big(View target, int duration) {
        ObjectAnimator scalex = ObjectAnimator.ofFloat(target, "scaleX", 1.0f, 1.3f);
        ObjectAnimator scaley = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, 1.3f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scalex, scaley);
        set.setDuration(duration).start();
    }

    public static void small(View target, int duration) {
        ObjectAnimator scalex = ObjectAnimator.ofFloat(target, "scaleX", 1.3f, 1.0f);
        ObjectAnimator scaley = ObjectAnimator.ofFloat(target, "scaleY", 1.3f, 1.0f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scalex, scaley);
        set.setDuration(duration).start();
    }

    /**
     * Needs a float argument: big(view, 2) picks the duration overload, while big(view, 1.2f)
     * scales from 1.0 to 1.2 over a fixed 100 ms.
     */
    public static void big(View target, float param) {
        ObjectAnimator scalex = ObjectAnimator.ofFloat(target, "scaleX", 1.0f, param);
        ObjectAnimator scaley = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, param);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scalex, scaley);
        set.setDuration(100).start();
    }

    public static void small(View target, float param) {
        ObjectAnimator scalex = ObjectAnimator.ofFloat(target, "scaleX", param, 1.0f);
        ObjectAnimator scaley = ObjectAnimator.ofFloat(target, "scaleY", param, 1.0f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scalex, scaley);
        set.setDuration(100).start();
    }

    /**
     * Only an end value is given, so translationX animates from its current value to xvalue. The
     * sign decides the direction: -50 ends left of the layout position, and 0 returns the view to
     * it.
     */
    public static void move2left(View tartget, float xvalue) {
        ObjectAnimator translateX = ObjectAnimator.ofFloat(tartget, "translationX", xvalue);
        translateX.setDuration(100).start();
    }

    /**
     * Shakes the view by delta pixels (R.dimen.x5), alternating left and right six times between
     * 10% and 90% of 500 ms, then settles at 0. The animator is returned unstarted, so the caller
     * must start it.
     */
    public static ObjectAnimator nope(View view) {
        int delta = view.getResources().getDimensionPixelOffset(R.dimen.x5);

        PropertyValuesHolder pvhTranslateX = PropertyValuesHolder.ofKeyframe(
                View.TRANSLATION_X, Keyframe.ofFloat(0f, 0),
                Keyframe.ofFloat(.10f, -delta), Keyframe.ofFloat(.26f, delta),
                Keyframe.ofFloat(.42f, -delta), Keyframe.ofFloat(.58f, delta),
                Keyframe.ofFloat(.74f, -delta), Keyframe.ofFloat(.90f, delta),
                Keyframe.ofFloat(1f, 0f));

        return ObjectAnimator.ofPropertyValuesHolder(view, pvhTranslateX)
                .setDuration(500);
    }

}
