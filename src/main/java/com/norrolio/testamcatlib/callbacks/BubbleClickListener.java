/*
 * Both methods take the same arguments: the bubble's SearchModel, its position and an int code.
 */
package com.norrolio.testamcatlib.callbacks;

import com.norrolio.testamcatlib.model.SearchModel;

/**
 * Clicks on a selected-item bubble: the bubble itself, or its remove button.
 */
public interface BubbleClickListener {
    void onBubbleClick(SearchModel searchModel, int position, int code);

    void onBubbleRemove(SearchModel searchModel, int position, int code);
}
