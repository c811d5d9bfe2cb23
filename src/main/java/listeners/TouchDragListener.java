/*
 * Keeps the drag state on the service. On down it records the widget's window position and the raw
 * screen touch point; on each move it sets the position to that start plus the finger's travel and
 * pushes the layout to the window manager. Raw screen coordinates are used because view-relative
 * ones would shift as the window moves. Up and cancel hide the extra view again.
 */
package listeners;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.pelteria.app.digispeedometer.FloatingWidgetService;

/**
 * Drags the floating widget by the finger's travel since the touch began. The hidden view shows
 * while the widget is dragged.
 */
public final class TouchDragListener implements View.OnTouchListener {

    public final FloatingWidgetService service;

    public TouchDragListener(FloatingWidgetService service) {
        this.service = service;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.widgetView.getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                service.initialX = params.x;
                service.initialY = params.y;
                service.lastTouchX = (int) event.getRawX();
                service.lastTouchY = (int) event.getRawY();
                // Returning true on down is what makes the view receive the move and up events
                // that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                service.hiddenView.setVisibility(View.VISIBLE);
                // Travel is always measured from the down point, not from the last move. For
                // example, down at x 100 with the widget at x 0, then a move to x 90, gives x -10.
                params.x = service.initialX + (int) event.getRawX() - service.lastTouchX;
                params.y = service.initialY + (int) event.getRawY() - service.lastTouchY;
                service.windowManager.updateViewLayout(service.widgetView, params);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                service.hiddenView.setVisibility(View.GONE);
                return true;
            default:
                // Any other action is not consumed.
                return false;
        }
    }
}
