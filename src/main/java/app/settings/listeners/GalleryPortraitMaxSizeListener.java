/*
 * Writes the checkbox's new state to the "galleryPortraitMaxSize" preference on every change.
 * apply() updates memory at once and writes to disk in the background, so nothing else has to save
 * it.
 */
package app.settings.listeners;

import android.widget.CompoundButton;

import com.pelteria.app.digispeedometer.SettingsActivity;

/**
 * Saves the portrait max-size checkbox as soon as it changes, with no confirm step.
 */
public final class GalleryPortraitMaxSizeListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsActivity activity;

    public GalleryPortraitMaxSizeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.preferences.edit().putBoolean("galleryPortraitMaxSize", isChecked).apply();
    }
}
