/*
 * On a click, saves the typed text as "manualColorBack", records background choice index 2 in
 * "colorBack", updates the activity's background colour label and closes the dialog.
 */
package app.settings.listeners;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.pelteria.app.digispeedometer.SettingsActivity;

public final class ManualColorBackClickListener implements View.OnClickListener {

    public final SettingsActivity activity;
    public final EditText input;
    public final AppCompatDialog dialog;

    public ManualColorBackClickListener(SettingsActivity activity, EditText input, AppCompatDialog dialog) {
        this.activity = activity;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The label lookup below reads "colorBack" right after these separate apply calls. It sees
        // 2 because apply updates the in-memory preferences at once, before writing to disk.
        activity.preferences.edit().putInt("colorBack", 2).apply();
        activity.preferences.edit().putString("manualColorBack", input.getText().toString()).apply();
        activity.colorBackValue.setText(SettingsActivity.BACK_COLOR_OPTIONS[activity.preferences.getInt("colorBack", 0)]);
        dialog.dismiss();
    }
}
