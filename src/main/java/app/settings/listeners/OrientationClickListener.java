/*
 * Click handler whose constructor mode selects one of three actions. Mode 0 builds the orientation
 * dialog, checks the button for the stored "orPref", and only then attaches
 * OrientationChangeListener. Mode 1 records custom background choice index 1 and opens a colour
 * picker seeded from the stored custom background colour. Any other mode passes a
 * PremiumPromptKeys value to helper calls.
 */
package app.settings.listeners;

import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.pelteria.app.digispeedometer.R;
import com.pelteria.app.digispeedometer.SettingsActivity;
import com.pelteria.app.digispeedometer.CustomColorBackListener;
import config.PremiumPromptKeys;

import colorpicker.ColorPickerDialog;

public final class OrientationClickListener implements View.OnClickListener {

    /**
     * 0 opens the orientation dialog, 1 opens the background colour picker, and any other value
     * goes to the premium prompt branch.
     */
    public final int mode;
    public final SettingsActivity activity;

    public OrientationClickListener(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                final AppCompatDialog orientationDialog = new AppCompatDialog(activity, R.style.AlertDialogCustom);
                orientationDialog.setCanceledOnTouchOutside(true);
                orientationDialog.setContentView(R.layout.orientation_dialog);

                RadioGroup orientationGroup = orientationDialog.findViewById(R.id.orientation_group);
                RadioButton isPortrait = orientationDialog.findViewById(R.id.isPortrait);
                RadioButton isLandscape = orientationDialog.findViewById(R.id.isLandscape);

                int orPref = activity.preferences.getInt("orPref", 0);

                // Only 0 and 1 are mapped. Any other stored value leaves both buttons unchecked.
                switch (orPref) {
                    case 0:
                        isPortrait.setChecked(true);
                        break;
                    case 1:
                        isLandscape.setChecked(true);
                        break;
                }

                // Attached after the initial check. Attaching it earlier would make setChecked
                // call the listener and rewrite "orPref" each time the dialog opens.
                orientationGroup.setOnCheckedChangeListener(new OrientationChangeListener(activity));

                TextView dialogButton = orientationDialog.findViewById(R.id.dialogButton);
                // if button is clicked, close the custom dialog
                dialogButton.setOnClickListener(new DialogDismissClickListener(orientationDialog, 0));

                orientationDialog.show();
                break;
            case 1:
                // Index 1 is saved and shown before the picker opens, so the label reads as the
                // custom background even if the user backs out. The picker starts from
                // "customColorBack", or Color.BLACK when that is unset.
                activity.preferences.edit().putInt("colorBack", 1).apply();
                activity.colorBackValue.setText(SettingsActivity.BACK_COLOR_OPTIONS[activity.preferences.getInt("colorBack", 0)]);
                final ColorPickerDialog colorBackDialog = new ColorPickerDialog(activity, activity.preferences.getInt("customColorBack", Color.BLACK), new CustomColorBackListener(activity));
                colorBackDialog.dialog.show();
                break;
            default:
                // Every mode other than 0 and 1 ends here. It passes the activity and the value
                // the helper chain returns for PremiumPromptKeys.PREMIUM_ORIENTATION.
                com.zipoapps.premiumhelper.util.x_2.o(activity, com.zipoapps.premiumhelper.e_2.a_2.a().i.h(PremiumPromptKeys.PREMIUM_ORIENTATION));
                break;
        }
    }
}
