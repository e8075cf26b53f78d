/*
 * Inflates a call simulation question row, holding a spinner and a label set to the localised
 * "type_of_chat" text. Getters expose the inflated root, the spinner and the label so callers can
 * fill and read them. Only a Context constructor exists, so the view is built in code rather than
 * from a layout attribute set.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

public class CallSimulationView extends LinearLayout {
    private Context context;
    private Spinner spinner;
    private CustomTextView customTextView;
    View view;

    public CallSimulationView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        // inflate attaches the layout to this view and returns it, so getView returns this view
        // itself.
        view = inflate(context, R.layout.listitem_call_simu_qtype_92, this);
        spinner = view.findViewById(R.id.spinnerType92Q_1);
        customTextView = view.findViewById(R.id.text_spinner_label_call_simu);
        customTextView.setText(CommonUtils.findString("type_of_chat", R.string.type_of_chat));
    }

    public View getView() {
        return view;
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public CustomTextView getCustomTextView() {
        return customTextView;
    }
}
