/*
 * Writes the checkbox's state into the "galleryLandMaxSize" preference on each change.
 * TachyToggleClickListener loads the box from that preference, default true, before attaching this
 * listener.
 */
package app.settings.listeners;

import android.widget.CompoundButton;

import com.pelteria.app.digispeedometer.SettingsActivity;

public final class GalleryLandMaxSizeListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsActivity activity;

    public GalleryLandMaxSizeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.preferences.edit().putBoolean("galleryLandMaxSize", isChecked).apply();
    }
}
