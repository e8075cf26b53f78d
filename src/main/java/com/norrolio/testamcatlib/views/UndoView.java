/*
 * A clickable back control. It inflates a layout with a back label into itself, registers itself
 * as its own click listener, and forwards each click to the HandlePreviousClick given to the
 * constructor.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

/**
 * <p>
 * back view that reports clicks to {@link HandlePreviousClick}
 * </p>
 */

public class UndoView extends FrameLayout implements View.OnClickListener {

    private HandlePreviousClick previousClick;

    public UndoView(Context context, HandlePreviousClick previousClick) {
        super(context);
        this.previousClick = previousClick;
        initViews(context, null);
    }

    public UndoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This constructor sets no HandlePreviousClick, so clicks on such a view do nothing.
        initViews(context, null);
    }

    private void initViews(Context context, AttributeSet attrs) {
        View previousView = View.inflate(context, R.layout.view_previous, this);
        if (previousView != null) {
            CustomTextView bacKTextView = previousView.findViewById(R.id.viewpreviousback);
            if (bacKTextView != null) {
                bacKTextView.setText(CommonUtils.findString("back", R.string.back));
            }
        }
        // Because the listener is on the FrameLayout itself, a click anywhere on the view reaches
        // onClick.
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (previousClick != null) {
            previousClick.onPreviousClick();
        }
    }

    public interface HandlePreviousClick{
        void onPreviousClick();
    }
}
