/*
 * Shows a header and a body for automata output. Both start with text from CommonUtils.findString,
 * and either one is replaced with HTML-rendered text when a local ACTION_AUTOMATA_COMPILE_MANUAL
 * broadcast arrives. The receiver is registered in onResume and unregistered in onPause, so
 * updates only arrive while the fragment is resumed. By then onCreateView has already set the view
 * fields that the receiver writes to.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

public class AutomataOutputViewFragment extends Fragment {

    private String status;
    private String content;
    private int compileType;

    private CustomTextView statusTextView;

    private CustomTextView contentTextView;

    /**
     * The bundle is stored as the fragment's arguments; none of the code here reads it back.
     */
    public static AutomataOutputViewFragment newInstance(Bundle params) {

        AutomataOutputViewFragment outputViewFragment = new AutomataOutputViewFragment();
        outputViewFragment.setArguments(params);
        return outputViewFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_automata_output_view, container, false);

        statusTextView = (CustomTextView)rootView.findViewById(R.id.automata_output_header);
        statusTextView.setText(CommonUtils.findString("automata_output_view_header", R.string.automata_output_view_header));

        contentTextView = (CustomTextView)rootView.findViewById(R.id.automata_output_content);
        contentTextView.setText(CommonUtils.findString("automata_output_view_content",R.string.automata_output_view_content));

        return rootView;
    }

    /**
     * Each text view is replaced only when its own extra is present, so a broadcast carrying just
     * one of them leaves the other text unchanged. Html.fromHtml turns markup such as bold tags
     * into styled text.
     */
    private BroadcastReceiver automataOutputReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            compileType = intent.getIntExtra("EXTRA_AUTOMATA_COMPILE_TYPE", 0);
            status = intent.getStringExtra("EXTRA_AUTOMATA_RESPONSE_STATUS ");
            content = intent.getStringExtra("EXTRA_AUTOMATA_RESPONSE_CONTENT ");

            if(status != null) {
                statusTextView.setText(Html.fromHtml(status));
            }

            if(content != null) {
                contentTextView.setText(Html.fromHtml(content));
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Because LocalBroadcastManager is used, only broadcasts sent inside this app process
        // reach the receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(automataOutputReciever,
                new IntentFilter("ACTION_AUTOMATA_COMPILE_MANUAL"));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so the receiver never stays registered while
        // the fragment is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(automataOutputReciever);
    }
}
