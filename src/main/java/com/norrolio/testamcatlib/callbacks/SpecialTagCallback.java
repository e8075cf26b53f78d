/*
 * One method per tag kind, so the host can react to tables and images separately.
 */
package com.norrolio.testamcatlib.callbacks;

/**
 * Told by CustomHtmlTagHandler when question HTML contains a table or an image tag.
 */
public interface SpecialTagCallback {
    void handleTableTag();

    void handleImageTag();
}
