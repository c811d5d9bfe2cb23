/*
 * Runs the speedometer screen. onCreate picks a portrait or landscape layout from the orPref
 * preference, clones four ConstraintSets, binds the views and builds the needle sweep animation.
 * onResume then applies one of those sets, the background, colours, unit texts and the sensor and
 * location listeners, following SpeedometerSettings and the shared preferences. The compass
 * heading comes from the rotation vector sensor or, without it, from the accelerometer and
 * magnetometer, and is shown by rotating compassImage. Location comes through updatesClient,
 * removed in onPause, and through a polling thread that onStop interrupts; two AsyncTasks write
 * elevation and street address into preferences.
 */
package com.pelteria.app.digispeedometer;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import preferences.PrefsBooleanWriter;
import preferences.PrefsIntWriter;

import app.settings.listeners.ActionClickListener;
import core.GpsStatusListener;
import core.ManualPermissionDialogListener;
import core.NeedleAnimationListener;
import core.PermissionDialogListener;
import core.ResetClickListener;
import core.SpeedometerSettings;
import speedometer.callback.SpeedCallback;
import tasks.LayoutRunnable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zipoapps.ads.PhShimmerBannerAdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters: onCreate must bind the views and clone the sets before onResume applies
 * them, and onPause and onStop undo the listeners and the thread that onResume registers and
 * starts.
 */
public class MainActivity extends AppCompatActivity {
    public ConstraintLayout rootLayout;
    public ImageView backgroundImage, overlayImage, menuButtonIcon, dialImage, needleImage, compassImage, accuracyIcon, infoIcon;
    public View contentView;
    /**
     * speedTextMain and speedTextLarge are always sized and coloured together in onResume;
     * speedTextLarge gets the per-unit placeholder digits while speedTextMain is cleared.
     */
    public TextView speedTextMain, unitLabel, speedTextLarge,
            label1, label2, label3, addressText,
            valueText1, valueText2, valueText3, valueText4, valueText5, warningText, satellitesText, elevationText;

    /**
     * Shown only when labelsOn is set; onResume gives it a fresh ResetClickListener on every
     * resume.
     */
    public Button toggleButton;
    /**
     * Built once in onCreate and reused on every resume; the forward sweep is restarted from
     * onResume.
     */
    public RotateAnimation needleSwingForward, needleSwingBack;
    public int speedCounter = 0;
    /**
     * Reset to 0 on every onResume.
     */
    public int statusIndex;
    /**
     * Short and long side of the display in pixels, taken once in onCreate, so they don't swap
     * when the orientation changes. They scale the needle bitmap and every text size.
     */
    public int minDimension, maxDimension;
    public boolean tripStarted = false;
    public final double[] speedArray = {0,0,0};
    public long startTime;
    public static final int defaultMode = 0;
    /**
     * The trip's top speed, or its fastest (lowest) pace for units 4 and 5. Set per unit in
     * onResume: 0 for units 0 to 3, 99 for units 4 and 5.
     */
    public float bestValue;
    /**
     * Default shared preferences, read in onCreate and onResume and also handed to the AsyncTasks,
     * which write their results back into it.
     */
    public SharedPreferences prefs;
    /**
     * AnimationEndListener starts pendingIntent when launchPending is set at the end of an
     * animation, then clears the flag.
     */
    public Intent pendingIntent;
    public boolean launchPending;
    /**
     * Created in onResume only when locationOn is set, so otherwise it keeps an earlier instance
     * or stays null.
     */
    public Geocoder geocoder;

    /*STUFF FOR LOCATION*/
    public LocationManager locationManager;
    /**
     * The one-second, high-accuracy request built in onResume and shared by both location paths.
     */
    public LocationRequest locationRequest;
    /**
     * locationClient and locationCallback are read by the polling thread on every loop, so
     * replacing them in onResume redirects a running thread.
     */
    public FusedLocationProviderClient locationClient;
    public LoggingLocationCallback locationCallback;
    /** Requested in onResume and removed again in onPause. */
    public FusedLocationProviderClient updatesClient;
    /**
     * The callback for updatesClient; onPause removes it by this reference, so it must stay the
     * instance that was registered.
     */
    public LocationCallback mLocationCallback;
    /**
     * Assigned only after addGpsStatusListener succeeds, so onPause never removes a listener that
     * was never added.
     */
    public GpsStatusListener gpsStatusListener;
    /**
     * Started in onResume when it is null or no longer alive, and interrupted in onStop.
     */
    public Thread locationThread;
    /** averageValue is the trip's running average, tripDistance its length in metres. */
    public double averageValue, needleRotation, tripDistance;

    /*STUFF FOR AZIMUTH*/
    public SensorManager sensorManager;
    /**
     * Rebuilt on every onResume; onPause unregisters whichever instance the latest onResume
     * registered.
     */
    public SensorEventListener sensorListener;
    /**
     * Only the sensors of the chosen path are assigned: rotationSensor alone, or
     * accelerometerSensor and magnetometer together.
     */
    public Sensor accelerometerSensor, magnetometer, rotationSensor;
    /**
     * In the accelerometer path, rotationRegistered holds the accelerometer's registration result
     * and magnetometerRegistered the magnetometer's. onPause relies on this to choose which
     * sensors to unregister.
     */
    public boolean rotationRegistered=false, magnetometerRegistered=false;

    /**
     * A 3x3 rotation matrix stored row by row, which both sensor paths overwrite before reading
     * the orientation.
     */
    public final float[] rotationMatrix = new float[9];
    /**
     * Filled by SensorManager.getOrientation with azimuth, pitch and roll in radians; only index
     * 0, the azimuth, is used.
     */
    public final float[] orientationAngles = new float[3];

