// Stand-in for florent37 ViewAnimator 1.0.x (com.github.florent37:viewanimator, not served by any
// registry): AnimationListener and its Start / Stop / Update callbacks.
package com.github.florent37.viewanimator;

import android.view.View;

public class AnimationListener {

    public interface Start {
        void onStart();
    }

    public interface Stop {
        void onStop();
    }

    public interface Update<V extends View> {
        void update(V view, float value);
    }
}
