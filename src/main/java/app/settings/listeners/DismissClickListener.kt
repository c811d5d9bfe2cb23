/*
 * Handles one click by kind: 0 dismisses an AppCompatDialog, 1 passes target and the clicked view
 * to L_2.c, and any other kind records a negative rate result and closes the RateDialog.
 */
package app.settings.listeners

import android.view.View
import androidx.appcompat.app.AppCompatDialog
import com.vungle.ads.L_2
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.ui.rate.RateDialog

class DismissClickListener(
    val target: Any,
    val kind: Int,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                (target as AppCompatDialog).dismiss()
            }

            1 -> {
                L_2.c(target as L_2, v)
            }

            else -> {
                val dialog = target as RateDialog
                PremiumHelper.getInstance().rateHelper.setRateResult("negative")
                // Dismissal still works after the host has saved its state.
                dialog.dismissAllowingStateLoss()
            }
        }
    }
}
