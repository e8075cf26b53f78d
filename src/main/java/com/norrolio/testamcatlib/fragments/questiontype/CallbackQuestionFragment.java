/*
 * Both attach overloads go through one check that keeps the host as the listener, and onDetach
 * clears it. A second call for the same attach only reassigns the same object.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.content.Context;

import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;

/**
 * A question fragment that reports to its host activity, which must implement
 * FragmentSingleButtonInteractionCallback.
 */
public abstract class CallbackQuestionFragment extends BaseAmcatQuestionFragment {

    /**
     * Holds the host only between attach and detach, so it is null outside that window.
     */
    protected FragmentSingleButtonInteractionCallback interactionListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handleOnAttach(activity);
    }

    /**
     * Runs for both the Context and the older Activity attach callbacks.
     */
    private void handleOnAttach(Context context) {
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            // A host without the callback fails at attach time instead of leaving the listener
            // null.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }
}
