/*
 * Three CPU architecture values, with NONE among them; no behaviour is attached.
 */
package com.norrolio.testamcatlib.ffmpeg;

public enum CpuArch {
    ARMv7, x86, NONE
}
