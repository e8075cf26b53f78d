/*
 * Offers two choices as text buttons: save and resume later, which opens PauseAndResumeActivity,
 * and quit test, which opens UploadScreenActivity. Both paths start the new screen, dismiss this
 * dialog and finish the host activity, so the screen beneath the dialog closes as well.
 */
package com.norrolio.testamcatlib.fragments.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.PauseAndResumeActivity;
import com.norrolio.testamcatlib.activity.UploadScreenActivity;
import com.norrolio.testamcatlib.utils.CommonUtils;

public class PlayPauseFragmentDialog extends DialogFragment {


    public PlayPauseFragmentDialog() {
    }

    public static PlayPauseFragmentDialog newInstance() {
        return new PlayPauseFragmentDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        //Hide dialog title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_pause_fragment_dialog, container, false);
        // Both text views are wired before the layout is returned, so their texts and click
        // handlers are in place when the dialog shows.
        saveResumeHandling(view);
        quitTestHandling(view);
        return view;
    }

    private void saveResumeHandling(View view) {
        TextView sri = (TextView) view.findViewById(R.id.save_and_resume);
        // The save text goes through Html.fromHtml, so any markup in the looked-up string is
        // rendered; the quit text is set as plain text.
        sri.setText(Html.fromHtml(CommonUtils.findString("save_and_resume_later",
                R.string.save_and_resume_later)));
        sri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openResumeScreen();
            }
        });
    }

    private void openResumeScreen() {
        // Nothing happens when the fragment is no longer attached, since getActivity would then
        // return null.
        if (getActivity() != null) {
            Intent startIntent = new Intent(getActivity(), PauseAndResumeActivity.class);
            startActivity(startIntent);
            // Order: start the next screen, close this dialog, then finish the host activity.
            dismiss();
            getActivity().finish();
        }
    }

    private void quitTestHandling(View view) {
        TextView quitButton = (TextView) view.findViewById(R.id.quit_test);
        quitButton.setText(CommonUtils.findString("quit_test", R.string.quit_test));
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUploadScreen();
            }
        });
    }

    private void openUploadScreen()  {
        // Follows the same sequence as openResumeScreen, but opens the upload screen.
        Intent startIntent = new Intent(getActivity(), UploadScreenActivity.class);
        startActivity(startIntent);
        dismiss();
        getActivity().finish();
    }
}
