/*
 * Drives the app's activities under Robolectric with a paused main looper. The helpers seed the
 * default preferences, grant location, launch the main screen and advance the looper so posted
 * work and dialog clicks take effect. fix stores a previous point and hands SpeedCallback a GPS
 * location placed to give the wanted speed. holdTasks queues every AsyncTask until runHeldTasks
 * runs them, so a test can check the screen before and after the lookups.
 */
package com.pelteria.app.digispeedometer

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.SharedPreferences
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import speedometer.callback.SpeedCallback
import java.time.Duration

/** The app's preferences, as the activities read them. */
fun prefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

/**
 * Grants the permission on the shadow application, so the app's permission checks pass without a
 * prompt.
 */
fun grantLocation() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

/**
 * Starts the main screen as the launcher does. The elevation lookup is pointed at a closed
 * loopback port unless a test sets a server.
 */
fun launchMain(setup: SharedPreferences.Editor.() -> Unit = {}): ActivityController<MainActivity> {
    // The test's edits run after the defaults, so they can override both keys; commit writes
    // before the activity reads them.
    prefs().edit().putBoolean("firstrun", false).putString("elevationServer", "http://127.0.0.1:1").apply { setup() }.commit()
    val app = RuntimeEnvironment.getApplication()
    // setup() takes the activity through create, start, post-create, resume and visible.
    return Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
}

/**
 * Runs main-looper tasks due within millis on the paused clock; with 0, only those already due
 * run.
 */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Waits for a background task (up to five seconds) until the condition holds. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    // The condition is checked before any wait, so one that holds returns at once; after five
    // seconds the loop just ends, so the caller must assert the condition itself.
    while (!condition() && System.currentTimeMillis() < end) {
        Thread.sleep(20)
        // Each idle runs whatever the background task has posted to the main looper so far.
        idle()
    }
}

/**
 * Metres; fix uses it to turn a distance along a meridian into an angle.
 */
const val EARTH_RADIUS = 6371000.0

/**
 * A fix that moved north at [speed] m/s for the 100 s since the point stored as the previous one,
 * as the polling task hands it to SpeedCallback (index 3 for the main screen, 2 for the widget).
 */
fun fix(target: Any, speed: Double, accuracy: Float = 5f, index: Int = 3) {
    // Index 2 uses the Floating keys; any other index uses the plain ones.
    val suffix = if (index == 2) "Floating" else ""
    // The stored point is in radians, the same ones the location below starts from; 0.8046875 is
    // exact in a float, so the stored value matches the double used there.
    prefs().edit().putFloat("lastLatitude$suffix", 0.8046875f).putFloat("lastLongitude$suffix", 0.1328125f)
        .putLong("lastTime$suffix", System.currentTimeMillis() - 100_000).commit()
    val location = Location(LocationManager.GPS_PROVIDER).apply {
        // For speed 10, 10 × 100 = 1000 m, and 1000 / 6371000 ≈ 0.000157 rad is added to the
        // latitude; 1000 m over the stored 100 s is 10 m/s.
        latitude = Math.toDegrees(0.8046875 + speed * 100 / EARTH_RADIUS)
        longitude = Math.toDegrees(0.1328125)
        this.accuracy = accuracy
    }
    // Called directly on the test thread, with no Task or looper in between.
    SpeedCallback(target, index).onSuccess(location)
}

/** The views of [type] under this one, depth first. */
fun <T : View> View.all(type: Class<T>): List<T> = when {
    // A matching view is returned alone and its children are not searched.
    type.isInstance(this) -> listOf(type.cast(this)!!)
    // flatMap keeps the children's order, which gives the depth-first result.
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).all(type) }
    else -> emptyList()
}

/** Clicks the dialog's positive button; the dialog hands the click on through its handler. */
fun Dialog.ok() {
    view<View>(android.R.id.button1).performClick()
    // Without this, the message the click posted stays queued and the listener has not run when ok
    // returns.
    idle()
}

fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

/**
 * A missing id fails here with a NullPointerException rather than at a later use.
 */
fun <T : View> Activity.view(id: Int): T = findViewById(id)!!

fun <T : View> Dialog.view(id: Int): T = findViewById(id)!!

/**
 * Shared by every test in the process; holdTasks empties it.
 */
private val heldTasks = mutableListOf<Runnable>()

/** Holds the app's AsyncTasks (address and elevation lookups) until [runHeldTasks]. */
fun holdTasks() {
    heldTasks.clear()
    // From here on, each executed task is only queued, not run.
    ShadowPausedAsyncTask.overrideExecutor { heldTasks.add(it) }
}

fun runHeldTasks() {
    // Taking from the front runs tasks in the order they were queued, and a task queued by a
    // running one is also run before the loop ends.
    while (heldTasks.isNotEmpty()) heldTasks.removeAt(0).run()
    // Delivers the results the tasks posted to the main looper.
    idle()
}
