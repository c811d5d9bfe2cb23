/*
 * Runs a floating speed widget drawn over other apps and keeps location updates coming while the
 * service lives. onCreate adds two overlay views to the window manager, a hidden one kept GONE and
 * the widget itself, fills the widget's speed and unit labels, and starts status location updates
 * on the main thread. It also starts a polling thread that re-requests updates each second and
 * hands the last known location to a SpeedCallback built with this service. Taps either expand the
 * collapsed view or stop the service, and onDestroy then interrupts the thread, drops the status
 * updates and detaches both views. After a turn to landscape the widget is moved up if it would
 * run past the bottom edge.
 */
package com.pelteria.app.digispeedometer;

import speedometer.callback.SpeedCallback;

import listeners.TouchDragListener;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

@SuppressLint("InflateParams")
public class FloatingWidgetService extends Service implements View.OnClickListener {
    public static final int defaultFlag = 0;

    public WindowManager windowManager;
    public View widgetView, hiddenView, collapsedView, expandedView;
    public ImageView iconView;
    public SharedPreferences preferences;
    /**
     * Filled by Display.getSize in onCreate and again on each configuration change;
     * onConfigurationChanged checks the widget's position against its y value.
     */
    public final Point screenSize = new Point();
    public int lastTouchX;
    public int lastTouchY;
    public int initialX;
    public int initialY;
    public final double[] speedArray = new double[3];
    public int speedCounter = 0;
    public TextView speedTextPrimary;
    public TextView unitTextPrimary;
    public TextView speedTextSecondary;
    public TextView unitTextSecondary;
    /**
     * Thread running LocationPollingTask; the task reads this field's interrupt flag to know when
     * to stop, so the field must point at the running thread.
     */
    public Thread locationThread;
    public LocationRequest locationRequest;
    public FusedLocationProviderClient locationClient;

    public int fixCount;

