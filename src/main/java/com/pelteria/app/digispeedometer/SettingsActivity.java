/*
 * Builds the settings screen. Each row reads its current value from the default shared
 * preferences, shows it as a label or switch state, and gets a click listener from a few shared
 * listener classes told apart by an int argument. A gallery background is picked in two steps: a
 * permission result with code 1258 or 1260 opens the image picker with 1259 or 1261, and
 * onActivityResult saves the picked file path, sets the background choice to index 3 and updates
 * the labels. Any permission result other than a single grant also turns "showMeteo" off.
 */
package com.pelteria.app.digispeedometer;

import preferences.PrefsBooleanWriter;
import ui.StatusTextUpdater;

import app.settings.listeners.CompassClickListener;
import app.settings.listeners.OrientationClickListener;
import app.settings.listeners.ParamsOverlayClickListener;
import listeners.PickerClickListener;
import app.settings.listeners.SettingsClickListener;
import app.settings.listeners.SlmClickListener;
import app.settings.listeners.TachyToggleClickListener;
import app.settings.listeners.UnitColorClickListener;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.zipoapps.premiumhelper.d_2;
import com.zipoapps.premiumhelper.e_2;

public class SettingsActivity extends AppCompatActivity{
    /**
     * Label ids indexed by the stored "color" int, which must be 0 to 7; onCreate shows index 5
     * when nothing is stored.
     */
    public static final int[] COLOR_OPTIONS = {
            R.string.color_option_1,
            R.string.color_option_2,
            R.string.color_option_3,
            R.string.color_option_4,
            R.string.color_option_5,
            R.string.color_option_6,
            R.string.color_option_7,
            R.string.color_option_8
    };

    /**
     * Label ids indexed by "colorBack"; index 3, the fourth entry, is the value onActivityResult
     * saves after a gallery image is picked.
     */
    public static final int[] BACK_COLOR_OPTIONS = {
            R.string.color_back_option_1,
            R.string.color_option_8,
            2131886317,
            2131886273
    };

    /**
     * Label ids indexed by "orPref", which must be 0 or 1; 0 is shown when unset.
     */
    public static final int[] OR_PREF_OPTIONS = {
            R.string.det_option,
            R.string.land_option
    };

    /**
     * Label ids indexed by "unit", 0 to 5, with 0 shown when nothing is stored.
     */
    public static final int[] UNIT_OPTIONS = {
            R.string.option_auto,
            R.string.option_si,
            R.string.option_nmi,
            R.string.option_mi,
            R.string.option_mach,
            R.string.option_ms
    };

    /**
     * Default shared preferences, set in onCreate; the color and alpha listeners read and write
     * through this field, so it must be set before they run.
     */
    public SharedPreferences preferences;
    public TextView colorValue;
    public TextView colorBackValue;
    public TextView hudValue;
    public TextView tachyValue;
    public TextView parametersValue;
    public TextView compassValue;
    public TextView slmValue;
    public TextView addressValue;
    public TextView satelliteValue;
    public SwitchCompat hudSwitch;
    public SwitchCompat tachySwitch;
    public SwitchCompat parametersSwitch;
    public SwitchCompat compassSwitch;
    public SwitchCompat slmSwitch;
    public SwitchCompat addressSwitch;
    public SwitchCompat satelliteSwitch;
    /**
     * Labels that onActivityResult fills with the picked image's file name.
     */
    public TextView galleryLandValue;
    public TextView galleryPortraitValue;
    public TextView orientationValue;
    public TextView unitValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setNavigationBarColor(getColor(R.color.transparent));
        setContentView(R.layout.layout_settings);

        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Written as true every time this screen is created, before any row is built.
        preferences.edit().putBoolean("restartActivity", true).apply();

        LinearLayout buttonColor = findViewById(R.id.header_view_color_ll);
        TextView headerColor = findViewById(R.id.header_view_color_tv);
        colorValue = findViewById(R.id.setting_view_color_tv);
        headerColor.setText(getResources().getText(R.string.preferences_color_title));
        // Each label indexes its array with the stored int, so a stored value outside the array's
        // range throws here.
        colorValue.setText(COLOR_OPTIONS[preferences.getInt("color", 5)]);
        // UnitColorClickListener serves this row with 1, the unit row with 0 and an extra text row
        // with 4.
        buttonColor.setOnClickListener(new UnitColorClickListener(this, 1));

