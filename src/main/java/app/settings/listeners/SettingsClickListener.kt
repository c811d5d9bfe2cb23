/*
 * Handles one click on the settings screen, chosen by kind. 0 flips the "hud" preference and keeps
 * the switch and status text in step with it. 1 opens an input dialog. 2 asks for image-read
 * permission or opens the gallery picker. Any other kind opens a support email. Permission and
 * picker results come back to SettingsActivity under request codes 1260 and 1261.
 */
package app.settings.listeners

import preferences.PrefsBooleanWriter
import ui.StatusTextUpdater
import android.Manifest
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore
import android.text.Selection
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatDialog
import com.pelteria.app.digispeedometer.ButtonEnabler
import com.pelteria.app.digispeedometer.SettingsActivity
import com.zipoapps.premiumhelper.util.ContactSupport

class SettingsClickListener(
    val activity: SettingsActivity,
    val kind: Int,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                // A missing key counts as false, so the first click turns the HUD on.
                if (activity.preferences.getBoolean("hud", false)) {
                    PrefsBooleanWriter.putBoolean(activity.preferences, "hud", false)
                    activity.hudSwitch.isChecked = false
                    // Preference, switch and status text are all set in one branch, so they always
                    // show the same state.
                    StatusTextUpdater.setText(activity, 2131886435, activity.hudValue)
                } else {
                    PrefsBooleanWriter.putBoolean(activity.preferences, "hud", true)
                    activity.hudSwitch.isChecked = true
                    StatusTextUpdater.setText(activity, 2131886445, activity.hudValue)
                }
            }

            1 -> {
                // Touching outside the dialog cancels it.
                AppCompatDialog(activity, 2131952030).apply {
                    setCanceledOnTouchOutside(true)
                    setContentView(2131558487)
                    val editText = findViewById<EditText>(2131362083)!!
                    // Puts the cursor after any text that is already in the field.
                    Selection.setSelection(editText.text, editText.text.length)
                    val backButton = findViewById<Button>(2131362452)
                    // The button starts disabled, and ButtonEnabler, which is given the button,
                    // sees every text change.
                    backButton!!.isEnabled = false
                    editText.addTextChangedListener(ButtonEnabler(backButton))
                    // The listener gets the activity, the field and this dialog.
                    backButton.setOnClickListener(ManualColorBackClickListener(activity, editText, this))
                    show()
                }
            }

            2 -> {
                // Permission is requested only when neither is held. Holding either one goes
                // straight to the picker.
                if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && activity.checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                ) {
                    // API 33 and up asks for READ_MEDIA_IMAGES and older versions ask for
                    // READ_EXTERNAL_STORAGE. The picker is not opened on this click; the answer
                    // goes to the activity's permission callback.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        activity.requestPermissions(arrayOf(Manifest.permission.READ_MEDIA_IMAGES), 1260)
                    } else {
                        activity.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1260)
                    }
                } else {
                    val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    try {
                        // The chosen image comes back to the activity's onActivityResult under
                        // code 1261.
                        activity.startActivityForResult(intent, 1261)
                    } catch (e: ActivityNotFoundException) {
                        val builder = AlertDialog.Builder(activity)
                        builder.setTitle(activity.resources.getString(android.R.string.dialog_alert_title))
                        builder.setMessage(activity.resources.getString(2131886427))
                        builder.setPositiveButton(android.R.string.ok, null)
                        builder.show()
                    }
                }
            }

            else -> {
                // Address and subject come from string resources.
                val email = activity.getString(2131886501)
                val subject = activity.getString(2131886502)
                ContactSupport.sendEmail(activity, email, subject)
            }
        }
    }
}
