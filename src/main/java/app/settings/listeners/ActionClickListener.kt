/*
 * Handles one click in one of three ways, chosen by kind, and casts target to the type that branch
 * needs, so a kind paired with the wrong target throws ClassCastException. Kind 0 stops the main
 * activity's location thread, stores a settings intent, sets launchPending and spins the menu
 * icon. Kind 1 only dismisses a dialog. Any other kind records a positive rating, logs it and
 * closes the rating dialog.
 */
package app.settings.listeners

import android.content.Intent
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.appcompat.app.AppCompatDialog
import com.pelteria.app.digispeedometer.AnimationEndListener
import com.pelteria.app.digispeedometer.MainActivity
import com.pelteria.app.digispeedometer.SettingsActivity
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.ui.rate.RateBarDialog
import com.zipoapps.premiumhelper.util.RateUsTask
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class ActionClickListener(
    val target: Any,
    val kind: Int,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val activity = target as MainActivity
                // The safe call skips this step when no location thread exists.
                activity.locationThread?.interrupt()
                // The intent is only stored and flagged as pending here, not started.
                activity.pendingIntent = Intent(activity.applicationContext, SettingsActivity::class.java)
                // The icon turns from 0 to 60 degrees about its own centre (0.5 of its width and
                // height), over 300 ms at constant speed.
                val rotate = RotateAnimation(
                    0f, 60f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                ).apply {
                    duration = 300L
                    interpolator = LinearInterpolator()
                }
                activity.launchPending = true
                activity.menuButtonIcon.startAnimation(rotate)
                // The listener is given the activity, so the end of the rotation can act on its
                // pending state.
                rotate.setAnimationListener(AnimationEndListener(activity))
            }

            1 -> {
                (target as AppCompatDialog).dismiss()
            }

            else -> {
                val dialog = target as RateBarDialog
                val context = dialog.requireActivity()
                // If there are no arguments or no "rate_source" key, this is false.
                val fromRateDialog = dialog.arguments?.getBoolean("rate_source", false) ?: false

                // lifecycleScope ties the rate task to the activity, so it is cancelled when the
                // activity is destroyed.
                context.lifecycleScope.launch(block = RateUsTask(fromRateDialog, context, null))
                PremiumHelper.getInstance().rateHelper.setRateResult("positive")

                dialog.sendRating(5, "rate")
                PremiumHelper.getInstance().analytics.logEvent("Rate_us_positive")

                dialog.isRated = true
                // Allowing state loss keeps dismissal from throwing if the activity has already
                // saved its state.
                dialog.dismissAllowingStateLoss()
            }
        }
    }
}
