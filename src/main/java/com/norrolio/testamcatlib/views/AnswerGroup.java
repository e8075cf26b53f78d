/*
 * Tracks a single checked AnswerView child, in the manner of a radio group, and reports each
 * selection change through its own listener with the checked id or View.NO_ID. The hierarchy
 * wrapper gives each added AnswerView child an id if it has none and attaches one shared
 * CheckedStateTracker, which clears the old choice and records the new one when a child changes.
 * Changes made from code go through check, and mProtectFromCheckedChange marks the setChecked
 * calls the group makes itself so the tracker skips them.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;

public class AnswerGroup extends LinearLayout {

    private AnswerView.OnCheckedChangeListener mChildOnCheckedChangeListener;
    /**
     * True only while the group itself toggles a child, so that a callback from that child returns
     * 0 at once instead of re-entering the selection logic.
     */
    private boolean mProtectFromCheckedChange = false;
    private PassThroughHierarchyChangeListener mPassThroughListener;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * Id of the checked child, or View.NO_ID when nothing is checked.
     */
    private int mCheckedId = View.NO_ID;

    public AnswerGroup(Context context, int orientation)
    {
        super(context);
        setOrientation(orientation);
        init();
    }

    public AnswerGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // retrieve the orientation; default value is vertical, if not found in xml
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AnswerGroup);
        // Any stored value other than HORIZONTAL, including an unexpected one, falls back to
        // VERTICAL.
        setOrientation(attributes.getInt(R.styleable.AnswerGroup_orientation, VERTICAL) != HORIZONTAL ? VERTICAL : HORIZONTAL);
        attributes.recycle();
        init();
    }

    private void init() {
        mChildOnCheckedChangeListener = new CheckedStateTracker();
        mPassThroughListener = new PassThroughHierarchyChangeListener();
        // Registered through super so the pass-through wrapper stays installed; the override below
        // never replaces it.
        super.setOnHierarchyChangeListener(mPassThroughListener);
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // The caller's listener is kept inside the wrapper and is called after the group has
        // handled each added or removed child.
        mPassThroughListener.mOnHierarchyChangeListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // addView may already have recorded a child that was inflated checked; this reapplies its
        // checked state under the protection flag and notifies the listener again.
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
            // A child added already checked takes over the selection, and the previously checked
            // child is cleared. The id is read after super.addView, once the hierarchy listener
            // has assigned a missing one.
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
     * Unchecks the current child, checks the child with the given id and notifies. Checking the id
     * already held returns early with no callback, but NO_ID always goes through, so clearCheck
     * notifies even when nothing was checked.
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
     * Notifies on every call without comparing to the old id, so reapplying the same id still
     * reaches the listener.
     */
    private void setCheckedId(int id) {
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches this group and all its descendants; an id that is missing or
        // belongs to a view other than an AnswerView is ignored.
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
        public int onCheckedChanged(AnswerView buttonView, boolean isChecked) {
            // prevents from infinite recursion
            if (mProtectFromCheckedChange) {
                return 0;
            }

            AMLog.d((isChecked ? "Checked id : " : "Unchecked id: ") + mCheckedId);

            // Clears the old choice before recording the new one; the flag makes any callback from
            // that child return 0.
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
                // Any child reporting unchecked clears the whole selection, whichever child it
                // was.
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
        public void onCheckedChanged(AnswerGroup group, int checkedId);
    }

    private class PassThroughHierarchyChangeListener implements
            ViewGroup.OnHierarchyChangeListener {
        private OnHierarchyChangeListener mOnHierarchyChangeListener;

        /**
         * {@inheritDoc}
         */
        public void onChildViewAdded(View parent, View child) {

            // Only direct AnswerView children get an id and the tracker; all other children pass
            // straight to the caller's listener.
            if (parent == AnswerGroup.this && child instanceof AnswerView) {

                int id = child.getId();
                // generates an id if it's missing
                if (id == View.NO_ID) {
                    // View.generateViewId is unavailable before API 17, so the current child count
                    // is used as the id there.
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
            // A removed child loses the tracker so its later changes no longer reach this group;
            // mCheckedId is left as it was.
            if (parent == AnswerGroup.this && child instanceof AnswerView) {
                ((AnswerView) child).setOnCheckedChangeWidgetListener(null);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
            }
        }
    }

}
