/*
 * Writes only to fields held on the activity, never to the preferences. The best value, average,
 * distance and start time change together, and tripStarted is then set, so the location callback
 * sees a consistent fresh trip from its next fix.
 */
package core;

import android.view.View;

import com.pelteria.app.digispeedometer.MainActivity;

/**
 * The reset button: clears the trip's maximum, average, distance and time, and starts the trip
 * summary that the location callback fills in from then on.
 */
public final class ResetClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final SpeedometerSettings settings;

    public ResetClickListener(MainActivity activity, SpeedometerSettings settings) {
        this.activity = activity;
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        // Paces (units 4 and 5) keep a minimum, so they start from the top of their range.
        activity.bestValue = (settings.unit == 4 || settings.unit == 5) ? 99f : 0f;
        // Average and distance both restart from zero, so the next fix builds them up from
        // nothing.
        activity.averageValue = 0;
        activity.tripDistance = 0;
        // Trip duration is measured against this wall-clock moment.
        activity.startTime = System.currentTimeMillis();
        // The running average counts the fixes from statusIndex 5 on, so its count starts again
        // there; a screen still filling its first samples keeps its index.
        activity.statusIndex = Math.min(activity.statusIndex, 5);
        activity.tripStarted = true;
    }
}
