/*
 * Empty start and repeat callbacks let subclasses implement only onAnimationEnd, which stays
 * abstract.
 */
package com.dorsario.component.listener;

import android.view.animation.Animation;

public abstract class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
