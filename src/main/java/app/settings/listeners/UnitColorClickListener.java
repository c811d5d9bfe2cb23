/*
 * Click handler whose mode picks one of five actions on the settings screen. Mode 0 opens the
 * units dialog and mode 1 the colour dialog. Each checks the radio button for the stored index and
 * only then attaches UnitChangeListener or ColorChangeListener, so opening a dialog does not
 * rewrite its preference. Mode 2 resets the background colour choice to index 0. Mode 3 requests
 * image read permission or opens the gallery picker. Any other mode goes to the premium prompt
 * helpers.
 */
package app.settings.listeners;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.pelteria.app.digispeedometer.R;
import com.pelteria.app.digispeedometer.SettingsActivity;
import config.PremiumPromptKeys;

public final class UnitColorClickListener implements View.OnClickListener {

    /**
     * Values 0 to 3 select the branches below; every other value goes to the default branch.
     */
    public final int mode;
    public final SettingsActivity activity;

    public UnitColorClickListener(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                final AppCompatDialog unitDialog = new AppCompatDialog(activity, R.style.AlertDialogCustom);
                unitDialog.setCanceledOnTouchOutside(true);
                unitDialog.setContentView(R.layout.units_dialog);
                RadioGroup themeGroup = unitDialog.findViewById(R.id.theme_group);
                RadioButton ms = unitDialog.findViewById(R.id.ms);
                RadioButton kmh = unitDialog.findViewById(R.id.kmh);
                RadioButton knots = unitDialog.findViewById(R.id.knots);
                RadioButton mph = unitDialog.findViewById(R.id.mph);
                RadioButton mps = unitDialog.findViewById(R.id.mps);
                RadioButton fts = unitDialog.findViewById(R.id.fts);

                // Indices 0 to 5 follow the order UnitChangeListener writes. A stored value
                // outside that range leaves every button unchecked.
                int unit = activity.preferences.getInt("unit", 0);

                switch (unit) {
                    case 0:
                        ms.setChecked(true);
                        break;
                    case 1:
                        kmh.setChecked(true);
                        break;
                    case 2:
                        knots.setChecked(true);
                        break;
                    case 3:
                        mph.setChecked(true);
                        break;
                    case 4:
                        mps.setChecked(true);
                        break;
                    case 5:
                        fts.setChecked(true);
                        break;
                }

                // Set after the initial check, so setChecked above does not reach
                // UnitChangeListener and set "hasToRestart" just because the dialog opened.
                themeGroup.setOnCheckedChangeListener(new UnitChangeListener(activity));

                TextView dialogButton = unitDialog.findViewById(R.id.dialogButtonUnits);
                dialogButton.setOnClickListener(new DismissClickListener(unitDialog, 0));

                unitDialog.show();
                break;
            case 1:
                final AppCompatDialog dialog = new AppCompatDialog(activity, R.style.AlertDialogCustom);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(R.layout.color_dialog);
                RadioGroup colorGroup = dialog.findViewById(R.id.color_group);
                RadioButton holoGreenLight = dialog.findViewById(R.id.holo_green_light);
                RadioButton holoBlue = dialog.findViewById(R.id.holo_blue);
                RadioButton orange = dialog.findViewById(R.id.orange);
                RadioButton red = dialog.findViewById(R.id.red);
                RadioButton green = dialog.findViewById(R.id.green);
                RadioButton white = dialog.findViewById(R.id.white);
                RadioButton yellow = dialog.findViewById(R.id.yellow);
                RadioButton chooseColor = dialog.findViewById(R.id.choose_color);

                // Defaults to 5, the same default ColorChangeListener uses for its label, so an
                // unset preference opens with the white button checked.
                int color = activity.preferences.getInt("color", 5);

                switch (color) {
                    case 0:
                        holoGreenLight.setChecked(true);
                        break;
                    case 1:
                        holoBlue.setChecked(true);
                        break;
                    case 2:
                        orange.setChecked(true);
                        break;
                    case 3:
                        red.setChecked(true);
                        break;
                    case 4:
                        green.setChecked(true);
                        break;
                    case 5:
                        white.setChecked(true);
                        break;
                    case 6:
                        yellow.setChecked(true);
                        break;
                    case 7:
                        chooseColor.setChecked(true);
                        break;
                }

                // Attached after the initial check. Otherwise a stored index 7 would check the
                // choose_color button through the listener and open the colour picker each time
                // this dialog opens.
                colorGroup.setOnCheckedChangeListener(new ColorChangeListener(activity));

                TextView actionButton = dialog.findViewById(R.id.actionButton);
                actionButton.setOnClickListener(new ActionClickListener(dialog, 1));
                dialog.show();
                break;
            case 2:
                // Index 0 is written before the label lookup, so BACK_COLOR_OPTIONS[0] is shown.
                // The stored manual and custom background values are left as they are.
                activity.preferences.edit().putInt("colorBack", 0).apply();
                activity.colorBackValue.setText(SettingsActivity.BACK_COLOR_OPTIONS[activity.preferences.getInt("colorBack", 0)]);
                break;
            case 3:
                // Permission is requested only when both reads are denied; holding either one is
                // enough to open the picker. On API 33 (TIRAMISU) and later it asks for
                // READ_MEDIA_IMAGES, and earlier for READ_EXTERNAL_STORAGE, both under request
                // code 1258. A click that requests permission ends there, so the picker opens on a
                // later click.
                if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && activity.checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        activity.requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1258);
                    }
                    else {
                        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1258);
                    }
                }
                else {
                    // ACTION_PICK on the external images URI returns the chosen image to the
                    // activity under request code 1259.
                    final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    try {
                        activity.startActivityForResult(galleryIntent, 1259);
                    } catch (final ActivityNotFoundException e) {
                        // Reached when no installed app handles the pick intent. A framework
                        // AlertDialog with one OK button reports this, and the exception does not
                        // propagate.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(activity.getResources().getString(android.R.string.dialog_alert_title));
                        builder.setMessage(activity.getResources().getString(R.string.browser_not_find_message));
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.show();
                    }
                }
                break;
            default:
                // Modes 4 and above, and negative modes, end here. They pass the activity and the
                // value the helper chain returns for PremiumPromptKeys.PREMIUM_UNIT.
                com.zipoapps.premiumhelper.util.x_2.o(activity, com.zipoapps.premiumhelper.e_2.a_2.a().i.h(PremiumPromptKeys.PREMIUM_UNIT));
                break;
        }
    }
}
