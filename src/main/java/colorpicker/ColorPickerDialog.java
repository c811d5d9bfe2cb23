/*
 * Builds a vertical layout with a preview strip above three seek bars for red, green and blue,
 * each running 0 to 255 and seeded from the initial colour's channels. Every bar change repaints
 * the preview through getColor, and OK calls getColor again at click time, so the colour handed to
 * the listener matches the preview. The caller must show the dialog field itself; cancel only
 * closes it.
 */
package colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

/**
 * A colour picker: a preview and one bar each for red, green and blue. OK hands the opaque colour
 * shown in the preview to the listener.
 */
public final class ColorPickerDialog implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorPickedListener {
        void onColorPicked(int color);
    }

    public final AlertDialog dialog;
    public final View preview;
    public final SeekBar[] channels = new SeekBar[3];

    public ColorPickerDialog(Context context, int initialColor, final OnColorPickedListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        preview = new View(context);
        // The height of 120 is in pixels, not dp, so the strip looks smaller on denser screens.
        layout.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
        // Only the three colour channels are kept, so any alpha in initialColor is dropped.
        int[] values = {Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor)};
        for (int i = 0; i < channels.length; i++) {
            channels[i] = new SeekBar(context);
            channels[i].setMax(255);
            channels[i].setProgress(values[i]);
            channels[i].setOnSeekBarChangeListener(this);
            layout.addView(channels[i]);
        }
        // setProgress ran before the listener was attached, so no callback painted the preview and
        // it gets its first colour here.
        preview.setBackgroundColor(getColor());
        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (d, which) -> listener.onColorPicked(getColor()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public int getColor() {
        // Color.rgb always sets alpha to 255. For example, progress values 255, 128 and 0 give
        // 0xFFFF8000.
        return Color.rgb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        preview.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