    /**
     * Copies of the latest readings. The copies are kept because the framework may reuse the
     * event's values array after the callback returns.
     */
    public final float[] accelerometerValues = new float[3];
    public final float[] magnetometerValues = new float[3];
    /**
     * Each flag becomes true on its sensor's first reading and stays true; the fused heading is
     * computed only when both are set.
     */
    public boolean hasAccelerometer = false;
    public boolean hasMagnetometer = false;

    /**
     * Heading in whole degrees from 0 to 359, written by the sensor listener.
     */
    public float azimuth;

    /**
     * onCreate clones all four sets, one from the live view and three from layout resources.
     * onResume applies one of them based on tachyOn and portraitOn.
     */
    public final ConstraintSet
            portraitSet = new ConstraintSet(),
            landscapeSet = new ConstraintSet(),
            portraitHudSet = new ConstraintSet(),
            landscapeHudSet = new ConstraintSet();

    public PhShimmerBannerAdView adBanner;

    /**
     * Decodes an image file at a reduced size so a large photo can serve as the background without
     * loading it at full resolution.
     */
    public static Bitmap decodeScaledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // Solo lettura dimensioni
        BitmapFactory.decodeFile(path, options);

        int targetWidth = 500;  // Larghezza desiderata
        int targetHeight = 500; // Altezza desiderata
        int scaleFactor = 1;

        // The factor doubles while both halved sides stay at least 500 pixels. For a 4000x3000
        // photo: factor 1 gives 2000 and 1500, so it becomes 2; 1000 and 750 makes it 4; then 500
        // and 375 stops the loop. The result is decoded at about 1000x750.
        while ((options.outWidth / scaleFactor / 2 >= targetWidth) &&
                (options.outHeight / scaleFactor / 2 >= targetHeight)) {
            scaleFactor *= 2;
        }

