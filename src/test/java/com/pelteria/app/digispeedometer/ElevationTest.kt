/*
 * Runs the main screen under Robolectric against an elevation server process started for each
 * test; its address reaches the app through the "elevationServer" preference. Between holdTasks
 * and runHeldTasks each test checks the screen before the lookup result arrives, then checks it
 * again afterwards. The first test traces a lookup, its storage as whole metres under "elevation",
 * and its display in metres and then feet; the second shows that a failed lookup clears the stored
 * value.
 */
package com.pelteria.app.digispeedometer

import android.location.Location
import android.location.LocationManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import speedometer.callback.SpeedCallback

/** Height above sea level against the stand-in elevation server (stubs/elevation) on loopback. */
@RunWith(RobolectricTestRunner::class)
class ElevationTest {

    private lateinit var server: Process
    private lateinit var address: String
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun startServer() {
        server = ProcessBuilder("python3", "stubs/elevation/server.py", "0").start()
        // The server's first line of output is taken as its address; readLine blocks until the
        // process prints it.
        address = server.inputStream.bufferedReader().readLine()
    }

    @After
    fun stop() {
        controller?.pause()?.stop()?.destroy()
        // This runs even when a test fails, so no server process outlives its test.
        server.destroy()
    }

    @Test
    fun heightAboveSeaLevelEveryThirtyFixes() {
        controller = launchMain { putInt("unit", 0); putString("elevationServer", address) }
        val activity = controller!!.get()
        holdTasks()
        repeat(6) { fix(activity, 10.0) }
        // After six fixes the lookup is still held, so the not-available text shows.
        assertEquals(activity.getString(R.string.slm_not_available), activity.elevationText.text.toString())
        runHeldTasks()
        // the grid around the fix (46.114 N, 7.610 E) gives 983.4 m
        assertEquals(983L, prefs().getLong("elevation", 0))
        repeat(30) { fix(activity, 10.0) }
        // Thirty more fixes bring the display's next refresh, which shows the stored value.
        assertEquals("983 m above sea level", activity.elevationText.text.toString())
        prefs().edit().putInt("unit", 1).commit()
        repeat(30) { fix(activity, 10.0) }
        // 983 m is about 3225 ft, so unit 1 shows the same height in feet.
        assertEquals("3225 ft above sea level", activity.elevationText.text.toString())
    }

    @Test
    fun failedLookupShowsNotAvailable() {
        controller = launchMain { putString("elevationServer", address); putLong("elevation", 500) }
        val activity = controller!!.get()
        holdTasks()
        activity.statusIndex = 5
        // outside the server's grid: it answers with an error status
        SpeedCallback(activity, 3).onSuccess(Location(LocationManager.GPS_PROVIDER).apply { latitude = 10.0; longitude = 10.0 })
        assertEquals("500 m above sea level", activity.elevationText.text.toString())
        runHeldTasks()
        // The -1 default proves the key was written: the failed lookup replaced the stored 500
        // with 0.
        assertEquals(0L, prefs().getLong("elevation", -1))
        // 35 is 30 past 5, matching the thirty-fix refresh interval seen in the first test, so
        // this fix refreshes the text.
        activity.statusIndex = 35
        fix(activity, 10.0)
        assertEquals(activity.getString(R.string.slm_not_available), activity.elevationText.text.toString())
    }
}
