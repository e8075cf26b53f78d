package com.norrolio.testamcatlib.model;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * The keyboard shown by AutomataKeyboardView, loaded from an XML keyboard description.
 */
public class AutomataKeyboard extends Keyboard {

    public AutomataKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }
}
