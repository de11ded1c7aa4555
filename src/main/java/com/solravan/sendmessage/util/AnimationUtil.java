/*
 * Builds a layout animation for list items. Each item fades in from transparent while sliding up
 * from half its own height to its place, over 300 ms.
 */
package com.solravan.sendmessage.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

/**
 * 列表动画
 */
public class AnimationUtil {

    /*列表条目依次从下方淡入*/
    public static LayoutAnimationController getAnimationController() {
        AnimationSet set = new AnimationSet(true);
        Animation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(300);
        set.addAnimation(alpha);
        Animation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        translate.setDuration(300);
        set.addAnimation(translate);
        // The 0.2 delay is a fraction of the 300 ms duration, so each child starts 60 ms after the
        // one before it; ORDER_NORMAL runs them in child order.
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.2f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }
}
