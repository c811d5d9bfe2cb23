/*
 * Ignores which dialog and button fired. It builds a "package:" URI from the activity's own
 * package name and opens the system's application-details screen for this app, where the user can
 * grant the permission by hand.
 */
package core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.pelteria.app.digispeedometer.MainActivity;

/**
 * OK of the dialog that asks to grant the permission by hand: opens this app's system settings
 * page.
 */
public final class ManualPermissionDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public ManualPermissionDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
