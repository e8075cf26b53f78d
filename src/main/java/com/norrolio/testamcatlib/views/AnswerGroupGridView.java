/*
 * Arranges AnswerView children in a grid while tracking a single checked child, and reports each
 * change through its own listener with the checked id or View.NO_ID. When a child is added, the
 * hierarchy wrapper assigns it an id if needed and attaches one shared CheckedStateTracker, which
 * clears the previous choice and stores the new one. check and clearCheck drive the same state
 * from code, and mProtectFromCheckedChange marks the group's own setChecked calls so the tracker
 * skips them.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;

public class AnswerGroupGridView extends GridLayout {

    private AnswerView.OnCheckedChangeListener mChildOnCheckedChangeListener;
    /**
     * Held true while the group toggles a child itself; a tracker callback arriving then returns 0
     * without touching the selection.
     */
    private boolean mProtectFromCheckedChange = false;
    private PassThroughHierarchyChangeListener mPassThroughListener;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * View.NO_ID means no child is checked.
     */
    private int mCheckedId = View.NO_ID;

    public AnswerGroupGridView(Context context) {
        super(context);
        // No attributes are read here, so the grid keeps GridLayout's default orientation.
        init();
    }

    public AnswerGroupGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // retrieve the orientation; default value is vertical, if not found in xml
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AnswerGroup);
        // Reuses the AnswerGroup styleable; values other than HORIZONTAL become VERTICAL, which
        // decides whether the grid fills rows or columns first.
        setOrientation(attributes.getInt(R.styleable.AnswerGroup_orientation, VERTICAL) != HORIZONTAL ? VERTICAL : HORIZONTAL);
        attributes.recycle();
        init();
    }

    private void init() {
        mChildOnCheckedChangeListener = new CheckedStateTracker();
        mPassThroughListener = new PassThroughHierarchyChangeListener();
        // Installed on super so the wrapper cannot be displaced by the override below.
        super.setOnHierarchyChangeListener(mPassThroughListener);
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // Only stores the caller's listener in the wrapper, which forwards each event after its
        // own handling.
        mPassThroughListener.mOnHierarchyChangeListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A value other than NO_ID here means addView saw an inflated child already checked; its
        // state is reapplied under protection and the listener hears about it again.
        if (mCheckedId != View.NO_ID) {
            mProtectFromCheckedChange = true;
            setCheckedStateForView(mCheckedId, true);
            mProtectFromCheckedChange = false;
            setCheckedId(mCheckedId);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof AnswerView) {
            AnswerView view = (AnswerView) child;
            // A child added already checked replaces the current selection. Its id is read after
            // super.addView, once the hierarchy listener has assigned a missing one.
            if (view.isChecked()) {
                mProtectFromCheckedChange = true;
                if (mCheckedId != View.NO_ID) {
                    setCheckedStateForView(mCheckedId, false);
                }
                mProtectFromCheckedChange = false;
                super.addView(child, index, params);
                setCheckedId(view.getId());
                return;
            }
        }
        super.addView(child, index, params);
    }

    /**
     * With 5 checked, check(7) unchecks 5, checks 7 and notifies with 7; check(7) again returns at
     * once, while check(NO_ID) always unchecks any current child and notifies.
     */
    public void check(int id) {
        // don't even bother
        if (id != View.NO_ID && (id == mCheckedId)) {
            return;
        }

        if (mCheckedId != View.NO_ID) {
            setCheckedStateForView(mCheckedId, false);
        }

        if (id != View.NO_ID) {
            setCheckedStateForView(id, true);
        }

        setCheckedId(id);
    }

    /**
     * Stores the id and notifies even if it is unchanged.
     */
    private void setCheckedId(int id) {
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // Searches this view and every descendant; ids that don't resolve to an AnswerView are
        // skipped silently.
        View checkedView = findViewById(viewId);
        if (checkedView != null && checkedView instanceof AnswerView) {
            ((AnswerView) checkedView).setChecked(checked);
        }
    }

    public int getCheckedAnswerViewId() {
        return mCheckedId;
    }

    public void clearCheck() {
        check(View.NO_ID);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener mOnCheckedChangeListener) {
        this.mOnCheckedChangeListener = mOnCheckedChangeListener;
    }

    /**
     * <p>This listener makes it possible for the AnswerGroup to update its checked state when
     * a child AnswerView has its state changed.</p>
     */
    private class CheckedStateTracker implements AnswerView.OnCheckedChangeListener {
        /**
         * Returns 0 when suppressed, 1 after recording a newly checked child and -1 after clearing
         * the selection.
         */
        public int onCheckedChanged(AnswerView buttonView, boolean isChecked) {
            // prevents from infinite recursion
            if (mProtectFromCheckedChange) {
                return 0;
            }

            AMLog.d((isChecked ? "Checked id : " : "Unchecked id: ") + mCheckedId);

            // The previous child is unchecked with the flag set, so its own callback cannot
            // recurse into here.
            mProtectFromCheckedChange = true;
            if (mCheckedId != View.NO_ID) {
                setCheckedStateForView(mCheckedId, false);
            }
            mProtectFromCheckedChange = false;

            if (isChecked) {
                int id = buttonView.getId();
                setCheckedId(id);
                return 1;//returned to see which one is checked.
            } else {
                // An uncheck from any child empties the selection, even one that was not the
                // stored child.
                setCheckedId(View.NO_ID);
                return -1;
            }
        }
    }

    public interface OnCheckedChangeListener {
        /**
         * <p>Called when the checked AnswerView has changed. When the
         * selection is cleared, checkedId is {@link View#NO_ID}.</p>
         *
         * @param group     the group in which the checked AnswerView has changed
         * @param checkedId the unique identifier of the newly checked AnswerView
         */
        public void onCheckedChanged(AnswerGroupGridView group, int checkedId);
    }

    private class PassThroughHierarchyChangeListener implements
            ViewGroup.OnHierarchyChangeListener {
        private OnHierarchyChangeListener mOnHierarchyChangeListener;

        /**
         * {@inheritDoc}
         */
        public void onChildViewAdded(View parent, View child) {

            // Only AnswerView children added directly to this grid are given ids and the tracker.
            if (parent == AnswerGroupGridView.this && child instanceof AnswerView) {
                int id = child.getId();
                // generates an id if it's missing
                if (id == View.NO_ID) {
                    // Before API 17 the current child count stands in for View.generateViewId.
                    if (Build.VERSION.SDK_INT < 17) {
                        id = getChildCount();
                        AMLog.d("id using count  is  " + id);
                    } else {
                        id = View.generateViewId();
                        AMLog.d("id using generateView is  " + id);
                    }
                    child.setId(id);
                }
                ((AnswerView) child)
                        .setOnCheckedChangeWidgetListener(mChildOnCheckedChangeListener);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewAdded(parent, child);
            }
        }

        /**
         * {@inheritDoc}
         */
        public void onChildViewRemoved(View parent, View child) {
            // Detaching the tracker stops a removed child from changing this grid's selection.
            if (parent == AnswerGroupGridView.this && child instanceof AnswerView) {
                ((AnswerView) child).setOnCheckedChangeWidgetListener(null);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
            }
        }
    }

}
