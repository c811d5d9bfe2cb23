/*
 * Resolves the launcher intent, checks that it targets MainActivity and sets that activity up
 * under Robolectric. It then prints every visible, non-empty text view under its resource entry
 * name and checks the unit label and the reset button's text.
 */
package com.pelteria.app.digispeedometer

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app as the launcher does and prints what its main screen shows (the README's start
 * command runs this test).
 */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launcherStartsTheMainScreen() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        val activity = controller.get()
        println("Main screen of ${app.packageName}:")
        printTexts(activity.rootLayout)
        // Robolectric's locale is en-US, so the first run picks mph.
        assertEquals("mph", activity.unitLabel.text.toString())
        assertEquals(activity.getString(R.string.RESET_SPEEDOMETER), activity.toggleButton.text.toString())
        // Takes the activity through pause, stop and destroy so it releases what it started before
        // the next test.
        controller.pause().stop().destroy()
    }

    private fun printTexts(view: View) {
        // The return comes before the child loop, so a hidden view's whole subtree is skipped.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) {
            // getResourceEntryName throws for a view without an id, so every printed text view
            // must have one.
            println("  ${view.resources.getResourceEntryName(view.id)}: ${view.text}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
