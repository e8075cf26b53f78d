/*
 * Holds FFT bytes by reference, without copying, for renderer drawing.
 */
package com.norrolio.testamcatlib.views.renderer;

public class FFTData {

    public byte bytes[];

    public FFTData(byte[] bytes) {
        this.bytes = bytes;
    }
}
