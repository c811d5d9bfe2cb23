// Stand-in for the premium/ads SDK's rate flow (a store service, not rebuilt): it records in the
// helper that the flow ran.
package com.zipoapps.premiumhelper.util

import androidx.fragment.app.FragmentActivity
import com.zipoapps.premiumhelper.PremiumHelper
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class RateUsTask(
    val fromRateDialog: Boolean,
    val activity: FragmentActivity,
    val completion: Continuation<Unit>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        PremiumHelper.getInstance().rateFlows.add(fromRateDialog)
    }
}
