// Stand-in for an ad SDK's media player (not rebuilt): a subtitle decoder that keeps the buffers
// handed back to it.
package com.applovin.exoplayer2.i;

import java.util.ArrayList;
import java.util.List;

public class c_2 {

    public final List<k_2> releasedBuffers = new ArrayList<>();

    public static void a(c_2 decoder, k_2 buffer) {
        decoder.releasedBuffers.add(buffer);
    }
}
