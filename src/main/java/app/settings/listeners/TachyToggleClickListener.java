/*
 * Mode 0 toggles the "showTachy" preference, default true, together with the activity's switch and
 * status text. Any other mode builds the background-image dialog. It loads the stored alpha
 * values, image paths and max-size flags into the dialog's views, then connects each view to a
 * listener that writes back to preferences. The two path labels are stored in activity fields, so
 * other code holding the activity can reach them while the dialog is shown.
 */
package app.settings.listeners;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.pelteria.app.digispeedometer.R;
import com.pelteria.app.digispeedometer.SettingsActivity;
import com.pelteria.app.digispeedometer.GalleryLandAlphaListener;
import com.pelteria.app.digispeedometer.GalleryPortraitAlphaListener;

import java.util.Locale;

public final class TachyToggleClickListener implements View.OnClickListener {

    /**
     * 0 is the toggle; any other value opens the background-image dialog.
     */
    public final int mode;
    public final SettingsActivity activity;

    public TachyToggleClickListener(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                if (activity.preferences.getBoolean("showTachy", true)) {
                    activity.preferences.edit().putBoolean("showTachy", false).apply();
                    activity.tachySwitch.setChecked(false);
                    activity.tachyValue.setText(activity.getResources().getString(R.string.desactivate));
                }
                else {
                    activity.preferences.edit().putBoolean("showTachy", true).apply();
                    activity.tachySwitch.setChecked(true);
                    activity.tachyValue.setText(activity.getResources().getString(R.string.activate));
                }
                break;
            default:
                final AppCompatDialog galleryDialog = new AppCompatDialog(activity, R.style.AlertDialogCustom);
                galleryDialog.setCanceledOnTouchOutside(true);
                galleryDialog.setContentView(R.layout.add_gallery_dialog);

                // Kept in activity fields, not locals. Each opening replaces the labels stored by
                // the previous one.
                activity.galleryLandValue = galleryDialog.findViewById(R.id.gallery_land_value);
                final Button deleteGalleryLand = galleryDialog.findViewById(R.id.delete_gallery_land);
                final TextView galleryLandAlphaText = galleryDialog.findViewById(R.id.gallery_land_alpha_text);
                final SeekBar galleryLandAlphaSeekBar = galleryDialog.findViewById(R.id.gallery_land_alpha_change);
                final CheckBox galleryLandMaxSize = galleryDialog.findViewById(R.id.gallery_land_max_size);
                activity.galleryPortraitValue = galleryDialog.findViewById(R.id.gallery_portrait_value);
                final Button deleteGalleryPortrait = galleryDialog.findViewById(R.id.delete_gallery_portrait);
                final TextView galleryPortraitAlphaText = galleryDialog.findViewById(R.id.gallery_portrait_alpha_text);
                final SeekBar galleryPortraitAlphaSeekBar = galleryDialog.findViewById(R.id.gallery_portrait_alpha_change);
                final CheckBox galleryPortraitMaxSize = galleryDialog.findViewById(R.id.gallery_portrait_max_size);

                // Alpha defaults to 50 when unset. The text is filled from getProgress after
                // setProgress, so it shows the value the bar accepted after clamping to its range.
                final int landAlpha = activity.preferences.getInt("galleryLandAlpha", 50);
                galleryLandAlphaSeekBar.setProgress(landAlpha);
                galleryLandAlphaText.setText(String.format(Locale.getDefault(), activity.getResources().getString(R.string.image_alpha_output), galleryLandAlphaSeekBar.getProgress()));
                // For a stored path such as /storage/emulated/0/Pictures/car.jpg, splitting on "/"
                // gives an array whose last element, car.jpg, is what each label shows.
                String lastGalleryLand = activity.preferences.getString("backGalleryLand", "");
                String lastGalleryPortrait = activity.preferences.getString("backGalleryPortrait", "");
                String[] lastGalleryLandArray = lastGalleryLand.split("/");
                String[] lastGalleryPortraitArray = lastGalleryPortrait.split("/");
                // only the file name of the stored path is shown
                activity.galleryLandValue.setText(String.format(activity.getResources().getString(R.string.last_preferences_value), lastGalleryLandArray[lastGalleryLandArray.length - 1]));
                activity.galleryPortraitValue.setText(String.format(activity.getResources().getString(R.string.last_preferences_value), lastGalleryPortraitArray[lastGalleryPortraitArray.length - 1]));
                // Attached only after the initial progress is set, so loading the stored value
                // does not call GalleryLandAlphaListener. The portrait bar below follows the same
                // order.
                galleryLandAlphaSeekBar.setOnSeekBarChangeListener(new GalleryLandAlphaListener(activity, galleryLandAlphaText));

                final int portraitAlpha = activity.preferences.getInt("galleryPortraitAlpha", 50);
                galleryPortraitAlphaSeekBar.setProgress(portraitAlpha);
                galleryPortraitAlphaText.setText(String.format(Locale.getDefault(), activity.getResources().getString(R.string.image_alpha_output), galleryPortraitAlphaSeekBar.getProgress()));
                galleryPortraitAlphaSeekBar.setOnSeekBarChangeListener(new GalleryPortraitAlphaListener(activity, galleryPortraitAlphaText));

                // Both max-size checkboxes default to checked. Each is set before its listener is
                // attached, so loading them does not trigger a write.
                final boolean isGalleryLandMaxSize = activity.preferences.getBoolean("galleryLandMaxSize", true);
                galleryLandMaxSize.setChecked(isGalleryLandMaxSize);
                galleryLandMaxSize.setOnCheckedChangeListener(new GalleryLandMaxSizeListener(activity));

                final boolean isGalleryPortraitMaxSize = activity.preferences.getBoolean("galleryPortraitMaxSize", true);
                galleryPortraitMaxSize.setChecked(isGalleryPortraitMaxSize);
                galleryPortraitMaxSize.setOnCheckedChangeListener(new GalleryPortraitMaxSizeListener(activity));

                // Clicking the land delete button runs UnitColorClickListener mode 3, and the
                // portrait one runs SettingsClickListener mode 2.
                deleteGalleryLand.setOnClickListener(new UnitColorClickListener(activity, 3));
                deleteGalleryPortrait.setOnClickListener(new SettingsClickListener(activity, 2));

                Button addButton = galleryDialog.findViewById(R.id.addButton);
                // The apply listener gets the split path arrays read when the dialog opened, not
                // values read again on click, along with the dialog itself.
                addButton.setOnClickListener(new GalleryApplyClickListener(activity, lastGalleryPortraitArray, lastGalleryLandArray, galleryDialog));
                galleryDialog.show();
                break;
        }
    }
}
