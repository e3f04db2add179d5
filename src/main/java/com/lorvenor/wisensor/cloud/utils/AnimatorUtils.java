package com.lorvenor.wisensor.cloud.utils;

import android.animation.ObjectAnimator;
import android.view.View;

public class AnimatorUtils {

    /**
     * A short sideways shake, for a field that failed a check.
     */
    public static void shake(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0, 20, -20, 15, -15, 5, -5, 0);
        animator.setDuration(500);
        animator.start();
    }
}