        LinearLayout buttonColorBack = findViewById(R.id.header_view_color_back_ll);
        TextView headerColorBack = findViewById(R.id.header_view_color_back_tv);
        colorBackValue = findViewById(R.id.setting_view_color_back_tv);
        headerColorBack.setText(getResources().getText(R.string.background_label));
        colorBackValue.setText(BACK_COLOR_OPTIONS[preferences.getInt("colorBack", 0)]);
        buttonColorBack.setOnClickListener(new PickerClickListener(this, 0));

        LinearLayout buttonOr = findViewById(R.id.header_view_or_ll);
        TextView headerOr = findViewById(R.id.header_view_or_tv);
        orientationValue = findViewById(R.id.setting_view_orientation_tv);
        headerOr.setText(getResources().getText(R.string.optionsActTitle2));
        orientationValue.setText(OR_PREF_OPTIONS[preferences.getInt("orPref", 0)]);
        buttonOr.setOnClickListener(new OrientationClickListener(this, 0));

        LinearLayout buttonUnit = findViewById(R.id.header_view_unit_ll);
        TextView headerUnit = findViewById(R.id.header_view_unit_tv);
        unitValue = findViewById(R.id.setting_view_unit_tv);
        headerUnit.setText(getResources().getText(R.string.option_label));
        unitValue.setText(UNIT_OPTIONS[preferences.getInt("unit", 0)]);
        buttonUnit.setOnClickListener(new UnitColorClickListener(this, 0));

        RelativeLayout buttonHUD = findViewById(R.id.header_view_hud_rl);
        TextView headerHUD = findViewById(R.id.header_view_hud_tv);
        hudValue =  findViewById(R.id.hud_setting_value_tv);
        hudSwitch = findViewById(R.id.settings_sw_hud);
        headerHUD.setText(getResources().getText(R.string.option_1_enable));
        // Switch and label follow the stored boolean; defaults differ by row, false for "hud" and
        // "showSatelliteNumber" and true for the rest.
        if (preferences.getBoolean("hud", false)) {
            StatusTextUpdater.setText(this, 2131886445, hudValue);
            hudSwitch.setChecked(true);
        }
        else {
            StatusTextUpdater.setText(this, 2131886435, hudValue);
            hudSwitch.setChecked(false);
        }
        // SettingsClickListener is given 0 here and 3 on the premium text below.
        buttonHUD.setOnClickListener(new SettingsClickListener(this, 0));

        RelativeLayout buttonTachy = findViewById(R.id.setting_view_tachometer_rl);
        TextView headerTachy = findViewById(R.id.setting_view_tachometer_tv);
        tachyValue =  findViewById(R.id.setting_view_tachometer_value_tv);
        tachySwitch = findViewById(R.id.settings_sw_tachometer);
        headerTachy.setText(getResources().getText(R.string.option_2_enable));
        if (preferences.getBoolean("showTachy", true)) {
            StatusTextUpdater.setText(this, R.string.switch_enabled, tachyValue);
            tachySwitch.setChecked(true);
        }
        else {
            StatusTextUpdater.setText(this, R.string.switch_disabled, tachyValue);
            tachySwitch.setChecked(false);
        }
        buttonTachy.setOnClickListener(new TachyToggleClickListener(this, 0));

        RelativeLayout buttonParams = findViewById(R.id.setting_view_parameters_rl);
        TextView headerParams = findViewById(R.id.setting_view_parameters_tv);
        parametersValue =  findViewById(R.id.setting_view_parameters_value_tv);
        parametersSwitch = findViewById(R.id.settings_sw_parameters);
        headerParams.setText(getResources().getText(R.string.option_3_enable));
        if (preferences.getBoolean("showParameters", true)) {
            StatusTextUpdater.setText(this, R.string.switch_enabled, parametersValue);
            parametersSwitch.setChecked(true);
        }
        else {
            StatusTextUpdater.setText(this, R.string.switch_disabled, parametersValue);
            parametersSwitch.setChecked(false);
        }
        buttonParams.setOnClickListener(new ParamsOverlayClickListener(this, 0));

