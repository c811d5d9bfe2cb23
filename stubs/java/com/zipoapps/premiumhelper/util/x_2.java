// Stand-in for the premium/ads SDK's premium prompt (a billing screen, not rebuilt): it records
// the prompt's source in the helper.
package com.zipoapps.premiumhelper.util;

import android.app.Activity;

import com.zipoapps.premiumhelper.PremiumHelper;

public final class x_2 {

    private x_2() {
    }

    public static void o(Activity activity, String source) {
        PremiumHelper.getInstance().premiumPrompts.add(source);
    }
}
