/*
 * Chains two animations on the needle image. When any animation this listener is attached to ends,
 * it starts the activity's needleSwingBack on the same view; start and repeat events do nothing.
 */
package core;

import android.view.animation.Animation;

import com.pelteria.app.digispeedometer.MainActivity;

/**
 * Ends the start-up sweep: when the needle has swept forward, it sweeps back.
 */
public final class NeedleAnimationListener implements Animation.AnimationListener {

    public final MainActivity activity;

    public NeedleAnimationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Attaching this listener to needleSwingBack as well would restart it each time it ends.
        activity.needleImage.startAnimation(activity.needleSwingBack);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
