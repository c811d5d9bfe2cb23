/*
 * Calls the click listeners and SpeedCallback directly, as the SDKs would, and checks what each
 * call changes on objects made inside the test. activity() starts a real SettingsActivity so that
 * dialogs and fragments have a fragment manager to attach to. SpeedCallback is built around one
 * object and 0 and forwards to that object, whichever of its callback methods is called.
 */
package com.pelteria.app.digispeedometer

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import app.settings.listeners.ActionClickListener
import app.settings.listeners.DismissClickListener
import com.applovin.exoplayer2.i.c_2
import com.applovin.exoplayer2.i.k_2
import com.applovin.exoplayer2.m.m_2
import com.vungle.ads.L_2
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.d_2
import com.zipoapps.premiumhelper.ui.rate.RateBarDialog
import com.zipoapps.premiumhelper.ui.rate.RateDialog
import com.zipoapps.premiumhelper.ui.settings.b_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import speedometer.callback.SpeedCallback
import upload.UploadCoordinator

/** The handlers the ad and billing SDKs call, run against their stand-ins. */
@RunWith(RobolectricTestRunner::class)
class SdkCallbacksTest {

    private fun activity(): AppCompatActivity {
        val app = RuntimeEnvironment.getApplication()
        return Robolectric.buildActivity(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java)).setup().get()
    }

    @Test
    fun rateDialogAndAdViewClicks() {
        val activity = activity()
        val helper = PremiumHelper.getInstance()
        val rateBar = RateBarDialog().apply { arguments = Bundle().apply { putBoolean("rate_source", true) } }
        rateBar.show(activity.supportFragmentManager, "rate")
        idle()
        // Listener code 2 on the rating bar counts as a positive answer. It starts one rate flow,
        // records a five-star rating, logs the positive event and dismisses the dialog.
        ActionClickListener(rateBar, 2).onClick(null)
        idle()
        assertEquals(listOf(true), helper.rateFlows)
        assertEquals("positive", helper.rateHelper.rateResult)
        assertEquals(listOf(5 to "rate"), rateBar.ratings)
        assertEquals("Rate_us_positive", helper.analytics.events.last())
        assertTrue(rateBar.isRated)
        assertFalse(rateBar.isAdded)

        val rate = RateDialog()
        rate.show(activity.supportFragmentManager, "rate")
        idle()
        // Code 3 on the plain rating dialog records a negative result and dismisses it.
        DismissClickListener(rate, 3).onClick(null)
        idle()
        assertEquals("negative", helper.rateHelper.rateResult)
        assertFalse(rate.isAdded)

        val ad = L_2(activity)
        // With code 1, the listener forwards one click to the object it was built with.
        DismissClickListener(ad, 1).onClick(ad)
        assertEquals(1, ad.clicks)
        assertFalse(d_2.b())
    }

    @Test
    fun speedCallbackServesTheOtherCallbacks() {
        var runs = 0
        val result = SpeedCallback({ runs++ }, 0)
        // onActivityResult runs the wrapped block only for 1347566; 7 and null are ignored.
        result.onActivityResult(7)
        result.onActivityResult(null)
        assertEquals(0, runs)
        result.onActivityResult(1347566)
        assertEquals(1, runs)

        val coordinator = UploadCoordinator(UploadCoordinator.MetricsStore().apply { counters["uploads"] = 3 })
        // execute() returns null after clearing the coordinator's counters.
        assertNull(SpeedCallback(coordinator, 0).execute())
        assertTrue(coordinator.metricsStore.counters.isEmpty())

        val names = mutableListOf("a")
        assertSame(names, SpeedCallback(names, 0).getList())

        val activity = activity()
        val fragment = b_2()
        activity.supportFragmentManager.beginTransaction().add(fragment, "settings").commitNow()
        // The preference click is reported as handled at once, while the fragment's action runs
        // only after the looper idles.
        assertTrue(SpeedCallback(fragment, 0).onPreferenceClick(Preference(activity)))
        idle()
        assertEquals(1, fragment.actionRuns)

        val decoder = c_2()
        val buffer = k_2()
        // The buffer release and the display change are passed on unchanged to the wrapped
        // objects.
        SpeedCallback(decoder, 0).releaseOutputBuffer(buffer)
        assertEquals(listOf(buffer), decoder.releasedBuffers)
        val helper = m_2()
        val display = activity.windowManager.defaultDisplay
        SpeedCallback(helper, 0).onDefaultDisplayChanged(display)
        assertSame(display, helper.display)
    }
}
