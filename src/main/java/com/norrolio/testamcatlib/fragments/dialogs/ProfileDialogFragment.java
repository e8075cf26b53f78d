/*
 * Shows a title-less dialog with the candidate's name, email and ID, plus a button that closes it.
 * newInstance stores both detail objects in the arguments. onCreate fetches the analytics tracker
 * that onCreateDialog then uses to log an event, so onCreate has to run first, as the fragment
 * lifecycle ensures. onCreateView inflates the layout into the shared view field, then fills in
 * the data, the labels and the button listener, all of which look views up through that field. Any
 * detail object missing from the arguments is loaded from the local database instead.
 */
package com.norrolio.testamcatlib.fragments.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.CandidateDetails;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ProfileDialogFragment extends DialogFragment {

    private Tracker mTracker;
    private View view;

    /**
     * Either argument may be null; getCandidateDetailFromDataBase then loads that object from the
     * database.
     */
    public static ProfileDialogFragment newInstance(UserDetails userDetails, CandidateDetails candidateDetails) {

        Bundle bundle = new Bundle();
        ProfileDialogFragment profileDialogFragment = new ProfileDialogFragment();
        bundle.putParcelable("EXTRA_CANDIDATE_DETAILS", candidateDetails);
        bundle.putParcelable("EXTRA_USER_DETAIL", userDetails);
        profileDialogFragment.setArguments(bundle);
        return profileDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mTracker is assigned in onCreate, which the lifecycle runs before this method, so it is
        // not null here.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(CommonUtils.findString("category_my_profile_CTA",R.string.category_my_profile_CTA))
                .build());
        if (Build.VERSION.SDK_INT > 21)
            super.setStyle(android.R.style.Theme_Holo_Light_Dialog_MinWidth, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        else {
            super.setStyle(android.R.style.Theme_Holo_Light_Dialog_MinWidth, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        }
        // The style set above has to be in place before the base class builds the dialog, or the
        // dialog is built with the default theme.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept in a field because the three helper calls below find their views through it, so
        // they must stay after this assignment.
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        getCandidateDetailFromDataBase();
        initViews();
        dissmissView();

        return this.view;
    }

    /**
     * Sets only the row labels and the title; the values beside them are filled by
     * putInfoIntoView.
     */
    private void initViews() {
        ((CustomTextView) view.findViewById(R.id.amcat_id)).setText(CommonUtils.findString("amcat_id",R.string.amcat_id));
        ((CustomTextView) view.findViewById(R.id.email)).setText(CommonUtils.findString("email",R.string.email));
        ((CustomTextView) view.findViewById(R.id.name)).setText(CommonUtils.findString("name",R.string.name));
        ((CustomTextView) view.findViewById(R.id.title_text)).setText(CommonUtils.findString("candidate_profile",R.string.candidate_profile));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reads both detail objects from the arguments and, for each one that is null, loads it
     * through UserDatabaseHelper; the user-details load is logged first. Both results then go to
     * putInfoIntoView.
     */
    private void getCandidateDetailFromDataBase() {

        UserDetails userDetails = getArguments().getParcelable("EXTRA_USER_DETAIL");
        CandidateDetails candidateDetails = getArguments().getParcelable("EXTRA_CANDIDATE_DETAILS");

        if(candidateDetails == null)
            candidateDetails = UserDatabaseHelper.fetchCandidateDetails(getActivity());

        if(userDetails == null) {
            // For this top-level class getEnclosingMethod returns null, so the method part of the
            // log text holds the full class name.
            CommonUtils.saveLogBeforeFetchingUserDetails(getActivity(),
                    "Class: "+getClass().getSimpleName(),
                    " method name: " + (getClass().getEnclosingMethod() == null ? getClass().getName(): getClass().getEnclosingMethod().getName()),
                    "",
                    false,
                    "");

            userDetails = UserDatabaseHelper.fetchUserDetailDB(getActivity());
        }

        putInfoIntoView(candidateDetails, userDetails);

    }

    /**
     * Expects non-null name and email strings from the candidate details, since each is tested
     * with length().
     */
    private void putInfoIntoView(CandidateDetails candidateDetails, UserDetails userDetails) {

        CustomTextView nameView = (CustomTextView) view.findViewById(R.id.nameView);
        CustomTextView svarIdView = (CustomTextView) view.findViewById(R.id.svarIdView);
        CustomTextView emailView = (CustomTextView) view.findViewById(R.id.emailView);
        LinearLayout nameParentView = (LinearLayout) view.findViewById(R.id.nameParentView);
        LinearLayout emailParentView = (LinearLayout) view.findViewById(R.id.email_parent_view);

        String firstName = candidateDetails.getFirstName();
        String middleName = candidateDetails.getMiddleName();
        String lastName = candidateDetails.getLastName();
        String emailId = candidateDetails.getEmailId();
        StringBuilder nameStringBuilder = new StringBuilder();

        // Each later part is appended with a leading space: first "Ann", middle "", last "Lee"
        // gives "Ann Lee", while an empty first name leaves the result starting with a space.
        if(firstName.length()>0)
            nameStringBuilder.append(firstName);
        if(middleName.length()>0)
            nameStringBuilder.append(" " + middleName);
        if(lastName.length()>0)
            nameStringBuilder.append(" " + lastName);

        // When all three parts are empty, the whole name row, label included, is hidden instead of
        // showing a blank value.
        if(nameStringBuilder.length()>0)
            nameView.setText(nameStringBuilder);
        else
            nameParentView.setVisibility(View.GONE);

        // The email row follows the same rule: an empty string hides the row instead of showing
        // blank text.
        if(emailId.length()>0)
            emailView.setText(emailId);
        else
            emailParentView.setVisibility(View.GONE);

        // The ID row is never hidden, and its value comes from the user details rather than the
        // candidate details.
        svarIdView.setText(userDetails.getAmcatId());

    }

    private void dissmissView() {

        CustomTextView okButton = (CustomTextView)view.findViewById(R.id.okViewBtn);
        okButton.setText(CommonUtils.findString("dismiss",R.string.dismiss));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses only while the fragment is visible, so a tap that arrives after it is
                // hidden does nothing.
                if (isVisible()) {
                    dismiss();
                }
            }
        });

    }

}
