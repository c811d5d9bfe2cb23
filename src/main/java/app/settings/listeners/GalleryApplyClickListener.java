/*
 * Stores 3 in the "colorBack" preference, shows that entry's label in the settings screen's
 * background row and closes the dialog that was passed in.
 */
package app.settings.listeners;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.pelteria.app.digispeedometer.SettingsActivity;

/**
 * Applies the gallery images as the background, refreshes the background row and closes the
 * gallery dialog. The path arrays are the stored paths split when the dialog opened.
 */
public final class GalleryApplyClickListener implements View.OnClickListener {

    public final SettingsActivity activity;
    public final String[] portraitPath;
    public final String[] landPath;
    public final AppCompatDialog dialog;

    public GalleryApplyClickListener(SettingsActivity activity, String[] portraitPath, String[] landPath, AppCompatDialog dialog) {
        this.activity = activity;
        this.portraitPath = portraitPath;
        this.landPath = landPath;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // 3 is the gallery entry of BACK_COLOR_OPTIONS.
        activity.preferences.edit().putInt("colorBack", 3).apply();
        // The value is read back instead of using 3 directly. apply() updates the in-memory
        // preferences at once, so this reads 3 and shows entry 3 of BACK_COLOR_OPTIONS.
        activity.colorBackValue.setText(SettingsActivity.BACK_COLOR_OPTIONS[activity.preferences.getInt("colorBack", 0)]);
        dialog.dismiss();
    }
}
