// Stand-in for the premium/ads SDK's settings fragment: a plain fragment that counts the runs of
// its row action.
package com.zipoapps.premiumhelper.ui.settings

import androidx.fragment.app.Fragment

class b_2 : Fragment() {

    var actionRuns = 0

    fun runAction() {
        actionRuns++
    }
}
