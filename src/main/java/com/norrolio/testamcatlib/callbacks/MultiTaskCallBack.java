/*
 * Each result carries the AnimDownloadHandler of the download it concerns, so a batch can be
 * tracked item by item.
 */
package com.norrolio.testamcatlib.callbacks;

import com.norrolio.testamcatlib.model.AnimDownloadHandler;

/**
 * Result of one download in a batch of animation downloads.
 */
public interface MultiTaskCallBack {
    void onDownloadSuccess(AnimDownloadHandler animDownloadHandler);

    void onDownloadFailed(AnimDownloadHandler animDownloadHandler);
}
