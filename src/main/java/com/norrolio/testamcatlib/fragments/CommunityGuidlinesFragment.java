/*
 * Shows a spinner of policy titles taken from the client property model in the arguments, and
 * displays the selected policy's content rendered from HTML. Instances should come from
 * newInstance, because onCreate reads the model from the arguments without a null check and init
 * needs it.
 */
package com.norrolio.testamcatlib.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.model.ContentModerationClientPropertyModel;

public class CommunityGuidlinesFragment extends Fragment {

    private Spinner mSpinner;
    private TextView conetnt;
    private ContentModerationClientPropertyModel mModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mModel = getArguments().getParcelable("EXTRA_Client_Additional_Properties");

    }

    public static CommunityGuidlinesFragment newInstance(ContentModerationClientPropertyModel properties) {
        CommunityGuidlinesFragment communityGuidlinesFragment=new CommunityGuidlinesFragment();
        Bundle bundle=new Bundle();
        bundle.putParcelable("EXTRA_Client_Additional_Properties", properties);
        communityGuidlinesFragment.setArguments(bundle);
        return communityGuidlinesFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.community_guidline_fragment, container, false);
        init(view);
        return view;
    }

    /**
     * Titles and contents are parallel lists: picking spinner position n shows content n, so both
     * must have the same length and order.
     */
    private void init(View v) {
        mSpinner = (Spinner) v.findViewById(R.id.community_guidline_spinner);
        conetnt = (TextView) v.findViewById(R.id.guidline_text);
        ArrayAdapter<String> spinnerArrayAdapter 
                = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, mModel.getPolicytitle());

        mSpinner.setAdapter(spinnerArrayAdapter);
        mSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parentView, 
                                               View selectedItemView, 
                                               int position, long id) {
                        // Html.fromHtml turns the stored markup into styled text. The spinner's
                        // initial selection also triggers this, so the first policy appears
                        // without user action.
                        conetnt.setText(Html.fromHtml(mModel.getPolicycontent().get(position)));
                    }
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });


    }
}
