/*
 * A KeyboardView that sends two extra events to its action listener. Setting a focus-change
 * listener also sends KEYCODE_CANCEL. A long press on the cancel key sends KEYCODE_OPTIONS instead
 * of the default long-press handling. setSubtypeOnSpaceKey ignores its subtype argument: it caches
 * the current keyboard as an AutomataKeyboard and redraws all keys.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodSubtype;

import com.norrolio.testamcatlib.model.AutomataKeyboard;

/**
 * A subclass of KeyboardView specific to automata.
 */
public class AutomataKeyboardView extends KeyboardView {

    /**
     * Negative codes keep these custom keys apart from the character codes of ordinary keys.
     */
    public static final int KEYCODE_OPTIONS = -100;
    public static final int KEYCODE_LANGUAGE_SWITCH = -101;
    AutomataKeyboard keyboard;

    public AutomataKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutomataKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        super.setOnFocusChangeListener(l);
        // An action listener must already be set, because the cancel key event is sent to it
        // directly.
        getOnKeyboardActionListener().onKey(Keyboard.KEYCODE_CANCEL, null);
    }

    @Override
    protected boolean onLongPress(Keyboard.Key popupKey) {
        // Only the first code of the key is checked. Every other key gets the KeyboardView
        // default.
        if (popupKey.codes[0] == Keyboard.KEYCODE_CANCEL) {
            getOnKeyboardActionListener().onKey(KEYCODE_OPTIONS, null);
            return true;
        } else {
            return super.onLongPress(popupKey);
        }
    }

    /**
     * Refreshes the current keyboard and redraws all keys.
     *
     * @param subtype Input locale.
     */
    public void setSubtypeOnSpaceKey(final InputMethodSubtype subtype) {
        // The cast fails unless the keyboard currently set is an AutomataKeyboard.
        keyboard = (AutomataKeyboard) getKeyboard();
        invalidateAllKeys();
    }
}
