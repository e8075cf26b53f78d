package com.norrolio.testamcatlib.ffmpeg;

import android.content.Context;

/**
 * Supplies a Context on demand instead of the caller holding one.
 */
public interface FFbinaryContextProvider {

    /**
     * @return the provided context
     */
    Context provide();
}
