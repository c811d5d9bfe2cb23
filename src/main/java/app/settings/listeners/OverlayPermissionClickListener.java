/*
 * Positive-button handler for the overlay permission dialog. It opens the system screen that
 * grants this package permission to draw over other apps, identified by a "package:" URI. It
 * starts that screen for a result under request code 2084.
 */
package app.settings.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.pelteria.app.digispeedometer.SettingsActivity;

public final class OverlayPermissionClickListener implements DialogInterface.OnClickListener {

    public final SettingsActivity activity;

    public OverlayPermissionClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 2084);
    }
}
