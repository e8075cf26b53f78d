/*
 * Displays one numbered statement: it inflates a layout holding a statement text view and a number
 * text view, and the two setters write the caller's strings straight into them.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.norrolio.testamcatlib.R;

public class StatementViewPersonality extends FrameLayout{

    CustomTextView statementTextView;
    CustomTextView statementNumberView;

    public StatementViewPersonality(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public StatementViewPersonality(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public StatementViewPersonality(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Each constructor runs this once after super, so both text fields are set before any setter
     * can be called.
     */
    private void initView(Context context, AttributeSet attrs, int defStyle) {
        View rootView = inflate(context, R.layout.statement_view_layout, this);
        statementTextView = (CustomTextView)rootView.findViewById(R.id.txt_view_statement_personality);
        statementNumberView = (CustomTextView)rootView.findViewById(R.id.txt_view_statement_number_personality);
    }

    /**
     * Writes to the number view, not the statement view.
     */
    public void setOptionNumberView(String optionText){
        statementNumberView.setText(optionText);
    }

    public void setStatementText(String statementText){
        statementTextView.setText(statementText);
    }
}
