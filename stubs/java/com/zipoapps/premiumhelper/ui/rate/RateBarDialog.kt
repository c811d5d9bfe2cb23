// Stand-in for the premium/ads SDK's rating dialog: a plain dialog fragment that keeps the
// ratings sent.
package com.zipoapps.premiumhelper.ui.rate

import androidx.fragment.app.DialogFragment

class RateBarDialog : DialogFragment() {

    var isRated = false
    val ratings = mutableListOf<Pair<Int, String>>()

    fun sendRating(rating: Int, source: String) {
        ratings.add(rating to source)
    }
}
