/*
 * Starts the floating widget service the way the settings screen does: it clicks the row, then
 * builds the service from the intent that click started, and drives it directly under Robolectric.
 * overlays keeps only the widget's two windows from the shadow window manager's list, so the tests
 * can check that both are added and later removed. The tests cover the live speed display and unit
 * switching, expanding and closing with location updates released, dragging by finger travel, and
 * the landscape clamp of the vertical position. Overlay permission is granted for each test and
 * revoked afterwards.
 */
package com.pelteria.app.digispeedometer

import android.content.Intent
import android.content.res.Configuration
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class FloatingWidgetTest {

    private lateinit var controller: ServiceController<FloatingWidgetService>

    /** Starts the widget as the settings screen's widget row does, with overlay permission held. */
    private fun startFromTheSettingsRow(): FloatingWidgetService {
        // Granted before the row is clicked and revoked again in stop(), so it never carries over
        // into another test.
        ShadowSettings.setCanDrawOverlays(true)
        val app = RuntimeEnvironment.getApplication()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java)).setup().get()
        settings.view<View>(R.id.text_set_tachometer_height).performClick()
        // nextStartedService is the intent the row's click sent, so the service is built from
        // exactly what the settings screen asked for.
        controller = Robolectric.buildService(FloatingWidgetService::class.java, shadowOf(settings).nextStartedService).create()
        return controller.get()
    }

    private fun overlays(service: FloatingWidgetService) = Shadow.extract<ShadowWindowManagerImpl>(service.windowManager).views
        .filter { it === service.widgetView || it === service.hiddenView }

    @After
    fun stop() {
        // Destroys the service only while its windows are still attached, because expandsAndCloses
        // has already destroyed its own.
        if (overlays(controller.get()).isNotEmpty()) controller.destroy()
        ShadowSettings.setCanDrawOverlays(false)
    }

    @Test
    fun overlayShowsLiveSpeed() {
        grantLocation()
        prefs().edit().putInt("unit", 0).commit()
        val service = startFromTheSettingsRow()
        // The widget and the extra view are both attached as soon as the service is created.
        assertEquals(2, overlays(service).size)
        assertEquals("--", service.speedTextPrimary.text.toString())
        assertEquals("speed", service.unitTextSecondary.text.toString())
        shadowOf(service.getSystemService(LocationManager::class.java)).setLastKnownLocation(
            LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 46.1; longitude = 7.6 })
        // Waits until the service has taken the seeded last-known fix, which it also saves as the
        // floating latitude checked next.
        waitFor { service.fixCount > 0 }
        assertTrue(prefs().getFloat("lastLatitudeFloating", 0f) != 0f)
        // With the count back at zero, five fixes at index 2 still show placeholders and the sixth
        // shows the speed.
        service.fixCount = 0
        repeat(5) { fix(service, 10.0, index = 2) }
        assertEquals("--", service.speedTextPrimary.text.toString())
        fix(service, 10.0, index = 2)
        // 10 m/s is 36 km/h.
        assertEquals("36", service.speedTextPrimary.text.toString())
        assertEquals("36", service.speedTextSecondary.text.toString())
        assertEquals("km/h", service.unitTextPrimary.text.toString())
        prefs().edit().putInt("unit", 5).commit()
        // 8 m/s is 201.2 s per mile, which shows as a pace of 3:21 under unit 5.
        repeat(3) { fix(service, 8.0, index = 2) }
        assertEquals("3:21", service.speedTextSecondary.text.toString())
        assertEquals("min/mi", service.unitTextSecondary.text.toString())
    }

    @Test
    fun expandsAndCloses() {
        grantLocation()
        val service = startFromTheSettingsRow()
        assertEquals(View.GONE, service.expandedView.visibility)
        service.widgetView.findViewById<View>(R.id.collapsed_iv)!!.performClick()
        assertEquals(View.VISIBLE, service.expandedView.visibility)
        assertEquals(View.GONE, service.collapsedView.visibility)
        service.widgetView.findViewById<View>(R.id.close_btn)!!.performClick()
        // The shadow only records stopSelf, so the test destroys the service itself before
        // checking that the windows are gone.
        assertTrue(shadowOf(service).isStoppedBySelf)
        controller.destroy()
        assertEquals(0, overlays(service).size)
        // The location thread is joined so that listener removal has finished before the count is
        // checked.
        service.locationThread.join(5000)
        assertEquals(0, shadowOf(service.getSystemService(LocationManager::class.java)).locationUpdateListeners.size)
    }

    @Test
    fun draggingMovesTheWidgetByTheFingersTravel() {
        val service = startFromTheSettingsRow()
        val handle = service.widgetView.findViewById<View>(R.id.expanded_iv)!!
        fun touch(action: Int, x: Float, y: Float) = handle.dispatchTouchEvent(
            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, 100f, 200f)
        touch(MotionEvent.ACTION_MOVE, 130f, 260f)
        assertEquals(View.VISIBLE, service.hiddenView.visibility)
        // Measured from the down point, not from the previous move. The assertions imply a start
        // at x 0, y 100: x = 0 + 90 - 100 = -10 and y = 100 + 150 - 200 = 50.
        touch(MotionEvent.ACTION_MOVE, 90f, 150f)
        val params = service.widgetView.layoutParams as WindowManager.LayoutParams
        assertEquals(-10, params.x)
        assertEquals(50, params.y)
        touch(MotionEvent.ACTION_UP, 90f, 150f)
        assertEquals(View.GONE, service.hiddenView.visibility)
    }

    @Test
    fun landscapeTurnKeepsTheWidgetOnScreen() {
        val service = startFromTheSettingsRow()
        val params = service.widgetView.layoutParams as WindowManager.LayoutParams
        // A y far below the screen: a portrait turn leaves it as it is, and a landscape turn pulls
        // it back.
        params.y = 5000
        val turned = Configuration(service.resources.configuration)
        turned.orientation = Configuration.ORIENTATION_PORTRAIT
        service.onConfigurationChanged(turned)
        assertEquals(5000, params.y)
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE
        service.onConfigurationChanged(turned)
        // The clamp leaves the widget's bottom defaultSizePx above the bottom of the screen.
        assertEquals(service.screenSize.y - service.widgetView.height - service.defaultSizePx, params.y)
    }
}