        RelativeLayout buttonCompass = findViewById(R.id.setting_view_compass_rl);
        // The compass row is hidden only when "compassOK" is stored as false; when unset it shows.
        if(preferences.getBoolean("compassOK", true))
            buttonCompass.setVisibility(View.VISIBLE);
        else
            buttonCompass.setVisibility(View.GONE);
        TextView headerCompass = findViewById(R.id.setting_view_compass_tv);
        compassValue =  findViewById(R.id.setting_view_compass_value_tv);
        compassSwitch = findViewById(R.id.settings_sw_compass);
        headerCompass.setText(getResources().getText(R.string.option_4_enable));
        if (preferences.getBoolean("showCompass", true)) {
            StatusTextUpdater.setText(this, R.string.switch_enabled, compassValue);
            compassSwitch.setChecked(true);
        }
        else {
            StatusTextUpdater.setText(this, R.string.switch_disabled, compassValue);
            compassSwitch.setChecked(false);
        }
        buttonCompass.setOnClickListener(new CompassClickListener(this, 0));

        RelativeLayout buttonSLM = findViewById(R.id.setting_view_slm_rl);
        TextView headerSLM = findViewById(R.id.setting_view_slm_tv);
        slmValue =  findViewById(R.id.setting_view_slm_value_tv);
        slmSwitch = findViewById(R.id.settings_sw_slm);
        headerSLM.setText(getResources().getText(R.string.option_6_enable));
        if (preferences.getBoolean("showSLM", true)) {
            StatusTextUpdater.setText(this, R.string.switch_enabled, slmValue);
            slmSwitch.setChecked(true);
        }
        else {
            StatusTextUpdater.setText(this, R.string.switch_disabled, slmValue);
            slmSwitch.setChecked(false);
        }
        buttonSLM.setOnClickListener(new SlmClickListener(this, 0));

        RelativeLayout buttonAddress = findViewById(R.id.setting_view_address_rl);
        TextView headerAddress = findViewById(R.id.setting_view_address_tv);
        addressValue =  findViewById(R.id.setting_view_address_value_tv);
        addressSwitch = findViewById(R.id.settings_sw_address);
        headerAddress.setText(getResources().getText(R.string.option_7_enable));
        if (preferences.getBoolean("showAddress", true)) {
            StatusTextUpdater.setText(this, R.string.switch_enabled, addressValue);
            addressSwitch.setChecked(true);
        }
        else {
            StatusTextUpdater.setText(this, R.string.switch_disabled, addressValue);
            addressSwitch.setChecked(false);
        }
        // PickerClickListener serves the background color row (0), this address row (1) and the
        // sensor text row (2).
        buttonAddress.setOnClickListener(new PickerClickListener(this, 1));

        RelativeLayout buttonSatellite = findViewById(R.id.setting_view_satellite_rl);
        TextView headerSatellite = findViewById(R.id.setting_view_satellite_tv);
        satelliteValue =  findViewById(R.id.setting_view_satellite_value_tv);
        satelliteSwitch = findViewById(R.id.settings_sw_satellite);
        headerSatellite.setText(getResources().getText(R.string.option_8_enable));
        // Visibility and switch state come from separate keys, so a hidden row still keeps and
        // shows its stored on/off value.
        if(preferences.getBoolean("GpsStatusAvailable", true))
            buttonSatellite.setVisibility(View.VISIBLE);
        else
            buttonSatellite.setVisibility(View.GONE);
        if (preferences.getBoolean("showSatelliteNumber", false)) {
            StatusTextUpdater.setText(this, R.string.switch_enabled, satelliteValue);
            satelliteSwitch.setChecked(true);
        }
        else {
            StatusTextUpdater.setText(this, R.string.switch_disabled, satelliteValue);
            satelliteSwitch.setChecked(false);
        }
        buttonSatellite.setOnClickListener(new ParamsOverlayClickListener(this, 1));

        TextView buttonTachoSettings = findViewById(R.id.text_set_tachometer_height);
        buttonTachoSettings.setText(getResources().getText(R.string.tacho_height));
        buttonTachoSettings.setOnClickListener(new ParamsOverlayClickListener(this, 2));

        TextView buttonLatSettings = findViewById(R.id.text_set_bubble_latitude);
        buttonLatSettings.setText(getResources().getString(R.string.bubble_latitude));
        buttonLatSettings.setOnClickListener(new CompassClickListener(this, 1));

        TextView buttonCompSettings = findViewById(R.id.text_set_sensor_and_audio);
        buttonCompSettings.setText(getResources().getString(R.string.option_sensor));
        buttonCompSettings.setOnClickListener(new SlmClickListener(this, 1));

        TextView buttonSensSettings = findViewById(R.id.text_set_compass_slm);
        buttonSensSettings.setOnClickListener(new PickerClickListener(this, 2));

