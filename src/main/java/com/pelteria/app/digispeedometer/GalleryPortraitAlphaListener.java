/*
 * Drives a seek bar for the "galleryPortraitAlpha" int preference: while dragging, the label shows
 * the value through the refresh_rate format string, and on release the value is raised to at least
 * 1, shown and saved with apply.
 */
package com.pelteria.app.digispeedometer;

import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class GalleryPortraitAlphaListener implements SeekBar.OnSeekBarChangeListener {

    public final SettingsActivity activity;
    public final TextView label;

    public GalleryPortraitAlphaListener(SettingsActivity activity, TextView label) {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String refreshText = String.format(Locale.getDefault(),
                activity.getResources().getString(R.string.refresh_rate), progress);
        label.setText(refreshText);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing at 0 moves the bar to 1, so 0 is never saved; releasing at 25 saves 25.
        if(seekBar.getProgress() < 1)
            seekBar.setProgress(1);
        String refreshText = String.format(Locale.getDefault(),
                activity.getResources().getString(R.string.refresh_rate), seekBar.getProgress());
        label.setText(refreshText);
        activity.preferences.edit().putInt("galleryPortraitAlpha", seekBar.getProgress()).apply();
    }
}
