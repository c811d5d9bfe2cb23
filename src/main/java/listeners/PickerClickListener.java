/*
 * One instance serves two roles: as a view listener it acts by mode, and as the chooser dialog's
 * item listener it receives the tapped index. Mode 0 passes this same instance to setItems, so the
 * second onClick runs when an entry is tapped. That method hands off by building another settings
 * listener and calling its onClick with a null view, so each of those onClick methods must work
 * without a view.
 */
package listeners;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.settings.listeners.OrientationClickListener;
import app.settings.listeners.SettingsClickListener;
import app.settings.listeners.TachyToggleClickListener;
import app.settings.listeners.UnitColorClickListener;

import com.pelteria.app.digispeedometer.R;
import com.pelteria.app.digispeedometer.SettingsActivity;

/**
 * Mode 0 opens the background chooser, mode 1 toggles the street address and every other mode
 * shows the compass and SLM information.
 */
public final class PickerClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

    public final SettingsActivity activity;
    public final int mode;

    public PickerClickListener(SettingsActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                // The entries follow BACK_COLOR_OPTIONS, so each index is the "colorBack" value
                // its branch stores.
                CharSequence[] entries = new CharSequence[SettingsActivity.BACK_COLOR_OPTIONS.length];
                for (int i = 0; i < entries.length; i++) {
                    // BACK_COLOR_OPTIONS holds string resource ids, which are resolved here
                    // because setItems takes text.
                    entries[i] = activity.getString(SettingsActivity.BACK_COLOR_OPTIONS[i]);
                }
                // The dialog has no buttons. Tapping an item closes it and calls the second
                // onClick with that item's index.
                new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                        .setTitle(R.string.background_label)
                        .setItems(entries, this)
                        .show();
                break;
            case 1:
                // Flips the stored flag, the switch and the label together. Because the default is
                // true, the first tap on a fresh install turns the address off.
                if (activity.preferences.getBoolean("showAddress", true)) {
                    activity.preferences.edit().putBoolean("showAddress", false).apply();
                    activity.addressSwitch.setChecked(false);
                    activity.addressValue.setText(activity.getResources().getString(R.string.desactivate));
                }
                else {
                    activity.preferences.edit().putBoolean("showAddress", true).apply();
                    activity.addressSwitch.setChecked(true);
                    activity.addressValue.setText(activity.getResources().getString(R.string.activate));
                }
                break;
            default:
                new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                        .setTitle(R.string.compass_slm_title)
                        .setMessage(R.string.compass_slm_info)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                break;
        }
    }

    /**
     * A background chooser entry: black, custom colour, typed hex colour or gallery image.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 3 and any higher index fall to the default branch.
        switch (which) {
            case 0:
                new UnitColorClickListener(activity, 2).onClick(null);
                break;
            case 1:
                new OrientationClickListener(activity, 1).onClick(null);
                break;
            case 2:
                new SettingsClickListener(activity, 1).onClick(null);
                break;
            default:
                new TachyToggleClickListener(activity, 1).onClick(null);
                break;
        }
    }
}
