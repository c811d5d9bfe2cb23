/*
 * Defers an activity launch until an animation ends. When the activity's launchPending flag is
 * set, onAnimationEnd starts its pendingIntent and then clears the flag, so the launch happens
 * once. Start and repeat events are ignored.
 */
package com.pelteria.app.digispeedometer;

import android.view.animation.Animation;

public final class AnimationEndListener implements Animation.AnimationListener {
  public final MainActivity activity;

  public AnimationEndListener(final MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAnimationStart(final Animation animation) {

  }

  @Override
  public void onAnimationEnd(final Animation animation) {
    if (this.activity.launchPending) {
      this.activity.startActivity(this.activity.pendingIntent);
      this.activity.launchPending = false;
    }
  }

  @Override
  public void onAnimationRepeat(final Animation animation) {

  }
}
