/*
 * Holds raw audio bytes by reference, without copying, for renderers.
 */
package com.norrolio.testamcatlib.views.renderer;

public class AudioData {
    public byte bytes[];

    public AudioData(byte[] bytes) {
        this.bytes = bytes;
    }
}
