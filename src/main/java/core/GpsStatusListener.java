/*
 * On each satellite-status event, counts the satellites the location manager reports and how many
 * of them are used in the fix, then writes both numbers through a format string into the
 * satellites text. Any other event, and any event while the count is switched off, returns before
 * the location manager is queried.
 */
package core;

import android.annotation.SuppressLint;
import android.location.GpsSatellite;
import android.location.GpsStatus;

import com.pelteria.app.digispeedometer.MainActivity;
import com.pelteria.app.digispeedometer.R;

/**
 * Shows the satellites used in the fix and those in view in the satellites text, while the
 * satellite count is switched on.
 */
public final class GpsStatusListener implements GpsStatus.Listener {

    public final MainActivity activity;
    public final SpeedometerSettings settings;

    public GpsStatusListener(MainActivity activity, SpeedometerSettings settings) {
        this.activity = activity;
        this.settings = settings;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onGpsStatusChanged(int event) {
        if (event != GpsStatus.GPS_EVENT_SATELLITE_STATUS || !settings.satellitesOn) return;
        int inView = 0;
        int used = 0;
        // Every reported satellite counts as in view. For example, 9 reported with 6 marked
        // usedInFix passes 6 and 9 to the format.
        for (GpsSatellite satellite : activity.locationManager.getGpsStatus(null).getSatellites()) {
            inView++;
            if (satellite.usedInFix()) used++;
        }
        activity.satellitesText.setText(activity.getString(R.string.satellites_format, used, inView));
    }
}
