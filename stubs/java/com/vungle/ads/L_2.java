// Stand-in for an ad SDK's ad view (an ad service, not rebuilt): a plain view that counts its
// clicks.
package com.vungle.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class L_2 extends FrameLayout {

    public int clicks;

    public L_2(Context context) {
        super(context);
    }

    /** The ad was clicked. */
    public static void c(L_2 ad, View clicked) {
        ad.clicks++;
    }
}
