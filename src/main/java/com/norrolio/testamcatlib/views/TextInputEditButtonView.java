/*
 * Wraps a TextInputLayout and EditText that start read-only, next to an edit button that unlocks
 * typing. Editing is switched by swapping the field's key listener: the original listener is saved
 * once at init, removed to lock the field and put back to unlock it. The two setEditTextValue
 * overloads set the field up either for multi-line text of up to ten lines or for a single line
 * with a search action key.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.text.InputType;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.google.android.material.textfield.TextInputLayout;

public class TextInputEditButtonView extends FrameLayout {

    private TextInputLayout txtIlChat;
    private EditText editText;
    private ImageButton imgBtnEdit;
    /**
     * Captured from the freshly inflated field; enableEditting(true) restores exactly this
     * instance, so it must be read before the listener is first set to null.
     */
    private KeyListener keyListener;

    public TextInputEditButtonView(Context context) {
        this(context, null);
    }

    public TextInputEditButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextInputEditButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr, 0);
    }

    public EditText getEditText(){
        return editText;
    }


    public TextInputEditButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews(context, attrs, defStyleAttr, 0);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyle1, int defStyle2){
        inflate(context, R.layout.view_chat_simu_text_input_edit_text, this);
        txtIlChat = (TextInputLayout) findViewById(R.id.textInputLayout_chat);
        editText = (EditText) findViewById(R.id.edt_input_field_chat);
        // With no id, the field is left out of the framework's id-keyed saving and restoring of
        // view state.
        editText.setId(View.NO_ID);
        imgBtnEdit = (ImageButton) findViewById(R.id.imageButton_edit_chat);
        keyListener = editText.getKeyListener();
        txtIlChat.setFocusable(false);
        editText.setMaxLines(1);
        editText.setImeOptions(EditorInfo.IME_NULL);
        // Starts locked with the edit button showing; a tap on the button unlocks the field, and
        // nothing in this class locks it again afterwards.
        enableEditting(false);
        setEditButtonVisibility(true);
        imgBtnEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                enableEditting(true);
            }
        });
        AMLog.d("editTexxt getText : "+editText.getText());
    }


    public void enableEditting(boolean isEdittable){
        editText.setKeyListener(isEdittable?keyListener:null);
    }

    public void setEditButtonVisibility(boolean isVisible){
        imgBtnEdit.setVisibility(isVisible?VISIBLE:GONE);
        // The text_edit_chat view is shown or hidden together with the button.
        findViewById(R.id.text_edit_chat).setVisibility(isVisible?VISIBLE:GONE);
    }

    public String getEdittextValue(){
        // Surrounding whitespace is dropped, so an entry of only spaces reads as an empty string.
        return editText.getText().toString().trim();
    }

    public void setEditTextValue(String text){
        editText.setMaxLines(10);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setText(text);
    }

    public void setEditTextValue(String text,boolean isAnswerField){
        editText.setSingleLine(true);
        editText.setMaxLines(1);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setText(text);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    public void setTextInputHint(String hint){
        txtIlChat.setHint(hint);
    }

    public void clearValue(){
    }
}