    public LoggingLocationCallback locationCallback;
    /** Requested in onCreate and removed again in onDestroy. */
    public FusedLocationProviderClient locationClientStatus;
    public LocationUpdateCallback locationStatusCallback;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs as a started service.
        return null;
    }

    @Override
    public void onClick(View v) {
        // The collapsed icon swaps to the expanded view, while the expanded container and the
        // close button both call stopSelf, which ends in onDestroy tearing down the overlay and
        // the location updates.
        switch (v.getId()) {
            case R.id.collapsed_iv:
                //switching views
                expandedView.setVisibility(View.VISIBLE);
                collapsedView.setVisibility(View.GONE);
                break;
            case R.id.expanded_container:
                //stop service
                stopSelf();
                break;
            case R.id.close_btn:
                //stop service
                stopSelf();
                break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Display display = windowManager.getDefaultDisplay();
        display.getSize(screenSize);

        // The cast holds because the widget was added with WindowManager.LayoutParams in onCreate.
        LayoutParams params = (LayoutParams)widgetView.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // Only landscape is corrected: if the widget's bottom plus a getDefaultSizePx margin
            // passes the new screen height, y is lowered so the margin fits. Example: screen 1080,
            // widget 200, margin 50, y 900 gives 1150 > 1080, so y becomes 1080 - 250 = 830.
            if(params.y + widgetView.getHeight()+getDefaultSizePx() > screenSize.y) {
                params.y = screenSize.y-(widgetView.getHeight()+getDefaultSizePx());
                windowManager.updateViewLayout(widgetView,params);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //window manager
        windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getSize(screenSize);

        //layout inflater
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        hiddenView = layoutInflater.inflate(R.layout.layaout_calibrator, null);
        //set layoutparameters for the hidden view
        int LAYOUT_FLAG;
        // Overlay windows must use TYPE_APPLICATION_OVERLAY from Android O on; earlier releases
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Wrap-content window that takes no key focus, may extend past the screen limits and is
        // told about touches outside it.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.START;

        // Hidden before it is attached, so adding it shows nothing.
        hiddenView.setVisibility(View.GONE);
        iconView = hiddenView.findViewById(R.id.calibrator_offset_iv);

        //add hiddenview
        windowManager.addView(hiddenView, layoutParams);

        //set widgetview
        //inflate widget
        widgetView = layoutInflater.inflate(R.layout.widget_service_circle, null);

        int LAYOUT_FLAG2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG2 = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG2 = WindowManager.LayoutParams.TYPE_PHONE;
        }
        final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG2,
                LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Top-left gravity makes x and y offsets from the screen's top-left corner, so the widget
        // starts at the left edge, 100 px down.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 0;
        params.y = 100;

        windowManager.addView(widgetView, params);

        expandedView = widgetView.findViewById(2131362054);
        collapsedView = widgetView.findViewById(2131362167);
        speedTextPrimary = widgetView.findViewById(R.id.widget_speed_tv);
        speedTextSecondary = widgetView.findViewById(R.id.widget_speed_tv2);
        unitTextPrimary = widgetView.findViewById(R.id.widget_unit_tv);
        unitTextSecondary = widgetView.findViewById(R.id.widget_unit_tv2);

        //setText
        speedTextPrimary.setText(getResources().getText(R.string.speed_label));
        // Sizes are in raw pixels (COMPLEX_UNIT_PX), so 50 and 30 are not scaled by screen
        // density.
        speedTextPrimary.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50);
        unitTextPrimary.setText(getResources().getText(R.string.speed_unit_label));
        unitTextPrimary.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        speedTextSecondary.setText(getResources().getText(R.string.speed_label));
        speedTextSecondary.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50);
        unitTextSecondary.setText(getResources().getText(R.string.speed_unit_label));
        unitTextSecondary.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);

        //Location initialization
        locationRequest = new LocationRequest();
        // Asks for high-accuracy fixes every 1000 ms and none faster; the polling thread reuses
        // this same request object.
        locationRequest.setFastestInterval(1000);
        locationRequest.setInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationCallback = new LoggingLocationCallback();
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationStatusCallback = new LocationUpdateCallback();
        locationClientStatus = LocationServices.getFusedLocationProviderClient(FloatingWidgetService.this);
        // A null looper delivers callbacks on the calling thread, here the main thread; without
        // location permission the SecurityException is only printed and status updates never
        // start.
        try {
            locationClientStatus.requestLocationUpdates(locationRequest, locationStatusCallback, null);
        } catch (SecurityException e) {
            System.out.println("SecurityException - " + e);
        }
        // Starts a polling thread unless one is alive; a finished thread is replaced by a new one,
        // since a Java Thread cannot be started twice.
        if (locationThread == null) {
            Runnable runnableLocationUpdate = new LocationPollingTask();
            locationThread = new Thread(runnableLocationUpdate);
            locationThread.start();
        } else {
            if (!locationThread.isAlive()) {
                Runnable runnableLocationUpdate = new LocationPollingTask();
                locationThread = new Thread(runnableLocationUpdate);
                locationThread.start();
            }
        }

        // Clicks go to onClick above, and dragging on the expanded icon goes to a
        // TouchDragListener given this service.
        widgetView.findViewById(R.id.close_btn).setOnClickListener(this);
        widgetView.findViewById(R.id.collapsed_iv).setOnClickListener(this);
        widgetView.findViewById(R.id.expanded_container).setOnClickListener(this);
        widgetView.findViewById(R.id.expanded_iv).setOnTouchListener(new TouchDragListener(FloatingWidgetService.this));

        //shared preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The polling thread and the status updates end with the service, as the main screen's do
        // in onStop and onPause.
        if (locationThread != null) locationThread.interrupt();
        if (locationClientStatus != null) locationClientStatus.removeLocationUpdates(locationStatusCallback);
        // Removes the two overlay views added in onCreate, skipping any that was never inflated.
        if (widgetView != null) windowManager.removeView(widgetView);
        if (hiddenView != null) windowManager.removeView(hiddenView);
    }

    public int getDefaultSizePx() {
        // Converts 25 dp (100 / 4) to pixels, rounded up: at density 2.625 that is 65.625,
        // returned as 66.
        final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) Math.ceil((100 / 4f) * scale);
    }

    /**
     * Runs on its own thread and loops once per second until the thread is interrupted, then
     * removes its updates.
     */
    public class LocationPollingTask implements Runnable {

        @Override
        public void run() {
            //request location updates once per second until the thread is interrupted
            while (true) {
                // Checked at the top of each pass, so an interrupt stops the loop within about one
                // sleep of a second.
                if (locationThread.isInterrupted()) {
                    // The thread's requests end with it.
                    locationClient.removeLocationUpdates(locationCallback);
                    return;
                }
                // A null looper in requestLocationUpdates needs a looper on this thread; it is
                // prepared only once, because a second Looper.prepare on the same thread throws.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                // Either fine or coarse permission is enough; with neither, the pass only sleeps.
                if ((ContextCompat.checkSelfPermission(FloatingWidgetService.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        ||(ContextCompat.checkSelfPermission(FloatingWidgetService.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    // Each pass repeats the request with the same callback, then reads the last
                    // known location and passes it to the SpeedCallback on success.
                    locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    OnSuccessListener speedCallback = new SpeedCallback(FloatingWidgetService.this, 2);
                    locationClient.getLastLocation().addOnSuccessListener(speedCallback);
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Thread.sleep clears the interrupt flag when it throws, so the flag is set
                    // again here; without this the check at the top would miss it and the loop
                    // would not end.
                    locationThread.interrupt();
                    System.out.println("Error sleep " + e.getMessage());

                }
            }
        }
    }

}
