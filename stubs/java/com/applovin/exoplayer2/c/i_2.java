// Stand-in for an ad SDK's media player (not rebuilt): a decoder output buffer.
package com.applovin.exoplayer2.c;

public class i_2 {

    public interface a_2 {
        void releaseOutputBuffer(i_2 outputBuffer);
    }
}
