/*
 * Launches MainActivity under Robolectric with preferences written beforehand, then feeds it
 * location fixes and sensor events. It checks the views, saved preferences and started intents
 * that follow. fix(activity, speed, accuracy) takes speeds in m/s, so 10.0 reads as 36 km/h.
 * Several tests send a run of good fixes first, because no speed is shown until enough of them
 * have arrived. launch() keeps each controller so that stop() can take every activity through
 * pause, stop and destroy after the test.
 */
package com.pelteria.app.digispeedometer

import android.Manifest
import android.compat.Compatibility
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Address
import android.location.GnssStatus
import android.location.GpsStatus
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.zipoapps.premiumhelper.d_2
import core.GpsStatusListener
import core.SpeedometerSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private val controllers = mutableListOf<ActivityController<MainActivity>>()

    /**
     * Each controller is recorded here. Tests that need the controller itself call launchMain
     * directly and tear it down on their own.
     */
    private fun launch(setup: android.content.SharedPreferences.Editor.() -> Unit = {}): MainActivity =
        launchMain(setup).also { controllers.add(it) }.get()

    @After
    fun stop() {
        // Teardown matters: as leavingTheScreenEndsItsLocationUpdates shows, location updates end
        // only once an activity is paused and stopped.
        controllers.forEach { it.pause().stop().destroy() }
        // The purchased value set in backLeavesAndTheBannerShowsUnlessPaid outlives the activity,
        // so it is put back after every test.
        d_2.setPurchased(false)
    }

    @Test
    fun opensTheScreenItsSettingsDescribe() {
        val activity = launch {
            putInt("orPref", 1); putBoolean("showTachy", false); putInt("unit", 3); putInt("color", 3)
            putInt("colorBack", 2); putString("manualColorBack", "00FF00"); putBoolean("hud", true)
        }
        // orPref 1 asks for landscape, showTachy false hides the dial, unit 3 is ft/s and color 3
        // is red. colorBack 2 reads manualColorBack, here written without a leading #.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        assertEquals(View.GONE, activity.dialImage.visibility)
        assertEquals("ft/s", activity.unitLabel.text.toString())
        // Before any fix, the large text shows a placeholder in the unit's format: one decimal for
        // ft/s, and minutes and seconds for pace in the next test.
        assertEquals("88.8", activity.speedTextLarge.text.toString())
        assertEquals(Color.RED, activity.unitLabel.currentTextColor)
        assertEquals(Color.GREEN, (activity.rootLayout.background as ColorDrawable).color)
        // With hud on, the whole layout is flipped vertically so it reads correctly in a
        // reflection.
        assertEquals(-1f, activity.rootLayout.scaleY)
    }

    @Test
    fun needleModeSweepsForwardThenBack() {
        val activity = launch { putInt("unit", 4) }
        assertEquals(View.VISIBLE, activity.dialImage.visibility)
        assertEquals("88:88", activity.speedTextLarge.text.toString())
        // The needle first runs the forward sweep; after 2000 ms the back sweep has replaced it.
        assertSame(activity.needleSwingForward, activity.needleImage.animation)
        idle(2000)
        assertSame(activity.needleSwingBack, activity.needleImage.animation)
    }

    @Test
    fun firstRunPicksTheUnitByCountry() {
        // On a first run the region picks the unit. The United Kingdom gives 1 (mph), overriding
        // the stored 5, and Italy gives 0 (km/h). firstrun is then cleared so the choice is made
        // once.
        RuntimeEnvironment.setQualifiers("en-rGB")
        launch { putBoolean("firstrun", true); putInt("unit", 5) }
        assertEquals(1, prefs().getInt("unit", -1))
        RuntimeEnvironment.setQualifiers("it-rIT")
        launch { putBoolean("firstrun", true) }
        assertEquals(0, prefs().getInt("unit", -1))
        assertFalse(prefs().getBoolean("firstrun", true))
    }

    @Test
    fun backgroundFollowsTheChoice() {
        // The custom colour is stored with alpha 0x80 but drawn fully opaque, so only its red,
        // green and blue are used.
        assertEquals(0xFF3366CC.toInt(), (launch { putInt("colorBack", 1); putInt("customColorBack", 0x803366CC.toInt()) }
            .rootLayout.background as ColorDrawable).color)
        // A manual colour written with a leading # is read as well as one without.
        assertEquals(Color.BLUE, (launch { putInt("colorBack", 2); putString("manualColorBack", "#0000FF") }
            .rootLayout.background as ColorDrawable).color)
        val image = File.createTempFile("back", ".png")
        // A real 40 by 30 PNG is written to disk, since colorBack 3 loads the image from the
        // stored path.
        FileOutputStream(image).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val activity = launch {
            putInt("colorBack", 3); putString("backGalleryPortrait", image.path)
            putInt("galleryPortraitAlpha", 30); putBoolean("galleryPortraitMaxSize", false)
        }
        assertNotNull(activity.backgroundImage.drawable)
        // galleryPortraitAlpha is a percentage, so 30 gives an alpha of 0.3. With
        // galleryPortraitMaxSize false, the image is fitted inside the view.
        assertEquals(0.3f, activity.backgroundImage.alpha, 0.001f)
        assertEquals(ImageView.ScaleType.FIT_CENTER, activity.backgroundImage.scaleType)
    }

    @Test
    fun settingsMapping() {
        val activity = launch()
        // Each call clears every preference, applies the setup, commits and builds
        // SpeedometerSettings over the result, so every case starts from defaults.
        fun settings(setup: android.content.SharedPreferences.Editor.() -> Unit) =
            SpeedometerSettings(activity, prefs().edit().clear().apply(setup).let { it.commit(); prefs() })
        // With nothing stored, the theme colour is white. color 0 maps to a platform green, and
        // color 7 takes customColor as stored.
        assertEquals(Color.WHITE, settings {}.themeColor)
        assertEquals(activity.getColor(android.R.color.holo_green_light), settings { putInt("color", 0) }.themeColor)
        assertEquals(0x123456, settings { putInt("color", 7); putInt("customColor", 0x123456) }.themeColor)
        assertTrue(settings {}.portraitOn)
        assertFalse(settings { putInt("orPref", 1) }.portraitOn)
        // Turning the address off turns location off, unless the satellite count is shown.
        assertFalse(settings { putBoolean("showAddress", false) }.locationOn)
        assertTrue(settings { putBoolean("showAddress", false); putBoolean("showSatelliteNumber", true) }.locationOn)
        with(settings { putBoolean("showTachy", false); putBoolean("compassOK", false); putInt("unit", 5) }) {
            // These flags default to on when their keys are absent.
            assertFalse(tachyOn); assertFalse(compassAvailable); assertEquals(5, unit); assertTrue(labelsOn && headingOn && slmOn)
        }
    }

    @Test
    fun liveSpeedFromTheLocationPolling() {
        grantLocation()
        val activity = launch { putInt("unit", 0) }
        // An 80 m accuracy fix counts as a poor signal: the warning appears and statusIndex stays
        // 0. A 30 m fix then switches the accuracy icon.
        shadowOf(activity.locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 45.0; longitude = 9.0; accuracy = 80f
        })
        waitFor { activity.warningText.text.isNotEmpty() }
        assertEquals(activity.getString(R.string.poor_gps_signal), activity.warningText.text.toString())
        assertEquals(0, activity.statusIndex)
        fix(activity, 10.0, accuracy = 30f)
        assertEquals(R.drawable.setting2, shadowOf(activity.accuracyIcon.drawable).createdFromResId)
    }

    @Test
    fun leavingTheScreenEndsItsLocationUpdates() {
        grantLocation()
        val controller = launchMain()
        val activity = controller.get()
        fun updates() = shadowOf(activity.locationManager).locationUpdateListeners.size
        // While resumed, the activity holds two location listeners. Pausing removes one, and only
        // stopping removes the other.
        waitFor { updates() == 2 }
        assertEquals(2, updates())
        controller.pause()
        assertEquals(1, updates())
        controller.resume()
        waitFor { updates() == 2 }
        controller.pause().stop()
        // Joining the location thread makes sure its removal has happened before the count is
        // read.
        activity.locationThread.join(5000)
        assertEquals(0, updates())
        controller.destroy()
    }

    @Test
    fun sixthGoodFixShowsTheSpeed() {
        val activity = launch { putInt("unit", 0) }
        // Five good fixes and one with 60 m accuracy still show no speed, so that fix was not
        // counted. The next good fix, the sixth, shows 10 m/s as 36 km/h.
        repeat(5) { fix(activity, 10.0) }
        fix(activity, 10.0, accuracy = 60f)
        assertEquals("", activity.speedTextMain.text.toString())
        fix(activity, 10.0)
        assertEquals("36", activity.speedTextMain.text.toString())
        assertEquals(View.VISIBLE, activity.unitLabel.visibility)
    }

    @Test
    fun unitConversionsAndOverRange() {
        val activity = launch()
        // These warm-up fixes let the speed text fill in for the cases below.
        repeat(5) { fix(activity, 10.0) }
        fun shows(unit: Int, metres: Double, text: String, label: String, over: Boolean = false) {
            prefs().edit().putInt("unit", unit).commit()
            // Each case changes the unit and sends three fixes at one speed before reading the
            // text.
            repeat(3) { fix(activity, metres) }
            assertEquals(text, activity.speedTextMain.text.toString())
            assertEquals(label, activity.unitLabel.text.toString())
            assertEquals(if (over) View.VISIBLE else View.INVISIBLE, activity.warningText.visibility)
        }
        // Worked: 10 m/s is 36 km/h, 22.37 mph shown as 22, 10.0 m/s and 32.8 ft/s. 2.7 m/s covers
        // a km in 370 s, shown as 6:10, and 8.0 m/s covers a mile in 201 s, shown as 3:21.
        shows(0, 10.0, "36", "km/h")
        shows(1, 10.0, "22", "mph")
        shows(2, 10.0, "10.0", "m/s")
        shows(3, 10.0, "32.8", "ft/s")
        shows(4, 2.7, "6:10", "min/km")
        shows(5, 8.0, "3:21", "min/mi")
        // 300 m/s is 1080 km/h and 40 m/s is 131.2 ft/s. Both are beyond the display, which then
        // shows zero and raises the warning. A standstill pace reads --:-- without a warning.
        shows(0, 300.0, "0", "km/h", over = true)
        shows(3, 40.0, "0.0", "ft/s", over = true)
        shows(4, 0.0, "--:--", "min/km")
    }

    @Test
    fun resetStartsTheTripSummary() {
        val activity = launch { putInt("unit", 0) }
        // The summary labels stay empty until the toggle button starts a trip.
        repeat(8) { fix(activity, 10.0) }
        assertEquals("", activity.label1.text.toString())
        activity.toggleButton.performClick()
        repeat(3) { fix(activity, 10.0) }
        repeat(3) { fix(activity, 20.0) }
        // label1 holds the highest speed since the click: 20 m/s is 72 km/h.
        assertEquals("72", activity.label1.text.toString())
        assertEquals("48", activity.label2.text.toString())
        assertEquals("9.0", activity.valueText2.text.toString())
        // the trip's clock started at the click, seconds ago
        assertTrue(activity.valueText4.text.startsWith("00:0"))
        assertEquals("Time (min:s)", activity.valueText5.text.toString())
    }

    @Test
    fun paceSummaryKeepsTheFastestPace() {
        val activity = launch { putInt("unit", 4) }
        activity.toggleButton.performClick()
        repeat(6) { fix(activity, 2.5) }
        repeat(3) { fix(activity, 5.0) }
        // The summary keeps the fastest pace: 5.0 m/s covers a km in 200 s, shown as 3:20, ahead
        // of 6:40 at 2.5 m/s.
        assertEquals("3:20", activity.label1.text.toString())
    }

    @Test
    fun elapsedTimeTakesHoursPastSixtyMinutes() {
        val activity = launch { putInt("unit", 0) }
        activity.toggleButton.performClick()
        repeat(5) { fix(activity, 10.0) }
        // startTime is moved back directly. 3659 s is 60 min 59 s and still shows as min:s, 60:59.
        // 3725 s is 1 h 2 min 5 s, shown as 1:02:05 with the label switched to h:min:s.
        activity.startTime = System.currentTimeMillis() - 3659_000
        fix(activity, 10.0)
        assertEquals("60:59", activity.valueText4.text.toString())
        activity.startTime = System.currentTimeMillis() - 3725_000
        fix(activity, 10.0)
        assertEquals("1:02:05", activity.valueText4.text.toString())
        assertEquals("Time (h:min:s)", activity.valueText5.text.toString())
    }

    @Test
    fun bannerShowsTheStreetAddress() {
        // An empty lastAddress means no address is known yet.
        val activity = launch { putString("lastAddress", "") }
        shadowOf(activity.geocoder).setFromLocation(listOf(Address(Locale.US).apply { setAddressLine(0, "1 Main Street") }))
        // With tasks held, the fix shows the waiting text. After runHeldTasks, the address has
        // been saved to lastAddress and the next fix shows it.
        holdTasks()
        fix(activity, 10.0)
        assertEquals(activity.getString(R.string.waiting_for_address), activity.addressText.text.toString())
        runHeldTasks()
        assertEquals("1 Main Street", prefs().getString("lastAddress", ""))
        fix(activity, 10.0)
        assertEquals("1 Main Street", activity.addressText.text.toString())
    }

    @Test
    fun compassTurnsWithTheRotationSensor() {
        val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java))
        // A rotation-vector sensor alone is enough for compassOK and a visible compass.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR))
        val activity = launch()
        assertTrue(prefs().getBoolean("compassOK", false))
        assertEquals(View.VISIBLE, activity.compassImage.visibility)
        // turned 100.5 degrees clockwise about the vertical axis: heading 100 (whole degrees)
        val half = Math.toRadians(-100.5 / 2)
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
            activity.rotationSensor, floatArrayOf(0f, 0f, Math.sin(half).toFloat(), Math.cos(half).toFloat())).build())
        // The compass image turns opposite to the heading, so heading 100 gives -100.
        assertEquals(-100f, activity.compassImage.rotation)
    }

    @Test
    fun compassFallsBackToAccelerometerAndMagnetometer() {
        val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java))
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val activity = launch()
        // An accelerometer alone does not make a compass.
        assertFalse(prefs().getBoolean("compassOK", true))
        // the sensors found on one resume decide the next one
        assertEquals(View.GONE, launch().compassImage.visibility)
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
        val both = launch()
        assertTrue(prefs().getBoolean("compassOK", false))
        // gravity down, magnetic north along -x: the device faces east
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(both.accelerometerSensor, floatArrayOf(0f, 0f, 9.81f)).build())
        // Worked: with the device flat, magnetic north along -x puts east straight ahead. That is
        // heading 90, so the image turns to -90.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(both.magnetometer, floatArrayOf(-20f, 0f, -40f)).build())
        assertEquals(-90f, both.compassImage.rotation)
    }

    @Test
    fun satellitesNeedTheGpsStatusListener() {
        launch { putBoolean("showSatelliteNumber", true) }
        // Android 15, as Robolectric runs it, refuses GpsStatus listeners
        assertFalse(prefs().getBoolean("GpsStatusAvailable", true))
    }

    @Test
    fun headingTextCountsTheSatellites() {
        val activity = launch { putBoolean("showSatelliteNumber", true) }
        // Android's GpsStatus path as it runs for an app that targets 30: the blocking change
        // is off and the platform transport hands the satellite status to the listener.
        Compatibility.setOverrides(Compatibility.ChangeConfig(emptySet(), setOf(144027538L)))
        try {
            // The platform's GpsStatus transport is built by reflection with an executor that runs
            // each callback at once on this thread. That way the status reaches the app's listener
            // before the assertion.
            val transport = Class.forName("android.location.LocationManager\$GpsStatusTransport")
                .getDeclaredConstructor(Executor::class.java, Context::class.java, GpsStatus.Listener::class.java)
                .apply { isAccessible = true }
                .newInstance(Executor { it.run() }, activity, GpsStatusListener(activity, SpeedometerSettings(activity, prefs())))
            val status = GnssStatus.Builder().apply {
                // There are three GPS satellites, and only svid 1 and 2 are marked as used in the
                // fix, so the text reads 2 of 3.
                for (svid in 1..3) addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 30f, 40f, 90f, true, true, svid < 3, false, 0f, false, 0f)
            }.build()
            transport.javaClass.getMethod("onSvStatusChanged", GnssStatus::class.java).invoke(transport, status)
        } finally {
            // The override is cleared in finally so it cannot reach later tests.
            Compatibility.clearOverrides()
        }
        assertEquals("Satellites 2/3", activity.satellitesText.text.toString())
    }

    @Test
    fun deniedPermissionExplainsAndAsksAgain() {
        val activity = launch()
        // The first launch asks for location with request code 99, and -1 in the results is a
        // denial.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(99, request.requestCode)
        activity.onRequestPermissionsResult(99, request.requestedPermissions, intArrayOf(-1))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Without a rationale to show, confirming the dialog asks for the permission again, so a
        // new request is recorded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(shadowOf(activity).lastRequestedPermission !== request)

        // Once Android reports that a rationale should be shown, confirming the dialog opens this
        // app's details page in the system settings instead.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        activity.onRequestPermissionsResult(99, request.requestedPermissions, intArrayOf(-1))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + activity.packageName, settings.dataString)
    }

    @Test
    fun menuSpinsThenOpensTheSettings() {
        val activity = launch()
        activity.menuButtonIcon.performClick()
        // The click starts a spin animation on the icon, and SettingsActivity opens only after it,
        // here within 1000 ms.
        assertNotNull(activity.menuButtonIcon.animation)
        idle(1000)
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun backLeavesAndTheBannerShowsUnlessPaid() {
        val activity = launch()
        // Back finishes the activity. The banner is shown unless the purchased value is set, in
        // which case a new launch hides it.
        assertEquals(View.VISIBLE, activity.adBanner.visibility)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        d_2.setPurchased(true)
        assertEquals(View.GONE, launch().adBanner.visibility)
    }
}
