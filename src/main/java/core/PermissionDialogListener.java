/*
 * Whichever button fired, asks the system again for fine location access. The result comes back to
 * the activity's permission callback under the same request code as before.
 */
package core;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.pelteria.app.digispeedometer.MainActivity;

/**
 * OK of the plain denial dialog: asks for the location permission again.
 */
public final class PermissionDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public PermissionDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Same request code as the first request in onCreate.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
    }
}
