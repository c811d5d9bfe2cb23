/*
 * Reads the content view's laid-out size and gives both speed text views one pixel size: the
 * smaller of the full height and the width per digit, so the given number of digits fits both
 * ways.
 */
package tasks;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import com.pelteria.app.digispeedometer.MainActivity;

/**
 * Posted once the digital landscape constraints are applied: sizes the speed digits to the room
 * the layout gave the content, so that the given number of digits fits its width and height.
 */
public final class LayoutRunnable implements Runnable {

    public final MainActivity activity;
    public final int digits;

    public LayoutRunnable(MainActivity activity, int digits) {
        this.activity = activity;
        this.digits = digits;
    }

    @Override
    public void run() {
        int width = activity.contentView.getWidth();
        int height = activity.contentView.getHeight();
        // Not laid out yet: the sizes set in onResume stay.
        if (width == 0 || height == 0) return;
        // The float cast keeps the width per digit fractional. For example, width 1200, height 500
        // and 3 digits give min(500, 400) = 400 px.
        float size = Math.min(height, width / (float) digits);
        activity.speedTextMain.setTextSize(COMPLEX_UNIT_PX, size);
        activity.speedTextLarge.setTextSize(COMPLEX_UNIT_PX, size);
    }
}