        // Creazione della bitmap scalata
        BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
        // The factor is always a power of two, which inSampleSize decodes exactly. When the file
        // can't be decoded, decodeFile returns null and the caller sets that as the image.
        scaledOptions.inSampleSize = scaleFactor;
        return BitmapFactory.decodeFile(path, scaledOptions);
    }

    @Override
    public final void onBackPressed() {
        // finishAffinity closes this activity and the activities below it in the task that share
        // its affinity, instead of only returning to the previous screen.
        finishAffinity();

    }

    /**
     * Runs on its own thread started from onResume. Once a second it requests updates and passes
     * the last known location to a SpeedCallback, until the thread is interrupted by onStop. It then
     * removes its updates.
     */
    public final class LocationPollingTask implements Runnable {
        /**
         * Reads locationClient, locationCallback and locationRequest from the activity on every
         * pass, so objects that a later onResume replaces take effect at the next second.
         */
        @Override
        public final void run() {
            while (true) {
                // The interrupt is checked only here, once per second, so onStop's interrupt takes
                // effect at the start of the next pass.
                if (locationThread.isInterrupted()) {
                    // The thread's requests end with it.
                    locationClient.removeLocationUpdates(locationCallback);
                    return;
                }
                // A null looper in requestLocationUpdates delivers callbacks on the calling
                // thread's looper, so this thread prepares one the first time; the check stops a
                // second prepare, which would throw.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                // SpeedCallback receives the provider's last known location once per pass.
                locationClient.getLastLocation().addOnSuccessListener(new SpeedCallback(MainActivity.this, 3));
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Throwing InterruptedException clears the thread's interrupt flag, so setting
                    // it again lets the check at the top of the loop see it and end the thread.
                    locationThread.interrupt();
                    System.out.println("Error sleep " + e.getMessage());
                }
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("======", "hasActivePurchase: " + com.zipoapps.premiumhelper.d_2.b());
        // This must run before setContentView, which the orPref switch below calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setNavigationBarColor(getColor(R.color.black));

        this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Only 0 and 1 set a layout. Case 1 locks the screen to landscape but inflates the
        // portrait HUD layout file.
        switch (prefs.getInt("orPref", 0)) {
            case 0:   //portrait
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.activity_main_portrait);
                this.rootLayout = findViewById(R.id.rootlayout);
                // The portrait layout is the live one here, so portraitSet is cloned from the
                // inflated view.
                this.portraitSet.clone(this.rootLayout);
                // These sets are read from layout resources without being inflated into the
                // window, so applyTo in onResume can later switch the live layout to them.
                this.landscapeSet.clone(this, R.layout.activity_main_landscape);
                this.portraitHudSet.clone(this, R.layout.activity_main_portrait_hud);
                this.landscapeHudSet.clone(this, R.layout.activity_main_landscape_hud);
                break;

            case 1:   //landscape
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                setContentView(R.layout.activity_main_portrait_hud);
                this.rootLayout = findViewById(R.id.rootlayout);
                this.portraitSet.clone(this, R.layout.activity_main_portrait);
                this.landscapeSet.clone(this, R.layout.activity_main_landscape);
                // In landscape the inflated layout is the portrait HUD layout, so portraitHudSet
                // is the one cloned from the live view.
                this.portraitHudSet.clone(this.rootLayout);
                this.landscapeHudSet.clone(this, R.layout.activity_main_landscape_hud);
                break;
        }

        final int permission = ContextCompat
                .checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Both branches request the same permission with code 99. The answer arrives in
        // onRequestPermissionsResult, which ignores the code.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[1];
            permissions[0] = android.Manifest.permission.ACCESS_FINE_LOCATION;
            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat
                        .requestPermissions(this, permissions, 99);
            } else {
                ActivityCompat
                        .requestPermissions(this, permissions, 99);
            }
        }
        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Runs once per install. It picks mph (unit 1) for the US, UK and GB country codes and
        // km/h (unit 0) for all others, then clears the flag so a unit the user chooses later is
        // not overwritten.
        if (prefs.getBoolean("firstrun", true)) {
            //codice da far partire solo al primo run
            Locale locale = getResources().getConfiguration().locale;
            String country = locale.getCountry();
            //se locale è US o UK imposta mph di default altrimenti kmph
            if (country.equals("US")  || country.equals("UK") || country.equals("GB"))
                PrefsIntWriter.putInt(prefs, "unit", 1);
            else
                PrefsIntWriter.putInt(prefs, "unit", 0);
            PrefsBooleanWriter.putBoolean(prefs, "firstrun", false);
        }

        // get the views from the layout
        // Some layout ids differ from what their views show: settingsIcon shows the fix accuracy,
        // altitudeText the signal warnings, headingText the satellite count, addressText the
        // height above sea level and bannerLabel the street address.
        this.contentView = findViewById(R.id.fullscreen_content);
        this.speedTextMain = findViewById(R.id.speedTextMain);
        this.unitLabel = findViewById(R.id.unitLabel);
        this.speedTextLarge = findViewById(R.id.speedTextLarge);
        this.label1 = findViewById(R.id.label1);
        this.label2 = findViewById(R.id.label2);
        this.label3 = findViewById(R.id.label3);
        this.valueText1 = findViewById(R.id.valueText1);
        this.valueText2 = findViewById(R.id.valueText2);
        this.valueText3 = findViewById(R.id.valueText3);
        this.valueText4 = findViewById(R.id.valueText4);
        this.valueText5 = findViewById(R.id.valueText5);
        this.menuButtonIcon = findViewById(R.id.menuButtonIcon);
        this.accuracyIcon = findViewById(R.id.settingsIcon);
        this.infoIcon = findViewById(R.id.infoIcon);
        this.toggleButton = findViewById(R.id.toggleButton);
        this.needleImage = findViewById(R.id.needleImage);
        this.dialImage = findViewById(R.id.dialImage);
        this.warningText = findViewById(R.id.altitudeText);
        this.satellitesText = findViewById(R.id.headingText);
        this.compassImage = findViewById(R.id.compassImage);
        this.elevationText = findViewById(R.id.addressText);
        this.addressText = findViewById(R.id.bannerLabel);
        this.overlayImage = findViewById(R.id.imageViewOverlay);
        this.backgroundImage = findViewById(R.id.imageBoxBackground);
        this.adBanner = findViewById(R.id.adBanner);


        // A scale of -1 mirrors the whole layout top to bottom about its centre. Setting 1
        // otherwise undoes an earlier mirror.
        if (prefs.getBoolean("hud", false))
            this.rootLayout.setScaleY(-1f);
        else this.rootLayout.setScaleY(1f);

        // The font asset is loaded once here. Some views get it, while the unit label, the small
        // labels, the button and the status texts keep the default typeface.
        Typeface digitalFont = Typeface.createFromAsset(getAssets(), "digital-7.ttf");
        this.speedTextMain.setTypeface(digitalFont);
        this.unitLabel.setTypeface(Typeface.DEFAULT);
        this.speedTextLarge.setTypeface(digitalFont);
        this.label1.setTypeface(digitalFont);
        this.label2.setTypeface(digitalFont);
        this.label3.setTypeface(Typeface.DEFAULT);
        this.valueText1.setTypeface(Typeface.DEFAULT);
        this.valueText2.setTypeface(digitalFont);
        this.valueText3.setTypeface(Typeface.DEFAULT);
        this.valueText4.setTypeface(digitalFont);
        this.valueText5.setTypeface(Typeface.DEFAULT);
        this.toggleButton.setTypeface(Typeface.DEFAULT);
        this.warningText.setTypeface(Typeface.DEFAULT);
        this.satellitesText.setTypeface(Typeface.DEFAULT);
        this.elevationText.setTypeface(Typeface.DEFAULT);
        this.addressText.setTypeface(Typeface.DEFAULT);

        // Both rotations pivot on the view's centre, half its width and height, and cover the same
        // 240-degree arc in opposite directions.
        this.needleSwingForward = new RotateAnimation(-120.0f,
                120.0f,
                Animation.RELATIVE_TO_SELF,
                .5f,
                Animation.RELATIVE_TO_SELF,
                .5f);
        this.needleSwingBack = new RotateAnimation(120.0f,
                -120.0f,
                Animation.RELATIVE_TO_SELF,
                .5f,
                Animation.RELATIVE_TO_SELF,
                .5f);
        // The forward sweep waits 500 ms and then turns linearly for 1000 ms. Only the back sweep
        // has fillAfter, so it stays at -120 degrees when it ends, while the forward one returns
        // the view to its unrotated pose.
        this.needleSwingForward.setDuration(1000);
        this.needleSwingForward.setInterpolator(new LinearInterpolator());
        this.needleSwingForward.setStartOffset(500);
        this.needleSwingBack.setDuration(1000);
        this.needleSwingBack.setFillAfter(true);
        this.needleSwingBack.setInterpolator(new LinearInterpolator());

        // Only the forward sweep has a listener; anything that should follow it, including the
        // back sweep, is left to NeedleAnimationListener.
        this.needleSwingForward.setAnimationListener(new NeedleAnimationListener(this));


        this.menuButtonIcon.setOnClickListener(new ActionClickListener(this, 0));

        // Display.getSize can leave out system bars, so these sizes can be smaller than the
        // getRealMetrics values that onResume uses.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // For a 1080x2340 screen in either orientation, minDimension is 1080 and maxDimension
        // 2340.
        this.minDimension = (width > height) ? height : width;
        this.maxDimension = (width > height) ? width : height;

    }

    @Override
    public final void onPause() {
        super.onPause();
        // Don't receive any more updates from either sensor.
        if (this.rotationRegistered &&  this.magnetometerRegistered) {
            sensorManager.unregisterListener(this.sensorListener, this.accelerometerSensor);
            sensorManager.unregisterListener(this.sensorListener, this.magnetometer);
        } else if (this.rotationRegistered){
            sensorManager.unregisterListener(this.sensorListener, this.rotationSensor);
        }
        // Nor any location or satellite updates that onResume requested.
        if (this.updatesClient != null) {
            this.updatesClient.removeLocationUpdates(this.mLocationCallback);
        }
        if (this.gpsStatusListener != null) {
            this.locationManager.removeGpsStatusListener(this.gpsStatusListener);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // An empty result, as when the request is interrupted, is treated like a grant. Only the
        // first entry is checked, since onCreate asks for one permission.
        if (grantResults.length == 0
                || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ///// all good
        } else {
            // Which dialog shows depends on whether the platform says a rationale should be shown.
            // What each button then does is left to the two listener classes.
            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
                dlgAlert.setTitle(getResources().getString(android.R.string.dialog_alert_title));
                dlgAlert.setMessage(getResources().getString(R.string.openManuallyRequest));
                dlgAlert.setPositiveButton(android.R.string.ok, new ManualPermissionDialogListener(this));
                dlgAlert.create().show();
            } else {
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
                dlgAlert.setTitle(getResources().getString(android.R.string.dialog_alert_title));
                dlgAlert.setMessage(getResources().getString(R.string.simpleRequest));
                dlgAlert.setPositiveButton(android.R.string.ok, new PermissionDialogListener(this));
                dlgAlert.create().show();
            }
        }
    }

    /**
     * Static, so the task keeps no reference to the activity. It receives the coordinates and
     * preferences it needs when it is built.
     */
    public static final class ElevationFetchTask extends AsyncTask<String, Integer, Void> {

        public final double latitude, longitude;
        public final SharedPreferences prefs;

        public ElevationFetchTask(double latitude, double longitude, SharedPreferences prefs) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.prefs = prefs;
        }
        @Override
        protected Void doInBackground(String... params) {
            try {
                // Double.toString always uses '.' as the decimal point, so the query is
                // locale-independent, for example locations=45.4642,9.19.
                // "elevationServer" points the lookup at another server, such as the stand-in in
                // stubs/elevation; unset, it asks the public service.
                URL url = new URL(prefs.getString("elevationServer", "https://api.opentopodata.org") + "/v1/eudem25m?locations=" + latitude + "," + longitude);
                // getInputStream throws an IOException on an HTTP error status, so a server error
                // takes the same path as a network failure.
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream in = con.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder response = new StringBuilder();
                String line;
                // Lines are joined without separators, which is enough for parsing JSON.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                JSONObject jsonObject = new JSONObject(response.toString());
                // Expects a body shaped like {"results":[{"elevation":122.7}]}. The cast truncates
                // toward zero, so 122.7 is stored as 122 and -3.4 as -3.
                double elevation = jsonObject.getJSONArray("results").getJSONObject(0).getDouble("elevation");
                prefs.edit().putLong("elevation", (long) elevation).apply();
                con.disconnect();
            } catch (IOException | JSONException e) {
                System.out.println("problem connect " + e);
                // On any IO or parse error the stored elevation becomes 0, so a stored 0 can mean
                // either sea level or a failed lookup.
                prefs.edit().putLong("elevation", 0L).apply();
            }
            return null;
        }
    }
    public static final class AddressLookupTask extends AsyncTask<String, Integer, Void> {

        public final double latitude, longitude;
        public final SharedPreferences prefs;
        public final Geocoder geocoder;

        public AddressLookupTask(double latitude, double longitude, SharedPreferences prefs, Geocoder geocoder) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.prefs = prefs;
            this.geocoder = geocoder;
        }
        @Override
        protected Void doInBackground(String... params) {
            List<Address> addressList;
            try {
                // When no geocoder backend exists on the device, nothing is written and the
                // previous lastAddress stays.
                if (Geocoder.isPresent()) {
                    // At most one result is requested, and only its first address line is stored.
                    addressList = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addressList.size() > 0) {
                            //stringa dell'indirizzo
                            this.prefs.edit().putString("lastAddress", addressList.get(0).getAddressLine(0)).apply();
                    } else {
                        // A position with no match clears the previously stored address.
                        this.prefs.edit().putString("lastAddress", "").apply();
                    }
                }
            } catch (IOException e) {
                // A lookup failure also leaves lastAddress unchanged.
                System.out.println("error Geocoder " + e);
            }
            return null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Written on every resume, before any other reads.
        prefs.edit().putFloat("fixFont", 1.0f).apply();
        // The flag is cleared before recreate() so the new instance doesn't restart again.
        // recreate() doesn't return early, so the rest of this method still runs on the current
        // instance.
        if (prefs.getBoolean("restartActivity", false)) {
            prefs.edit().putBoolean("restartActivity", false).apply();
            recreate();   //ricrea l'activity

        }

        // The settings are read once per resume and copied into locals below, so changes take
        // effect at the next onResume.
        SpeedometerSettings settings = new SpeedometerSettings(this, prefs);


        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();

        // Real metrics include the system bars; they decide below whether the background image is
        // treated as landscape.
        display.getRealMetrics(metrics);

        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        // Density comes from the system resources rather than this activity's display, and only
        // scales offsets in pixels.
        float density = Resources.getSystem().getDisplayMetrics().density;

        boolean tachyOn = settings.tachyOn;
        boolean locationOn=settings.locationOn;
        boolean addressOn=settings.addressOn;
        boolean labelsOn=settings.labelsOn;
        boolean headingOn=settings.headingOn;
        int unit=settings.unit;
        boolean slmOn=settings.slmOn;
        boolean portraitOn=settings.portraitOn;
        int themeColor=settings.themeColor;


        // tachyOn shows the dial with its needle. Otherwise the screen is the digital readout.
        if (tachyOn) {
            if (portraitOn) {
                // With portraitOn this applies the plain portrait constraints (see onCreate).
                this.portraitSet.applyTo(this.rootLayout);
            } else {
                this.portraitHudSet.applyTo(this.rootLayout);
            }

            // Unit 0 uses one dial, units 1 to 3 a second and units 4 and 5 a third. Any other
            // unit keeps whatever drawable the view already had.
            switch (unit) {
                case 0:
                    this.dialImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.speedometer_r, null));
                    break;
                case 1:
                case 2:
                case 3:
                    this.dialImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.dial, null));
                    break;
                case 4:
                case 5:
                    this.dialImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.spmotor, null));
                    break;
            }

            // The tint and the needle paint share the theme colour so that dial and needle match.
            dialImage.setColorFilter(themeColor);
            Paint paint = new Paint();
            paint.setColor(themeColor);
            paint.setAntiAlias(true);
            Bitmap bitmap;
            // The needle is a bar 14 pixels wide on a bitmap the size of the screen, centred
            // horizontally. For a 1080x2340 portrait screen it spans x 533 to 547 and y 778 to
            // 1170, since 2340/2 is 1170 and 1170 - (int)(1080/2.5) + 40 is 778.
            if (portraitOn) {
                bitmap = Bitmap.createBitmap(this.minDimension, this.maxDimension, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawRect((int) (this.minDimension / 2.0) - 7, (int) (this.maxDimension / 2.0), (int) (this.minDimension / 2.0) + 7, (int) (this.maxDimension / 2.0) - (int) (this.minDimension / 2.5) + 40, paint);
            } else {
                bitmap = Bitmap.createBitmap(this.maxDimension, this.minDimension, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // In landscape the bitmap's sides swap. For 2340x1080, x runs from 1163 to 1177
                // and y from 148 to 540, and the length still comes from minDimension.
                canvas.drawRect((int) (this.maxDimension / 2.0) - 7, (int) (this.minDimension / 2.0), (int) (this.maxDimension / 2.0) + 7, (int) (this.minDimension / 2.0) - (int) (this.minDimension / 2.5) + 40, paint);

            }
            this.needleImage.setImageBitmap(bitmap);
            // The sweep restarts on each resume. The stored lastAngle matches its starting angle
            // of -120 degrees.
            this.needleImage.startAnimation(this.needleSwingForward);
            prefs.edit().putFloat("lastAngle", -120.0f).apply();
            // With minDimension 1080 the speed texts are 216 px and the unit label 36 px.
            this.speedTextLarge.setTextSize(COMPLEX_UNIT_PX, this.minDimension / 5f );
            this.speedTextMain.setTextSize(COMPLEX_UNIT_PX, this.minDimension / 5f );
            this.unitLabel.setTextSize(COMPLEX_UNIT_PX, this.minDimension / 30f  );
        } else {
            //seleziona il tipo di layout
            if (portraitOn) {
                // Without the dial, portraitOn selects landscapeSet and otherwise landscapeHudSet,
                // the reverse naming of the dial branch.
                landscapeSet.applyTo(this.rootLayout);
            } else {
                this.landscapeHudSet.applyTo(this.rootLayout);
                // post() runs the LayoutRunnable after contentView's next layout pass, when its
                // new constraints have taken effect.
                this.contentView.post(new LayoutRunnable(this, 3));

            }

            // When any extra panel is shown, the unit label is 1080/15 = 72 px for minDimension
            // 1080. The speed texts shrink to 540 px only in portrait, and otherwise keep their
            // earlier sizes.
            if (headingOn || labelsOn || addressOn || slmOn) {
                this.unitLabel.setTextSize(COMPLEX_UNIT_PX, this.minDimension / 15f);
                if (portraitOn) {
                    this.speedTextLarge.setTextSize(COMPLEX_UNIT_PX, this.minDimension / 2f);
                    this.speedTextMain.setTextSize(COMPLEX_UNIT_PX, this.minDimension / 2f);
                }
            } else {
                // With no extras the speed texts are minDimension / 0.95, about 1137 px for 1080,
                // slightly more than the short side.
                this.speedTextMain.setTextSize(COMPLEX_UNIT_PX, (float) (this.minDimension / 0.95));
                this.unitLabel.setTextSize(COMPLEX_UNIT_PX, this.minDimension / 15f);
                this.speedTextLarge.setTextSize(COMPLEX_UNIT_PX, (float) (this.minDimension / 0.95));
            }

            // The -20 dp shift becomes -55 px at density 2.75.
            this.speedTextMain.setTranslationY(-20 * density);
            this.speedTextLarge.setTranslationY(-20 * density);
        }

        // The background comes after applyTo, which resets each view's alpha and scale to its
        // layout's.
        if (prefs.getInt("colorBack", 0) == 0) {
            rootLayout.setBackgroundColor(getColor(R.color.black)); //SFONDO NERO
            backgroundImage.setImageBitmap(null);
        } else if (prefs.getInt("colorBack", 0) == 1) {//SFONDO COLORATO PREDEFINITO
            // The mask drops the alpha and %06X pads to six hex digits. For example 0xFF336699
            // becomes "#336699", and the Color.BLACK default becomes "#000000", an opaque colour.
            rootLayout.setBackgroundColor(Color.parseColor(String.format("#%06X", 0xFFFFFF&prefs.getInt("customColorBack", Color.BLACK) )));
            backgroundImage.setImageBitmap(null);
        } else if (prefs.getInt("colorBack", 0) == 2) {

            // The manual colour is accepted with or without a leading '#'. For example "1A2B3C" is
            // parsed as "#1A2B3C".
            if (prefs.getString("manualColorBack","000000").contains("#"))
                rootLayout.setBackgroundColor(Color.parseColor(prefs.getString("manualColorBack","000000")));
            else {
                String hex;
                hex = prefs.getString ("manualColorBack","000000");
                hex = "#" + hex;
                rootLayout.setBackgroundColor(Color.parseColor(hex));
            }
            backgroundImage.setImageBitmap(null);
        } else if (prefs.getInt("colorBack", 0) == 3) {//IMMAGINE DI SFONDO
            Bitmap landscapeBitmap, portraitBitmap;
            float burnScale = 1.0f;
            ImageView.ScaleType scaleType;
            rootLayout.setBackgroundColor(getColor(R.color.black));
            // Both orientations are decoded each time, but only the one matching the current real
            // metrics is shown.
            landscapeBitmap = decodeScaledBitmap(prefs.getString("backGalleryLand", ""));
            portraitBitmap = decodeScaledBitmap(prefs.getString("backGalleryPortrait", ""));
            if (prefs.getBoolean("burn", false))
                burnScale = (float) (heightPixels + density * 40.0f * 2.0) / heightPixels;
            if (widthPixels > heightPixels) { //per landscape
                if (prefs.getBoolean("galleryLandMaxSize", true))
                    scaleType = ImageView.ScaleType.CENTER_CROP;
                else
                    scaleType = ImageView.ScaleType.FIT_CENTER;
                backgroundImage.setScaleType(scaleType);
                if (prefs.getBoolean("burn", false)) {
                    backgroundImage.setScaleX(burnScale);
                    backgroundImage.setScaleY(burnScale);
                }
                // Stored alpha is a percentage, so the default of 50 gives 0.5.
                backgroundImage.setAlpha(prefs.getInt("galleryLandAlpha", 50) / 100f);
                backgroundImage.setImageBitmap(landscapeBitmap);
            } else {
                if (prefs.getBoolean("galleryPortraitMaxSize", true))
                    scaleType = ImageView.ScaleType.CENTER_CROP;
                else
                    scaleType = ImageView.ScaleType.FIT_CENTER;
                backgroundImage.setScaleType(scaleType);
                if (prefs.getBoolean("burn", false)) {
                    backgroundImage.setScaleX(burnScale);
                    backgroundImage.setScaleY(burnScale);
                }
                backgroundImage.setAlpha(prefs.getInt("galleryPortraitAlpha", 50) / 100f);
                backgroundImage.setImageBitmap(portraitBitmap);
            }
        }

        if (com.zipoapps.premiumhelper.d_2.b()) {
            this.adBanner.setVisibility(View.GONE);
        } else {
            this.adBanner.setVisibility(View.VISIBLE);
        }

        //init services
        if (locationOn) {   //SELEZIONE PER FAR PARTIRE L'INDIRIZZO
            try {
                // GpsStatus listeners are not supported on every device. When adding one throws,
                // the GpsStatusAvailable preference is set to false and the field keeps its
                // previous value.
                GpsStatusListener statusListener = new GpsStatusListener(this, settings);
                this.locationManager.addGpsStatusListener(statusListener);
                this.gpsStatusListener = statusListener;
            } catch (UnsupportedOperationException e) {     //non è asolutamente detto che su tutti i device la mossa mr funzioni...
                System.out.println("GpsStatus APIs not supported, please use GnssStatus APIs instead " + e);
                PrefsBooleanWriter.putBoolean(prefs, "GpsStatusAvailable", false);
            }
            this.geocoder = new Geocoder(this, Locale.getDefault());
        }

        // The compass shows only when both compassAvailable and headingOn are set.
        if (settings.compassAvailable && headingOn) {   //SELEZIONE PER VISUALIZZARE BUSSOLA
            this.compassImage.setVisibility(View.VISIBLE);
        } else {
            this.compassImage.setVisibility(View.GONE);
        }
        // elevationText and infoIcon both follow slmOn, and addressText follows addressOn.
        this.elevationText.setVisibility((slmOn)?View.VISIBLE:View.GONE);
        this.infoIcon.setVisibility((slmOn)?View.VISIBLE:View.GONE);
        this.addressText.setVisibility((addressOn) ? View.VISIBLE : View.GONE);
        // Every text view and icon gets the theme colour on each resume, so a colour change
        // applies without recreating the activity.
        this.speedTextMain.setTextColor(themeColor);
        this.unitLabel.setTextColor(themeColor);
        this.speedTextLarge.setTextColor(themeColor);
        this.label1.setTextColor(themeColor);
        this.label2.setTextColor(themeColor);
        this.label3.setTextColor(themeColor);
        this.valueText1.setTextColor(themeColor);
        this.valueText2.setTextColor(themeColor);
        this.valueText3.setTextColor(themeColor);
        this.valueText4.setTextColor(themeColor);
        this.valueText5.setTextColor(themeColor);
        this.menuButtonIcon.setColorFilter(themeColor);
        this.accuracyIcon.setColorFilter(themeColor);
        this.infoIcon.setColorFilter(themeColor);
        this.toggleButton.setTextColor(themeColor);
        this.warningText.setTextColor(themeColor);
        this.satellitesText.setTextColor(themeColor);
        this.compassImage.setColorFilter(themeColor);
        this.elevationText.setTextColor(themeColor);
        this.addressText.setTextColor(themeColor);
        this.overlayImage.setColorFilter(themeColor);

        // All the labels, the value texts and the reset button share the single labelsOn switch.
        this.label1.setVisibility((labelsOn) ? View.VISIBLE : View.GONE);
        this.label2.setVisibility((labelsOn) ? View.VISIBLE : View.GONE);
        this.label3.setVisibility((labelsOn) ? View.VISIBLE : View.GONE);
        this.valueText1.setVisibility((labelsOn) ? View.VISIBLE : View.GONE);
        this.valueText2.setVisibility((labelsOn) ? View.VISIBLE : View.GONE);
        this.valueText3.setVisibility((labelsOn) ? View.VISIBLE : View.GONE);
        this.valueText4.setVisibility((labelsOn) ? View.VISIBLE : View.GONE);
        this.valueText5.setVisibility((labelsOn) ? View.VISIBLE : View.GONE);

        this.toggleButton.setVisibility((labelsOn) ? View.VISIBLE : View.GONE);

        //dimensione dei testi relativa all'altezza
        this.label1.setTextSize(COMPLEX_UNIT_PX, this.minDimension / 15f);

        this.label2.setTextSize(COMPLEX_UNIT_PX, this.minDimension / 15f);
        this.label3.setTextSize(COMPLEX_UNIT_PX, this.minDimension / 30f);
        this.valueText1.setTextSize(COMPLEX_UNIT_PX, this.minDimension / 30f);
        this.valueText2.setTextSize(COMPLEX_UNIT_PX, this.minDimension / 15f);
        this.valueText3.setTextSize(COMPLEX_UNIT_PX, this.minDimension / 30f);
        this.valueText4.setTextSize(COMPLEX_UNIT_PX, this.minDimension / 15f);
        this.valueText5.setTextSize(COMPLEX_UNIT_PX, this.minDimension / 30f);
        this.toggleButton.setTextSize(COMPLEX_UNIT_PX, this.minDimension / 25f);

        this.satellitesText.setTextSize(COMPLEX_UNIT_PX, this.minDimension / 25f);

        // The live value texts are cleared so readings from before the pause don't stay on screen.
        this.valueText2.setText("");
        this.valueText4.setText("");
        this.label2.setText("");
        this.label1.setText("");

        // The appInfo string is a format template into which the version string is inserted.
        this.valueText5.setText(
                String.format(
                        getResources().getString(R.string.appInfo),
                        getResources().getString(R.string.version)));

        this.toggleButton.setText(
                getResources().getString(R.string.RESET_SPEEDOMETER));
        this.toggleButton.setOnClickListener(new ResetClickListener(this, settings));
        this.statusIndex = 0;
        this.speedTextMain.setText("");

        // Each unit sets its label and the placeholder in speedTextLarge: three digits for units 0
        // and 1, one decimal place for 2 and 3, and a colon form for 4 and 5. It also resets
        // bestValue and fills the max, average and distance templates with its unit name.
        switch (unit) {
            case 0:
                this.unitLabel.setText(
                        getResources().getString(R.string.SPEEDOMETER));
                this.speedTextLarge.setText("888");
                this.bestValue = 0;
                this.label3.setText(
                        String.format(
                                getResources().getString(R.string.MAX_SPEED),
                                getResources().getString(R.string.SPEEDOMETER)));
                this.valueText1.setText(
                        String.format(
                                getResources().getString(R.string.AVG_SPEED),
                                getResources().getString(R.string.SPEEDOMETER)));
                this.valueText3.setText(
                        String.format(
                                getResources().getString(R.string.DISTANCE_TRAVELLED),
                                getResources().getString(R.string.KILOMETERS)));
                break;
            case 1:
                this.unitLabel.setText(
                        getResources().getString(R.string.MPH));
                this.speedTextLarge.setText("888");
                this.bestValue = 0;
                this.label3.setText(
                        String.format(
                                getResources().getString(R.string.MAX_SPEED),
                                getResources().getString(R.string.MPH)));
                this.valueText1.setText(
                        String.format(
                                getResources().getString(R.string.AVG_SPEED),
                                getResources().getString(R.string.MPH)));
                this.valueText3.setText(
                        String.format(
                                getResources().getString(R.string.DISTANCE_TRAVELLED),
                                getResources().getString(2131886316)));
                break;

            case 2:
                this.unitLabel.setText(
                        getResources().getString(R.string.METERS_PER_SECOND));
                this.speedTextLarge.setText("88.8");

                this.bestValue = 0f;
                this.label3.setText(
                        String.format(
                                getResources().getString(R.string.MAX_SPEED),
                                getResources().getString(R.string.METERS_PER_SECOND)));
                this.valueText1.setText(
                        String.format(
                                getResources().getString(R.string.AVG_SPEED),
                                getResources().getString(R.string.METERS_PER_SECOND)));
                this.valueText3.setText(
                        String.format(
                                getResources().getString(R.string.DISTANCE_TRAVELLED),
                                getResources().getString(R.string.KILOMETERS)));
                break;
            case 3:
                this.unitLabel.setText(
                        getResources().getString(R.string.MACH));
                this.speedTextLarge.setText("88.8");

                this.bestValue = 0f;
                this.label3.setText(
                        String.format(
                                getResources().getString(R.string.MAX_SPEED),
                                getResources().getString(R.string.MACH)));
                this.valueText1.setText(
                        String.format(
                                getResources().getString(R.string.AVG_SPEED),
                                getResources().getString(R.string.MACH)));
                this.valueText3.setText(
                        String.format(
                                getResources().getString(R.string.DISTANCE_TRAVELLED),
                                getResources().getString(2131886316)));
                break;
            case 4:
                this.unitLabel.setText(
                        getResources().getString(R.string.KNOTS));
                this.speedTextLarge.setText("88:88");

                // Units 4 and 5 use a clock-style placeholder and a bestValue of 99 instead of 0.
                this.bestValue = 99f;
                this.label3.setText(
                        String.format(
                                getResources().getString(R.string.MAX_SPEED),
                                getResources().getString(R.string.KNOTS)));
                this.valueText1.setText(
                        String.format(
                                getResources().getString(R.string.AVG_SPEED),
                                getResources().getString(R.string.KNOTS)));
                this.valueText3.setText(
                        String.format(
                                getResources().getString(R.string.DISTANCE_TRAVELLED),
                                getResources().getString(R.string.KILOMETERS)));
                break;
            case 5:
                this.unitLabel.setText(
                        getResources().getString(R.string.RPM));
                this.speedTextLarge.setText("88:88");

                this.bestValue = 99f;
                this.label3.setText(
                        String.format(
                                getResources().getString(R.string.MAX_SPEED),
                                getResources().getString(R.string.RPM)));
                this.valueText1.setText(
                        String.format(
                                getResources().getString(R.string.AVG_SPEED),
                                getResources().getString(R.string.RPM)));
                this.valueText3.setText(
                        String.format(
                                getResources().getString(R.string.DISTANCE_TRAVELLED),
                                getResources().getString(2131886316)));
                break;


        }



        // define sensor listening
        this.sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {

                if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                    SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                    // getOrientation gives radians from -pi to pi. After conversion, -1.571 rad is
                    // -90 degrees; adding 360 gives 270 and the modulo keeps it at 270, while 0.5
                    // rad becomes 28.6, then 388 after the int cast, then 28.
                    azimuth = (int) (Math.toDegrees(SensorManager.getOrientation(rotationMatrix, orientationAngles)[0]) + 360) % 360;
                }

                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    // Only the matching array is updated, so the fused heading below combines each
                    // sensor's latest reading.
                    System.arraycopy(event.values, 0, accelerometerValues, 0, event.values.length);
                    hasAccelerometer = true;
                } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    System.arraycopy(event.values, 0, magnetometerValues, 0, event.values.length);
                    hasMagnetometer = true;
                }

                if (hasAccelerometer && hasMagnetometer) {
                    // The inclination matrix is not needed, so null is passed; the result
                    // overwrites the matrix the rotation vector path also uses.
                    SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues);
                    SensorManager.getOrientation(rotationMatrix, orientationAngles);
                    azimuth = (int) (Math.toDegrees(SensorManager.getOrientation(rotationMatrix, orientationAngles)[0]) + 360) % 360;
                }
                // azimuth already holds a whole number here, so rounding leaves it unchanged.
                azimuth = Math.round(azimuth);
                // The image turns against the heading: a heading of 90 degrees rotates it by -90.
                compassImage.setRotation(-azimuth);

            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        // end sensors listening

        //controllo dei valori dei sensori
        if (this.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) == null) {
            if ((this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) && (this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null)) {
                this.accelerometerSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                this.magnetometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                // SENSOR_DELAY_NORMAL is the platform's slowest standard rate, enough for a
                // compass that updates its image on each event.
                this.rotationRegistered = this.sensorManager.registerListener(this.sensorListener, this.accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
                this.magnetometerRegistered = this.sensorManager.registerListener(this.sensorListener, this.magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
                PrefsBooleanWriter.putBoolean(prefs, "compassOK", true);
            } else { //no sensors found
                PrefsBooleanWriter.putBoolean(prefs, "compassOK", false);
            }
        } else {  //ROTATION
            this.rotationSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            this.rotationRegistered = this.sensorManager.registerListener(this.sensorListener, this.rotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
            PrefsBooleanWriter.putBoolean(prefs, "compassOK", true);
        }

        // Without the permission no location objects are created. updatesClient then stays as
        // before, and no polling thread starts.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Se i permessi sono stati concessi, richiedere gli aggiornamenti della posizione

            this.locationRequest = new LocationRequest();
            // Both the normal and the fastest interval are one second, the same period the polling
            // thread sleeps.
            this.locationRequest.setFastestInterval(1000);
            this.locationRequest.setInterval(1000);
            this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // The polling thread moves to the new callback, so the previous one's updates end here.
            if (this.locationClient != null) {
                this.locationClient.removeLocationUpdates(this.locationCallback);
            }
            this.locationCallback = new LoggingLocationCallback();
            this.locationClient = LocationServices.getFusedLocationProviderClient(this);


            // A second client with its own callback, so onPause can remove these updates without
            // touching the polling thread's.
            this.updatesClient = LocationServices.getFusedLocationProviderClient(this);
            this.mLocationCallback = new LocationUpdateCallback();
            try {
                // A null looper delivers these callbacks on the main thread, since onResume runs
                // there.
                updatesClient.requestLocationUpdates(this.locationRequest, mLocationCallback, null);
            } catch (SecurityException e) {
                System.out.println("SecurityException - " + e);
            }
            // A thread is started only when there is none or the previous one has ended. A thread
            // that is still running keeps going and picks up the new fields.
            if (this.locationThread == null) {
                LocationPollingTask task = new LocationPollingTask();
                this.locationThread = new Thread(task);
                this.locationThread.start();
            } else {
                if (!this.locationThread.isAlive()) {
                    LocationPollingTask task = new LocationPollingTask();
                    this.locationThread = new Thread(task);
                    this.locationThread.start();
                }
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        // report the main screen to the premium helper
        com.zipoapps.premiumhelper.e_2.a_2.a().j.q("main_screen", new Bundle[0]);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Interrupting ends the polling loop at its next check, which then removes the thread's
        // updates. The ended thread stays in the field, so the next onResume sees it as not alive
        // and starts a new one.
        if (this.locationThread != null) {
            this.locationThread.interrupt();
        }
    }


}
