/*
 * A full-screen translucent dialog that counts down whole seconds and dismisses itself when the
 * timer ends. newInstance converts seconds to milliseconds and stores the value in the arguments.
 * onCreateDialog reads it back, inflates the layout and starts a CountDownTimer. show commits the
 * fragment even after the host's state is saved.
 */
package com.norrolio.testamcatlib.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norrolio.testamcatlib.R;

public class CountDownFragment extends DialogFragment {
    private Activity mContext;
    private int timeInterval;
    private TextView textView;

    public CountDownFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        try {
            // mContext and timeInterval are taken again from the host activity and the arguments,
            // so a fragment built by the platform on restore has them as well.
            mContext = getActivity();
            if (getArguments() != null) {
                timeInterval = getArguments().getInt("timeInterval", timeInterval);
            }
            dialog = new Dialog(mContext, android.R.style.Theme_Translucent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            // The back key can cancel the dialog, but a touch outside it cannot.
            dialog.setCancelable(true);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay()
                    .getMetrics(displaymetrics);
            LayoutInflater origLayoutinflater = mContext.getLayoutInflater();
            View view = origLayoutinflater.inflate(
                    R.layout.fragment_count_down, null);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            textView = (TextView) view.findViewById(R.id.textViewRounded);

            // The extra second makes the first tick show the full count. With 3 seconds the timer
            // runs 4000 ms, and the first tick sees just under 4000 ms, giving 3, then 2 and 1. A
            // value of 0 is never drawn.
            new CountDownTimer(timeInterval + 1000, 1000) {

                public void onTick(long millisUntilFinished) {
                    int val = (int) millisUntilFinished / 1000;
                    if (val != 0) {
                        textView.setText(val + "");
                    }
                }

                public void onFinish() {
                    dismiss();
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
            // If building the dialog throws, the trace is printed and null is returned.
            dialog = null;
        }

        return dialog;
    }

    /**
     * The interval is given in seconds and stored in milliseconds, e.g. 5 becomes 5000.
     */
    public static CountDownFragment newInstance(Activity context, int timeInterval) {
        CountDownFragment mCountDownFragment = new CountDownFragment();
        mCountDownFragment.mContext = context;
        mCountDownFragment.timeInterval = timeInterval * 1000;
        Bundle args = new Bundle();
        args.putInt("timeInterval", mCountDownFragment.timeInterval);
        mCountDownFragment.setArguments(args);
        return mCountDownFragment;
    }

    /**
     * Committing with state loss allowed lets the dialog be added even after the host has saved
     * its state; any exception is ignored.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }
}