        TextView buttonRStoreSettings = findViewById(R.id.text_set_default_values);
        buttonRStoreSettings.setText(getResources().getText(R.string.option_default_values));
        buttonRStoreSettings.setOnClickListener(new OrientationClickListener(this, 2));

        ((TextView) findViewById(2131362735)).setOnClickListener(new UnitColorClickListener(this, 4));

        TextView buttonPremiumSettings = findViewById(R.id.text_set_go_premium);
        buttonPremiumSettings.setText(d_2.b() ? R.string.premium_enabled : R.string.go_premium);
        buttonPremiumSettings.setOnClickListener(new SettingsClickListener(this, 3));

        TextView versionSettings = findViewById(R.id.text_version);
        // Shows app_version and release_date joined by " - ".
        versionSettings.setText(getResources().getString(R.string.app_version) + " - " + getResources().getString(R.string.release_date));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intend) {
        super.onActivityResult(requestCode, resultCode, intend);
        // A null result intent skips both branches.
        if (intend!=null) {
            try {
                Uri uri = null;
                String filePath;
                // Land picker result: looks up the file path behind the returned content URI
                // through MediaStore's DATA column, saves it, sets "colorBack" to 3 and shows the
                // file name.
                if (requestCode == 1259 && resultCode == RESULT_OK) {
                    uri = intend.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // Only one column is requested, so after moveToFirst the first row holds the
                    // path.
                    Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    filePath = cursor.getString(columnIndex);
                    cursor.close();
                    // Preferences are written before the labels change, so a NullPointerException
                    // while updating a label still leaves the saved path and background choice in
                    // place.
                    preferences.edit().putString("backGalleryLand", filePath).apply();
                    preferences.edit().putInt("colorBack", 3).apply();
                    colorBackValue.setText(BACK_COLOR_OPTIONS[preferences.getInt("colorBack",0)]);
                    // The name is the text after the last '/': "/a/b/photo.jpg" gives "photo.jpg",
                    // and a path with no '/' is used whole.
                    String[] imageStringSplit = preferences.getString("backGalleryLand", "").split("/");
                    String imageName = imageStringSplit[imageStringSplit.length-1];
                    galleryLandValue.setText(String.format(getResources().getString(R.string.selected_image), imageName));
                }

                // The same steps for the portrait picker, saving under "backGalleryPortrait".
                if (requestCode == 1261 && resultCode == RESULT_OK) {
                    uri = intend.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    filePath = cursor.getString(columnIndex);
                    cursor.close();
                    preferences.edit().putString("backGalleryPortrait", filePath).apply();
                    preferences.edit().putInt("colorBack", 3).apply();
                    colorBackValue.setText(BACK_COLOR_OPTIONS[preferences.getInt("colorBack",0)]);
                    String[] imageStringSplit = preferences.getString("backGalleryPortrait", "").split("/");
                    String imageName = imageStringSplit[imageStringSplit.length-1];
                    galleryPortraitValue.setText(String.format(getResources().getString(R.string.selected_image), imageName));
                }
            } catch (NullPointerException e) {
                System.out.println("nullPointerException Back "+ e);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Applies to every request code, so a denied gallery permission also turns "showMeteo"
        // off; an empty result array counts as not granted.
        if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            PrefsBooleanWriter.putBoolean(preferences, "showMeteo", false);

        // Permission codes pair with picker codes: 1258 opens the gallery for 1259 (land) and 1260
        // for 1261 (portrait), matching onActivityResult.
        if (requestCode == 1258) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // If no app handles ACTION_PICK, a plain alert with only an OK button is shown
                // instead.
                try {
                    startActivityForResult(intent, 1259);
                } catch (ActivityNotFoundException e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    builder.setTitle(getResources().getString(android.R.string.dialog_alert_title));
                    builder.setMessage(getResources().getString(R.string.gallery_not_found));
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
            }
        }

        if (requestCode == 1260) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                try {
                    startActivityForResult(intent, 1261);
                } catch (ActivityNotFoundException e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    builder.setTitle(getResources().getString(android.R.string.dialog_alert_title));
                    builder.setMessage(getResources().getString(R.string.gallery_not_found));
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including the return from the gallery picker, not only the first
        // one.
        e_2 premiumHelper = e_2.a_2.a();
        premiumHelper.j.q("settings_screen", new Bundle[0]);
    }
}
