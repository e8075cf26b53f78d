/*
 * Lets the user choose optional modules for a test in steps, driven by one proceed button. The
 * first tap swaps the read-only compulsory list for the recommended and optional modules in
 * multiple-choice mode. A later tap checks that the count lies between min and max and shows
 * compulsory plus chosen modules. The last tap sends the chosen ids as a JSON array to the host
 * through the callback. onActivityCreated must call findViews before fillView, because fillView
 * uses the listView and proceedBtn that findViews looks up. Each module's own checked flag and the
 * ListView's checked positions are kept in step and are both read when the JSON is built.
 */
package com.norrolio.testamcatlib.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.adapter.ChooseModuleListingAdapter;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.TestDetailAmcat;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.InfoView;
import com.norrolio.testamcatlib.views.ProceedButtonView;
import com.norrolio.testamcatlib.views.StepCheckView;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ChooseOptionalModuleFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private TestDetailAmcat testDetailAmcat;
    private ArrayList<ModuleInfo> moduleList;
    private FragmentSingleButtonInteractionCallback mListener;
    private ListView listView;
    private ChooseModuleListingAdapter chooseModuleListingAdapter;
    private ChooseModuleListingAdapter compulsoryModuleListingAdapter;
    private ProceedButtonView proceedBtn;
    private InfoView infoView;
    private StepCheckView stepCheckView;
    /**
     * Bounds on how many optional modules may be chosen, worked out at the start of findViews from
     * the test detail.
     */
    private int max, min;
    private AlertDialog alertDialog;
    /**
     * JSON array of selected module ids, built when the count passes validation and reused by the
     * final submit tap.
     */
    private String moduleJson;
    /**
     * Compulsory modules followed by the chosen ones, rebuilt on every call to
     * getSelectedModuleIdsJSON and shown as the final read-only list.
     */
    private ArrayList<ModuleInfo> totalSelectedModuleList;

    public ChooseOptionalModuleFragment() {
        // Required empty public constructor
    }

    /**
     * The test detail is passed as a parcelable in the arguments, so onCreate can read it back
     * after the platform recreates the fragment.
     */
    public static ChooseOptionalModuleFragment newInstance(TestDetailAmcat testDetailAmcat) {
        ChooseOptionalModuleFragment fragment = new ChooseOptionalModuleFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, testDetailAmcat);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            testDetailAmcat = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_choose_optional_module, container, false);

        return view;
    }

    /**
     * Both onAttach overloads keep the host as the callback and fail at once with a
     * RuntimeException when the host does not implement it, so later onActionPerformed calls have
     * a target.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            mListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            mListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views and the min and max bounds must exist before fillView installs adapters on
        // listView or disables proceedBtn.
        findViews(getView());
        fillView(testDetailAmcat);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AMLog.d("detached");
        mListener = null;
    }

    private void findViews(View view) {
        // A numOptionalModule other than -1 fixes the range, e.g. 3 gives min 1 and max 3. If min
        // exceeds max, both become max, e.g. min 4 and max 2 give 2 and 2. Otherwise a negative
        // min, e.g. -1, becomes 0.
        if(testDetailAmcat.getNumOptionalModule()!=-1) {
            min = 1;
            max = testDetailAmcat.getNumOptionalModule();
        }else if(testDetailAmcat.getMinOptionalModules() > testDetailAmcat.getMaxOptionalModules()){
            max = testDetailAmcat.getMaxOptionalModules();
            min = testDetailAmcat.getMaxOptionalModules();
        }else {
            max = testDetailAmcat.getMaxOptionalModules();
            if (testDetailAmcat.getMinOptionalModules() > -1) {
                min = testDetailAmcat.getMinOptionalModules();
            } else {
                min = 0;
            }
        }
        listView = (ListView) view.findViewById(R.id.listView_choose_listing);
        stepCheckView = (StepCheckView) view.findViewById(R.id.step_check_view_choose_listing);
        proceedBtn = (ProceedButtonView) view.findViewById(R.id.btn_proceed_choose_listing);
        if(proceedBtn != null) {
            proceedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the step view is visible, each tap advances a step. Once validation
                    // hides it, the next tap submits the selection.
                    if (stepCheckView != null && stepCheckView.getVisibility() == View.VISIBLE) {
                        switch (stepCheckView.getCheckedStatus()) {
                            // Step 0 turns the list into a chooser. It switches to the recommended
                            // and optional adapter, shows the range hint and enables multiple
                            // choice.
                            case 0:
                                stepCheckView.setStep1Check(true);
                                listView.setAdapter(chooseModuleListingAdapter);
                                listView.setClickable(true);
                                if (infoView != null) {
                                    infoView.setInfoText(String.format(CommonUtils.findString("msg_choose_max_module_info", R.string.msg_choose_max_module_info), max, min));
                                }
                                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Tapping a checked module clears its model flag, and the
                                        // adapter redraws to match.
                                        if (moduleList.get(position).isChecked()) {
                                            moduleList.get(position).setChecked(false);
                                            chooseModuleListingAdapter.notifyDataSetChanged();
                                        } else {
                                            // In multiple-choice mode the ListView has already
                                            // toggled the tapped row before this listener runs, so
                                            // the count includes it. With max 2, a third pick
                                            // gives a count of 3 and is rejected. The row is then
                                            // unchecked again and the limit dialog is shown.
                                            if (listView.getCheckedItemCount() <= max) {
                                                moduleList.get(position).setChecked(true);
                                                chooseModuleListingAdapter.notifyDataSetChanged();
                                            } else {
                                                listView.setItemChecked(position, false);
                                                alertDialog = TestUtil.showAlertDialog(getActivity(), CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), String.format(CommonUtils.findString("msg_extra_max_module", R.string.msg_extra_max_module), max), CommonUtils.findString("action_OK", R.string.action_OK), true, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        alertDialog.dismiss();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                                break;
                            // Step 1 marks the second step and then falls through to the same
                            // validation as step 2.
                            case 1:
                                stepCheckView.setStep2Check(true);
                                // falls through to validate the selection
                            case 2:
                                int checkedCount = listView.getCheckedItemCount();
                                AMLog.d("checked count = " + checkedCount);
                                // With min 1 and max 3, a count of 0 shows the dialog, while a
                                // count of 2 hides the step view and moves on.
                                if (checkedCount >= min && checkedCount <= max) {
                                    //set invisible
                                    //call selected ids json
                                    stepCheckView.setVisibility(View.GONE);
                                    // Builds the JSON and fills totalSelectedModuleList, which the
                                    // final adapter below displays.
                                    moduleJson = getSelectedModuleIdsJSON();

                                    //Show final listing

                                    if (totalSelectedModuleList != null) {
                                        ChooseModuleListingAdapter selectedAdapter = new ChooseModuleListingAdapter(getActivity(), R.layout.listitem_choose_listing, totalSelectedModuleList, false);
                                        listView.setAdapter(selectedAdapter);
                                        // Removing the listener makes the final list read-only.
                                        listView.setOnItemClickListener(null);
                                        infoView.setInfoText(CommonUtils.findString("msg_final_module_listing", R.string.msg_final_module_listing));
                                    }
                                } else {
                                    //Show dialog
                                    alertDialog = TestUtil.showAlertDialog(getActivity(), CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), String.format(CommonUtils.findString("msg_extra_modules", R.string.msg_extra_modules), min), CommonUtils.findString("action_OK", R.string.action_OK), true, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                        }
                                    });

                                }
                                break;
                        }
                    } else {
                        // The JSON is built here when no validation tap has produced it yet.
                        if(moduleJson == null){
                            moduleJson = getSelectedModuleIdsJSON();
                        }
                        AMLog.d("module json : " + moduleJson);
                        // The host receives the ids as the EXTRA_SELECTED_MODULE_ID_JSON extra on
                        // an ACTION_POST_MODULE_SELECTED intent.
                        Intent intent = new Intent("ACTION_POST_MODULE_SELECTED");
                        intent.putExtra("EXTRA_SELECTED_MODULE_ID_JSON", moduleJson);
                        mListener.onActionPerformed(intent);
                    }
                }
            });
            proceedBtn.setEnabled(true);
        }
        infoView = (InfoView) view.findViewById(R.id.info_view_choose_listing);

        if (infoView != null) {
            infoView.setInfoText(CommonUtils.findString("info_text_module_listing", R.string.info_text_module_listing));
            infoView.configureTextPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), 0);
        }
    }

    /**
     * Recommended modules are flagged and placed first, then the optional ones are added. The
     * compulsory list is shown at first, with clicks off. When there are neither recommended nor
     * optional modules, an error dialog is shown and proceed is disabled.
     */
    private void fillView(TestDetailAmcat testDetailAmcat) {
        moduleList = new ArrayList<>();
        if(testDetailAmcat != null) {
            if(testDetailAmcat.getRecommendedModules() != null && testDetailAmcat.getRecommendedModules().size() > 0) {
                for (ModuleInfo moduleInfo : testDetailAmcat.getRecommendedModules()) {
                    moduleInfo.setRecommended(true);
                    moduleList.add(moduleInfo);
                }
            }
            if(testDetailAmcat.getOptionalModules() != null && testDetailAmcat.getOptionalModules().size() > 0) {
                moduleList.addAll(testDetailAmcat.getOptionalModules());
            }
            compulsoryModuleListingAdapter = new ChooseModuleListingAdapter(getActivity(), R.layout.listitem_choose_listing, testDetailAmcat.getCompulsoryModules(), false);
            if (moduleList.size() > 0) {
                chooseModuleListingAdapter = new ChooseModuleListingAdapter(getActivity(), R.layout.listitem_choose_listing, moduleList, true);
                listView.setAdapter(compulsoryModuleListingAdapter);
                listView.setClickable(false);
            } else {
                TestUtil.showErrorDialog(getActivity(), CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), "Optional or recommended modules not found \n Showing static data instead. Please report the issue");
                proceedBtn.setEnabled(false);
            }
        }else {
            TestUtil.showErrorDialog(getActivity(), CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), "TestDetailAmcat is null");

        }
    }

    /**
     * Compulsory module ids come first, then the id of each position checked both in the ListView
     * and in the model. Gson writes the integer list as a JSON array, e.g. compulsory 5 and 7 plus
     * chosen 12 give "[5,7,12]".
     */
    private String getSelectedModuleIdsJSON() {
        ArrayList<Integer> selectedId = new ArrayList<Integer>();
        totalSelectedModuleList = new ArrayList<ModuleInfo>();
        totalSelectedModuleList.addAll(testDetailAmcat.getCompulsoryModules());
        for(ModuleInfo moduleInfo : testDetailAmcat.getCompulsoryModules()){
            selectedId.add(moduleInfo.getModuleId());
        }
        // The checked-positions array can keep entries whose value is false for rows that were
        // unchecked, so each entry's value is tested before its key is used.
        SparseBooleanArray sparseBooleanArray = listView.getCheckedItemPositions();
        for(int i=0;i<sparseBooleanArray.size();i++){
            if(sparseBooleanArray.valueAt(i) && moduleList.get(sparseBooleanArray.keyAt(i)).isChecked()) {
                selectedId.add(moduleList.get(sparseBooleanArray.keyAt(i)).getModuleId());
                // Chosen modules have their recommended flag cleared before they join the final
                // list.
                moduleList.get(sparseBooleanArray.keyAt(i)).setRecommended(false);
                totalSelectedModuleList.add(moduleList.get(sparseBooleanArray.keyAt(i)));
            }
        }
        Gson gson = new Gson();
        String selectedIdJSON = gson.toJson(selectedId);
        AMLog.d("module json : " + selectedIdJSON);
        return selectedIdJSON;
    }
}
