/*
 * Opens SettingsActivity over preferences written just before, clicks its rows and the controls of
 * the dialogs they open, then checks the stored preferences, summary texts and started intents.
 * settings() commits the setup before the activity is built, so the screen reads it on creation.
 * latestDialog() reaches the dialog a click opened. Gallery picks, overlay permission and the
 * main-screen restart are driven through the activity's own callbacks. Overlay permission is
 * Robolectric state shared across tests, so reset() turns it off after each one.
 */
package com.pelteria.app.digispeedometer

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zipoapps.premiumhelper.PremiumHelper
import config.PremiumPromptKeys
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    private fun settings(setup: android.content.SharedPreferences.Editor.() -> Unit = {}): SettingsActivity {
        prefs().edit().apply(setup).commit()
        val app = RuntimeEnvironment.getApplication()
        return Robolectric.buildActivity(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java)).setup().get()
    }

    private fun SettingsActivity.text(id: Int) = view<TextView>(id).text.toString()

    @After
    fun reset() = ShadowSettings.setCanDrawOverlays(false)

    @Test
    fun textColourDialogAndPicker() {
        val activity = settings()
        assertEquals("White", activity.colorValue.text.toString())
        activity.view<View>(R.id.header_view_color_ll).performClick()
        val dialog = latestDialog()
        dialog.view<RadioButton>(R.id.red).performClick()
        // Each radio button stores its colour code at once and updates the summary, with no
        // separate confirm.
        assertEquals(3, prefs().getInt("color", -1))
        assertEquals("Red", activity.colorValue.text.toString())
        dialog.view<RadioButton>(R.id.choose_color).performClick()
        val picker = latestDialog()
        // The first three seek bars in view order receive 0x12, 0x34 and 0x56. Confirming stores
        // them as one opaque colour, 0xFF123456.
        picker.window!!.decorView.all(SeekBar::class.java).zip(listOf(0x12, 0x34, 0x56)).forEach { (bar, v) -> bar.progress = v }
        picker.ok()
        assertEquals(0xFF123456.toInt(), prefs().getInt("customColor", 0))
        assertEquals("Custom colour", activity.colorValue.text.toString())
        // The action button closes the colour dialog.
        dialog.view<TextView>(R.id.actionButton).performClick()
        assertFalse(dialog.isShowing)
    }

    /**
     * The background chooser's items are 0 black, 1 colour picker, 2 hex entry and 3 gallery
     * images.
     */
    private fun chooseBackground(activity: SettingsActivity, which: Int) {
        activity.view<View>(R.id.header_view_color_back_ll).performClick()
        val chooser = latestDialog() as AlertDialog
        chooser.listView.performItemClick(null, which, which.toLong())
        idle()
    }

    @Test
    fun backgroundChooserBranches() {
        val activity = settings { putInt("colorBack", 2) }
        assertEquals("Hex colour", activity.colorBackValue.text.toString())
        chooseBackground(activity, 0)
        assertEquals(0, prefs().getInt("colorBack", -1))
        assertEquals("Black", activity.colorBackValue.text.toString())

        chooseBackground(activity, 1)
        assertEquals(1, prefs().getInt("colorBack", -1))
        latestDialog().ok()
        // Confirming the picker untouched stores opaque black.
        assertEquals(0xFF000000.toInt(), prefs().getInt("customColorBack", 0))

        chooseBackground(activity, 2)
        val hex = latestDialog()
        val input = hex.view<EditText>(0x7f0a0123)
        val ok = hex.view<Button>(0x7f0a0294)
        // OK is enabled only for exactly six hex digits; five and seven digits both leave it
        // disabled.
        input.setText("12ab3")
        assertFalse(ok.isEnabled)
        input.setText("12ab3c7")
        assertFalse(ok.isEnabled)
        input.setText("12ab3c")
        assertTrue(ok.isEnabled)
        ok.performClick()
        assertEquals(2, prefs().getInt("colorBack", -1))
        // The hex value is stored as typed, without a leading #, a form the main screen accepts.
        assertEquals("12ab3c", prefs().getString("manualColorBack", ""))
        assertFalse(hex.isShowing)

        chooseBackground(activity, 3)
        // With no stored preference, the landscape fit box starts checked.
        assertTrue(latestDialog().view<CheckBox>(R.id.gallery_land_max_size).isChecked)
    }

    @Test
    fun galleryDialogStoresItsChoices() {
        val activity = settings { putString("backGalleryLand", "/pictures/old.jpg") }
        chooseBackground(activity, 3)
        val gallery = latestDialog()
        // The summary names only the file, not the full stored path.
        assertEquals("Current: old.jpg", activity.galleryLandValue.text.toString())
        val alpha = gallery.view<SeekBar>(R.id.gallery_portrait_alpha_change)
        alpha.progress = 0
        // Setting progress does not call onStopTrackingTouch, so the test calls it. A progress of
        // 0 is stored as 1, giving Opacity 1%.
        shadowOf(alpha).onSeekBarChangeListener.onStopTrackingTouch(alpha)
        assertEquals(1, prefs().getInt("galleryPortraitAlpha", -1))
        assertEquals("Opacity 1%", gallery.view<TextView>(R.id.gallery_portrait_alpha_text).text.toString())
        // Both fit boxes default to true, so one click stores false.
        gallery.view<CheckBox>(R.id.gallery_portrait_max_size).performClick()
        assertFalse(prefs().getBoolean("galleryPortraitMaxSize", true))
        gallery.view<CheckBox>(R.id.gallery_land_max_size).performClick()
        assertFalse(prefs().getBoolean("galleryLandMaxSize", true))

        // each pick button asks for the storage permission, then opens the picker for its image
        gallery.view<Button>(R.id.delete_gallery_land).performClick()
        // The landscape button first requests the storage permission with code 1258. Granting it
        // starts the picker with code 1259.
        assertEquals(1258, shadowOf(activity).lastRequestedPermission.requestCode)
        activity.onRequestPermissionsResult(1258, arrayOf(Manifest.permission.READ_MEDIA_IMAGES), intArrayOf(0))
        assertEquals(1259, shadowOf(activity).nextStartedActivityForResult.requestCode)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // With the permission already held, the portrait button skips the request and starts the
        // picker at once with code 1261.
        gallery.view<Button>(R.id.delete_gallery_portrait).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1261, pick.requestCode)
        assertEquals(Intent.ACTION_PICK, pick.intent.action)

        // The add button keeps the gallery choice as colorBack 3 and closes the dialog.
        gallery.view<Button>(R.id.addButton).performClick()
        assertEquals(3, prefs().getInt("colorBack", -1))
        assertEquals("Gallery image", activity.colorBackValue.text.toString())
        assertFalse(gallery.isShowing)
    }

    @Test
    fun galleryResultsStoreThePickedPath() {
        val activity = settings()
        chooseBackground(activity, 3)
        val picked = Uri.parse("content://gallery.test/images/7")
        // The resolver returns the picked image's file path from the DATA column.
        shadowOf(activity.contentResolver).setCursor(picked, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getColumnIndex(columnName: String) = if (columnName == MediaStore.Images.Media.DATA) 0 else -1
            override fun getString(columnIndex: Int) = "/storage/pictures/alps.jpg"
            override fun close() {}
        })
        // Code 1261 fills in the portrait path only.
        activity.onActivityResult(1261, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals("/storage/pictures/alps.jpg", prefs().getString("backGalleryPortrait", ""))
        assertEquals("Selected: alps.jpg", activity.galleryPortraitValue.text.toString())
        assertEquals("", prefs().getString("backGalleryLand", ""))
        // A cancelled 1259 result and a 1260 result both leave the landscape path empty; only an
        // OK 1259 result stores it.
        activity.onActivityResult(1259, Activity.RESULT_CANCELED, Intent().setData(picked))
        activity.onActivityResult(1260, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals("", prefs().getString("backGalleryLand", ""))
        activity.onActivityResult(1259, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals("/storage/pictures/alps.jpg", prefs().getString("backGalleryLand", ""))
        assertEquals(3, prefs().getInt("colorBack", -1))
    }

    @Test
    fun orientationAndUnitDialogs() {
        val activity = settings { putInt("orPref", 1); putInt("unit", 4) }
        assertEquals("Landscape", activity.orientationValue.text.toString())
        // Unit 4 is shown as min/km (pace).
        assertEquals("min/km (pace)", activity.unitValue.text.toString())
        activity.view<View>(R.id.header_view_or_ll).performClick()
        latestDialog().view<RadioButton>(R.id.isPortrait).performClick()
        assertEquals(0, prefs().getInt("orPref", -1))
        assertEquals("Portrait", activity.orientationValue.text.toString())

        activity.view<View>(R.id.header_view_unit_ll).performClick()
        val units = latestDialog()
        // Radio ids are not unit names here. For unit 4 the button with id mps is checked, and the
        // one with id mph stands for ft/s, unit 3.
        assertTrue(units.view<RadioButton>(R.id.mps).isChecked)
        assertFalse(prefs().getBoolean("hasToRestart", false))
        units.view<RadioButton>(R.id.mph).performClick()
        assertEquals(3, prefs().getInt("unit", -1))
        // A unit change sets hasToRestart, which was false before the click.
        assertTrue(prefs().getBoolean("hasToRestart", false))
        assertEquals("ft/s", units.view<RadioButton>(R.id.mph).text.toString())
        assertEquals("ft/s", activity.unitValue.text.toString())
        // The dialog's own button closes it.
        units.view<TextView>(R.id.dialogButtonUnits).performClick()
        assertFalse(units.isShowing)
    }

    @Test
    fun toggleRowsFollowEachClick() {
        val activity = settings()
        assertEquals("Not mirrored", activity.hudValue.text.toString())
        val rows = listOf(
            Triple(R.id.header_view_hud_rl, "hud", activity.hudSwitch),
            Triple(R.id.setting_view_tachometer_rl, "showTachy", activity.tachySwitch),
            Triple(R.id.setting_view_parameters_rl, "showParameters", activity.parametersSwitch),
            Triple(R.id.setting_view_compass_rl, "showCompass", activity.compassSwitch),
            Triple(R.id.setting_view_slm_rl, "showSLM", activity.slmSwitch),
            Triple(R.id.setting_view_address_rl, "showAddress", activity.addressSwitch),
            Triple(R.id.setting_view_satellite_rl, "showSatelliteNumber", activity.satelliteSwitch))
        for ((row, key, switch) in rows) {
            val before = switch.isChecked
            activity.view<View>(row).performClick()
            // Each default is taken as the switch's state before the click, so the assertion only
            // needs to check the flip.
            assertEquals(key, !before, prefs().getBoolean(key, before))
            assertEquals(key, !before, switch.isChecked)
        }
        // hud was off and is now on. The address was on by default and is now off. Satellites were
        // off and are now on.
        assertEquals("Mirrored for a windscreen", activity.hudValue.text.toString())
        assertEquals("Off", activity.addressValue.text.toString())
        assertEquals("On", activity.satelliteValue.text.toString())
    }

    @Test
    fun rowsHideWithoutTheirSensors() {
        // With compassOK or GpsStatusAvailable false, the rows for those features are hidden.
        val activity = settings { putBoolean("compassOK", false); putBoolean("GpsStatusAvailable", false) }
        assertEquals(View.GONE, activity.view<View>(R.id.setting_view_compass_rl).visibility)
        assertEquals(View.GONE, activity.view<View>(R.id.setting_view_satellite_rl).visibility)
    }

    @Test
    fun infoDialogs() {
        // Latitude and longitude are stored in radians and shown in degrees: π/4 is 45 and π/18 is
        // 10.
        val activity = settings { putFloat("lastLatitude", (Math.PI / 4).toFloat()); putFloat("lastLongitude", (Math.PI / 18).toFloat()) }
        activity.view<TextView>(R.id.text_set_bubble_latitude).performClick()
        assertEquals(String.format(activity.getString(R.string.latitude_longitude), 45.0, 10.0),
            latestDialog().view<TextView>(android.R.id.message).text.toString())
        activity.view<TextView>(R.id.text_set_sensor_and_audio).performClick()
        assertEquals(activity.getString(R.string.slm_dialog), latestDialog().view<TextView>(android.R.id.message).text.toString())
        // The compass-and-meter row shows its label and opens its own info text.
        assertEquals(activity.getString(R.string.compass_slm_row), activity.text(R.id.text_set_compass_slm))
        activity.view<TextView>(R.id.text_set_compass_slm).performClick()
        assertEquals(activity.getString(R.string.compass_slm_info), latestDialog().view<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun floatingWidgetRow() {
        val activity = settings()
        // The counter is read before the click, so the assertion holds whatever earlier tests
        // added.
        val calls = com.zipoapps.premiumhelper.e_2.a_2.a().widgetRowCalls
        activity.view<TextView>(R.id.text_set_tachometer_height).performClick()
        assertEquals(calls + 1, com.zipoapps.premiumhelper.e_2.a_2.a().widgetRowCalls)
        // Without overlay permission, confirming the dialog opens the system's overlay permission
        // page for this package.
        latestDialog().ok()
        val permission = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permission.intent.action)
        assertEquals("package:" + activity.packageName, permission.intent.dataString)
        ShadowSettings.setCanDrawOverlays(true)
        activity.view<TextView>(R.id.text_set_tachometer_height).performClick()
        // Once overlays are allowed, the same row starts FloatingWidgetService directly.
        assertEquals(FloatingWidgetService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)
    }

    @Test
    fun premiumRowsVersionAndRestart() {
        val activity = settings()
        val helper = PremiumHelper.getInstance()
        assertEquals("settings_screen", helper.analytics.screens.last())
        // Opening the settings sets restartActivity, which the main screen reads on its next
        // resume.
        assertTrue(prefs().getBoolean("restartActivity", false))
        activity.view<TextView>(R.id.text_set_default_values).performClick()
        // These rows show the matching premium prompt.
        assertEquals(PremiumPromptKeys.PREMIUM_ORIENTATION, helper.premiumPrompts.last())
        activity.view<TextView>(0x7f0a03af).performClick()
        assertEquals(PremiumPromptKeys.PREMIUM_UNIT, helper.premiumPrompts.last())
        assertEquals("Go premium", activity.text(R.id.text_set_go_premium))
        // The go-premium row opens a mail intent addressed to a string resource.
        activity.view<TextView>(R.id.text_set_go_premium).performClick()
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:" + activity.getString(0x7f1201a5), mail.dataString)
        assertEquals("Version 1.0 - December 2026", activity.text(R.id.text_version))
    }

    @Test
    fun leavingTheSettingsRecreatesTheMainScreen() {
        // The main screen starts in km/h, and opening the settings with unit 1 sets
        // restartActivity.
        val main = launchMain { putInt("unit", 0) }
        val before = main.get()
        settings { putInt("unit", 1) }
        // On resume, the main screen sees restartActivity, clears it and is recreated, so a new
        // instance shows mph.
        main.pause().resume()
        idle()
        assertFalse(prefs().getBoolean("restartActivity", true))
        assertNotSame(before, main.get())
        assertEquals("mph", main.get().unitLabel.text.toString())
        main.pause().stop().destroy()
    }
}
