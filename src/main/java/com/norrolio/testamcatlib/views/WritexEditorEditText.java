package com.norrolio.testamcatlib.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import java.lang.reflect.Field;

@SuppressLint("AppCompatCustomView")
public class WritexEditorEditText extends AppCompatEditText implements View.OnLongClickListener {
    private final Context mContext;
    /**
     * Creates an edit text with copy, paste, selection and suggestions blocked.
     *
     * @param context The application's context.
     */
    public WritexEditorEditText(Context context) {
        super(context);
        mContext = context;
        blockContextMenu();
    }

    /**
     * Creates an edit text with copy, paste, selection and suggestions blocked.
     *
     * @param context The application's context.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public WritexEditorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        blockContextMenu();
    }

    /**
     * Creates an edit text with copy, paste, selection and suggestions blocked.
     *
     * @param context The application's context.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style will be applied (beyond what is included in the theme). This may either be an attribute resource, whose value will be retrieved from the current theme, or an explicit style resource.
     */
    public WritexEditorEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        blockContextMenu();
    }

    public void setAutoFillOptionOff() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO);
        }
    }

    private void blockContextMenu() {
        // Returning false from onCreateActionMode stops the copy and paste toolbar from appearing.
        setCustomSelectionActionModeCallback(new BlockedActionModeCallback());
        setLongClickable(false);
        setTextIsSelectable(false);
        setImeOptions(EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING);
        setAutoFillOptionOff();
        //noinspection AndroidLintClickableViewAccessibility
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is cleared on every touch. Holding off the parent's interception until
                // ACTION_UP keeps scrolling parents from taking the gesture.
                clearFocus();
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This compares the raw action without masking, so a pointer index in the action value
        // stops it from matching ACTION_DOWN.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setInsertionDisabled();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Reaches private framework fields through reflection to turn off the cursor insertion handle.
     * If a field is not present, the catch leaves the default behaviour.
     */
    private void setInsertionDisabled() {
        try {
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editorObject = editorField.get(this);

            // turns off the editor's insertion handle controller
            Class<?> editorClass = Class.forName("android.widget.Editor");
            Field mInsertionControllerEnabledField = editorClass.getDeclaredField("mInsertionControllerEnabled");
            mInsertionControllerEnabledField.setAccessible(true);
            mInsertionControllerEnabledField.set(editorObject, false);
        }
        catch (Exception ignored) {
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        switch (id) {
            // Returning false drops both paste paths, even if a menu item gets through.
            case android.R.id.paste:
                return false;
            case android.R.id.pasteAsPlainText:
                return false;
            default:
                return super.onTextContextMenuItem(id);
        }
    }

    boolean canPaste() {
        return false;
    }

    @SuppressLint("InlinedApi")
    @Override
    public int getAutofillType() {
        return View.AUTOFILL_TYPE_NONE;
    }

    @Override
    public boolean isSuggestionsEnabled() {
        return false;
    }

    @Override
    public boolean isTextSelectable() {
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    private class BlockedActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    }

}
