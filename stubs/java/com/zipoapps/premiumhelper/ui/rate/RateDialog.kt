// Stand-in for the premium/ads SDK's rate dialog: a plain dialog fragment.
package com.zipoapps.premiumhelper.ui.rate

import androidx.fragment.app.DialogFragment

class RateDialog : DialogFragment()
