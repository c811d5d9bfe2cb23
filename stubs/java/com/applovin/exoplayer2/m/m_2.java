// Stand-in for an ad SDK's media player (not rebuilt): a frame release helper that keeps the
// default display it was told of.
package com.applovin.exoplayer2.m;

import android.view.Display;

public class m_2 {

    public interface b_2 {
        interface a_2 {
            void onDefaultDisplayChanged(Display display);
        }
    }

    public Display display;

    public static void a(m_2 helper, Display display) {
        helper.display = display;
    }
}
