package com.norrolio.testamcatlib.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.CommonSearchActivity;
import com.norrolio.testamcatlib.activity.RegistrationActivity;
import com.norrolio.testamcatlib.adapter.BubbleAdapter;
import com.norrolio.testamcatlib.adapter.DropDownAdapter;
import com.norrolio.testamcatlib.callbacks.BubbleClickListener;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.callbacks.LoadDataIntoMap;
import com.norrolio.testamcatlib.callbacks.ShowDataIntoList;
import com.norrolio.testamcatlib.model.RegistrationForm;
import com.norrolio.testamcatlib.model.SearchModel;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.utils.FilePathPicker;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;
import com.norrolio.testamcatlib.views.RegistrationFormView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One group of the registration form (RegistrationActivity): a RegistrationFormView per field of
 * the group. Lists that come from the server (country, state, city, degree, stream, college,
 * university) are requested from the activity with ACTION_FETCH_*_LIST and
 * EXTRA_REG_FORM_SUB_GROUP_ID and come back through setDataIntoMap; the candidate picks from them
 * in CommonSearchActivity (single or multi select). fetchValues reads every field; it returns null
 * when a mandatory field is not filled in (the field has already told the user).
 */
public class RegistrationFragment extends Fragment implements ShowDataIntoList, LoadDataIntoMap {

    private static final int REQUEST_CODE_STORAGE_PERMISSION = 517;

    private ArrayList<RegistrationForm> registrationForms;
    private LinearLayout groupBodyLayout;
    private FragmentSingleButtonInteractionCallback interactionListener;
    private int nextIndex;
    private int previousIndex;

    /**
     * Server lists by element key ("<subgroupId>_country", "<subgroupId>_State" ...).
     */
    private final HashMap<String, MyLinkedHashMap<String, String>> dataMap = new HashMap<>();
    /**
     * Element key of each field that uses a server list, by field name.
     */
    private final HashMap<String, String> elementKeyByName = new HashMap<>();
    private final HashMap<String, RegistrationFormView> formViewByName = new HashMap<>();
    private final HashMap<String, RecyclerView> multiSelectViewByName = new HashMap<>();
    private final HashMap<String, TextInputLayout> autoCompleteViewByName = new HashMap<>();
    private final Set<View> subGroupHeaders = new HashSet<>();
    private String resumeButtonText;

    public static RegistrationFragment newInstance(ArrayList<RegistrationForm> registrationForms) {
        RegistrationFragment fragment = new RegistrationFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("EXTRA_REGISTRATION_FORM", registrationForms);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            registrationForms = getArguments().getParcelableArrayList("EXTRA_REGISTRATION_FORM");
        }
        if (registrationForms == null) {
            registrationForms = new ArrayList<>();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement FragmentSingleButtonInteractionCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setFillViewport(true);
        // Each group is added over the last: the form on top covers those under it and takes their taps.
        scrollView.setBackgroundResource(R.color.screen_background);
        scrollView.setClickable(true);
        groupBodyLayout = new LinearLayout(getActivity());
        groupBodyLayout.setOrientation(LinearLayout.VERTICAL);
        groupBodyLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.addView(groupBodyLayout);
        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindFormViews();
        if (resumeButtonText != null) {
            setResumeUploadButtonText(resumeButtonText);
        }
        changeLabel();
    }

    /**
     * Going back hides this group and going forward shows it again. Either way the current group
     * has changed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        changeLabel();
    }

    /** Asks the activity to title the current group and set Previous and Next for it. */
    private void changeLabel() {
        if (interactionListener != null) {
            interactionListener.onActionPerformed(new Intent(Constants.ACTION_CHANGE_LABEL));
        }
    }

    /**
     * A subgroup header is placed before the first field of each labelled subgroup.
     */
    private void bindFormViews() {
        String lastSubgroupLabel = null;
        for (RegistrationForm registrationForm : registrationForms) {
            if (registrationForm == null) {
                continue;
            }
            String subgroupLabel = registrationForm.getSubgroupLabel();
            if (subgroupLabel != null && !subgroupLabel.trim().isEmpty() && !subgroupLabel.equals(lastSubgroupLabel)) {
                RegistrationFormView header = RegistrationFormView.getInstance(registrationForm, getActivity(), this, this, true, getActivity());
                if (header != null) {
                    subGroupHeaders.add(header);
                    groupBodyLayout.addView(header);
                }
            }
            lastSubgroupLabel = subgroupLabel;
            RegistrationFormView formView = RegistrationFormView.getInstance(registrationForm, getActivity(), this, this, false, getActivity());
            if (formView != null) {
                if (registrationForm.getName() != null) {
                    formViewByName.put(registrationForm.getName(), formView);
                }
                groupBodyLayout.addView(formView);
            }
        }
    }

    public LinearLayout getGroupBodyLayout() {
        return groupBodyLayout;
    }

    /**
     * Reads every visible field of the group, by field name. Null when a mandatory field is
     * missing. The security-question group (fields of type special case securityQuestionsId and
     * securityQuestionsAnswer) comes back as one first entry "securityQuestion" whose value is the
     * JSON text {"securityQuestionsId": id, "securityQuestionsAnswer": answer}, which
     * RegistrationActivity sends as the securityQuestion parameter.
     */
    public MyLinkedHashMap<String, Object> fetchValues() {
        MyLinkedHashMap<String, Object> values = readFields();
        if (values == null) {
            return null;
        }
        JSONObject security = new JSONObject();
        for (RegistrationForm registrationForm : registrationForms) {
            String special = registrationForm == null ? null : registrationForm.getTypeSpecialCase();
            if (("securityQuestionsId".equals(special) || "securityQuestionsAnswer".equals(special))
                    && values.containsKey(registrationForm.getName())) {
                try {
                    security.put(special, values.remove(registrationForm.getName()));
                } catch (JSONException e) {
                    AMLog.e(e);
                }
            }
        }
        if (security.length() == 0) {
            return values;
        }
        MyLinkedHashMap<String, Object> withSecurity = new MyLinkedHashMap<>();
        withSecurity.put("securityQuestion", security.toString());
        withSecurity.putAll(values);
        return withSecurity;
    }

    private MyLinkedHashMap<String, Object> readFields() {
        MyLinkedHashMap<String, Object> values = new MyLinkedHashMap<>();
        if (groupBodyLayout == null) {
            return values;
        }
        for (int i = 0; i < groupBodyLayout.getChildCount(); i++) {
            View child = groupBodyLayout.getChildAt(i);
            if (!(child instanceof RegistrationFormView) || subGroupHeaders.contains(child) || child.getVisibility() != View.VISIBLE) {
                continue;
            }
            RegistrationForm registrationForm = (RegistrationForm) child.getTag();
            if (registrationForm == null || registrationForm.getName() == null) {
                continue;
            }
            String elementKey = elementKeyByName.get(registrationForm.getName());
            MyLinkedHashMap<String, String> keyValueMap = elementKey != null ? dataMap.get(elementKey) : null;
            Object value = ((RegistrationFormView) child).getValue(keyValueMap);
            // "" marks a mandatory field that failed its check; " " a field that holds no value.
            if ("".equals(value) && registrationForm.isMandatory()) {
                return null;
            }
            if (" ".equals(value)) {
                continue;
            }
            values.put(registrationForm.getName(), value);
        }
        return values;
    }

    /**
     * A server list arrived (action = list kind, EXTRA_DATA_KEY, REGISTRATION_FORM_DATA): it is
     * kept for the search screen and its placeholder is shown in the field's spinner.
     */
    @SuppressWarnings("unchecked")
    public void setDataIntoMap(Intent intent) {
        String elementKey = intent.getStringExtra("EXTRA_DATA_KEY");
        Object data = intent.getSerializableExtra("REGISTRATION_FORM_DATA");
        if (elementKey == null || !(data instanceof Map)) {
            return;
        }
        MyLinkedHashMap<String, String> keyValueMap = new MyLinkedHashMap<>();
        keyValueMap.putAll((Map<String, String>) data);
        dataMap.put(elementKey, keyValueMap);
        for (Map.Entry<String, String> entry : elementKeyByName.entrySet()) {
            if (elementKey.equals(entry.getValue())) {
                setSpinnerData(entry.getKey(), keyValueMap, null);
            }
        }
        // Fields asking for this list before knowing its key (city, college) find it by suffix.
        String suffix = elementKey.substring(elementKey.indexOf('_') + 1);
        for (String name : formViewByName.keySet()) {
            if (!elementKeyByName.containsKey(name) && name.toLowerCase().contains(suffix.toLowerCase())
                    && elementKey.startsWith(((RegistrationForm) formViewByName.get(name).getTag()).getSubgroupId() + "_")) {
                elementKeyByName.put(name, elementKey);
                setSpinnerData(name, keyValueMap, null);
            }
        }
    }

    /**
     * Fills the spinner (child 1 of the field's layout) with the list and selects the given key,
     * or the placeholder.
     */
    private void setSpinnerData(String name, MyLinkedHashMap<String, String> keyValueMap, String selectedKey) {
        RegistrationFormView formView = formViewByName.get(name);
        if (formView == null || !(formView.getChildAt(0) instanceof LinearLayout)) {
            return;
        }
        View second = ((LinearLayout) formView.getChildAt(0)).getChildAt(1);
        if (!(second instanceof Spinner)) {
            return;
        }
        Spinner spinner = (Spinner) second;
        spinner.setAdapter(new DropDownAdapter(getActivity(), keyValueMap));
        if (selectedKey != null) {
            int index = new ArrayList<>(keyValueMap.keySet()).indexOf(selectedKey);
            if (index >= 0) {
                spinner.setSelection(index);
            }
        }
    }

    @Override
    public void loadData(String value, String elementKey, int subgroupId, MyLinkedHashMap<String, String> keyValueMap, int groupId) {
        String suffix = elementKey.substring(elementKey.indexOf('_') + 1);
        String action = null;
        switch (suffix) {
            case "country":
                action = "ACTION_FETCH_COUNTRY_LIST";
                break;
            case "State":
                action = "ACTION_FETCH_STATE_LIST";
                break;
            case "degree":
                action = "ACTION_FETCH_DEGREE_LIST";
                break;
            case "university":
                action = "ACTION_FETCH_UNIVERSITY_LIST";
                break;
            case "college":
                action = "ACTION_FETCH_COLLEGE_LIST";
                break;
            case "degreeSelector":
                // value is the picked option text (radio) or the field name (spinner, where the map
                // holds only the picked entry).
                if (keyValueMap != null && !keyValueMap.isEmpty() && getActivity() instanceof RegistrationActivity) {
                    String key = keyValueMap.size() == 1 ? keyValueMap.getKey(0) : CommonUtils.getKeyFromValueHashMap(keyValueMap, value);
                    if (key != null) {
                        ((RegistrationActivity) getActivity()).setDegreeSelectorId(key, groupId);
                    }
                }
                return;
            default:
                // Lists that depend on another choice (stream after degree, city after state).
                if (keyValueMap != null) {
                    dataMap.put(elementKey, keyValueMap);
                }
                break;
        }
        if (value != null && !"degreeSelector".equals(suffix)) {
            elementKeyByName.put(value, elementKey);
        }
        if (action != null && interactionListener != null) {
            Intent intent = new Intent(action);
            intent.putExtra("EXTRA_REG_FORM_SUB_GROUP_ID", subgroupId);
            interactionListener.onActionPerformed(intent);
        }
    }

    @Override
    public void showList(String name, String elementKey) {
        elementKeyByName.put(name, elementKey);
        MyLinkedHashMap<String, String> keyValueMap = dataMap.get(elementKey);
        if (keyValueMap == null || keyValueMap.isEmpty()) {
            AMLog.d("no data yet for " + elementKey);
            return;
        }
        Intent intent = new Intent(getActivity(), CommonSearchActivity.class);
        intent.setAction(CommonSearchActivity.ACTION_SINGLE_SEARCH);
        intent.putParcelableArrayListExtra(CommonSearchActivity.SEARCHING_LIST, toSearchList(keyValueMap));
        intent.putExtra(CommonSearchActivity.NAME, name);
        startActivityForResult(intent, CommonSearchActivity.REQUEST_CODE_SINGLE_SELECT);
    }

    /**
     * The placeholder entries ("0", "-1") are not offered in the search list.
     */
    private ArrayList<SearchModel> toSearchList(MyLinkedHashMap<String, String> keyValueMap) {
        ArrayList<SearchModel> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : keyValueMap.entrySet()) {
            if ("0".equals(entry.getKey()) || "-1".equals(entry.getKey())) {
                continue;
            }
            list.add(new SearchModel(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    /**
     * Multi-select drop down (the view holds a RecyclerView of chosen bubbles at child 1) or
     * autocomplete box (a TextInputLayout): both open the search screen on a tap.
     */
    @Override
    public void onMultiSelect(View view, final RegistrationForm registrationForm) {
        final String name = registrationForm.getName();
        if (view instanceof TextInputLayout) {
            final TextInputLayout textInputLayout = (TextInputLayout) view;
            autoCompleteViewByName.put(name, textInputLayout);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyLinkedHashMap<String, String> keyValueMap = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");
                    Intent intent = new Intent(getActivity(), CommonSearchActivity.class);
                    intent.setAction(CommonSearchActivity.ACTION_SINGLE_SEARCH);
                    intent.putParcelableArrayListExtra(CommonSearchActivity.SEARCHING_LIST, toSearchList(keyValueMap));
                    intent.putExtra(CommonSearchActivity.NAME, name);
                    startActivityForResult(intent, CommonSearchActivity.REQUEST_CODE_SINGLE_SELECT);
                }
            };
            textInputLayout.setOnClickListener(listener);
            if (textInputLayout.getEditText() != null) {
                textInputLayout.getEditText().setOnClickListener(listener);
            }
            return;
        }
        if (!(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() < 2 || !(((ViewGroup) view).getChildAt(1) instanceof RecyclerView)) {
            return;
        }
        final RecyclerView recyclerView = (RecyclerView) ((ViewGroup) view).getChildAt(1);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new BubbleAdapter(new ArrayList<SearchModel>(), getActivity(), new BubbleClickListener() {
            @Override
            public void onBubbleClick(SearchModel searchModel, int position, int code) {
            }

            @Override
            public void onBubbleRemove(SearchModel searchModel, int position, int code) {
                ((BubbleAdapter) recyclerView.getAdapter()).removeWithAnimation(position);
            }
        }));
        multiSelectViewByName.put(name, recyclerView);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLinkedHashMap<String, String> keyValueMap = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");
                Intent intent = new Intent(getActivity(), CommonSearchActivity.class);
                intent.setAction(CommonSearchActivity.ACTION_MULTIPLE_SEARCH);
                intent.putParcelableArrayListExtra(CommonSearchActivity.SEARCHING_LIST, toSearchList(keyValueMap));
                intent.putParcelableArrayListExtra(CommonSearchActivity.SEARCHED_LIST,
                        new ArrayList<>(((BubbleAdapter) recyclerView.getAdapter()).getBubbleList()));
                intent.putExtra(CommonSearchActivity.NAME, name);
                startActivityForResult(intent, CommonSearchActivity.REQUEST_CODE_MULTI_SELECT);
            }
        });
    }

    @Override
    public void checkPermissionAndUploadResume(RegistrationForm registrationForm) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE_PERMISSION);
        } else {
            openFilePicker();
        }
    }

    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf", "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document"});
        if (CommonUtils.isActivityAvailableForIntent(getActivity(), intent)) {
            startActivityForResult(intent, RegistrationFormView.REQUEST_CODE_FILE_UPLOAD);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_STORAGE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openFilePicker();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case CommonSearchActivity.REQUEST_CODE_SINGLE_SELECT:
                onSingleItemSelected(data.getStringExtra(CommonSearchActivity.NAME),
                        (SearchModel) data.getParcelableExtra(CommonSearchActivity.SELECTED_ITEM));
                break;
            case CommonSearchActivity.REQUEST_CODE_MULTI_SELECT:
                List<SearchModel> selected = data.getParcelableArrayListExtra(CommonSearchActivity.SEARCHED_LIST);
                RecyclerView recyclerView = multiSelectViewByName.get(data.getStringExtra(CommonSearchActivity.NAME));
                // Back or up returns an empty list; the bubbles chosen before are then kept.
                if (recyclerView != null && selected != null && !selected.isEmpty()) {
                    BubbleAdapter bubbleAdapter = (BubbleAdapter) recyclerView.getAdapter();
                    for (int i = bubbleAdapter.getBubbleList().size() - 1; i >= 0; i--) {
                        bubbleAdapter.removeWithAnimation(i);
                    }
                    for (SearchModel searchModel : selected) {
                        bubbleAdapter.addWithAnimation(searchModel);
                    }
                }
                break;
            case RegistrationFormView.REQUEST_CODE_FILE_UPLOAD:
                Uri uri = data.getData();
                try {
                    String path = FilePathPicker.getPath(getActivity(), uri, true, 0);
                    if (path != null && interactionListener != null) {
                        Intent intent = new Intent("checkPermissionAndUploadResume");
                        intent.putExtra("path", path);
                        interactionListener.onActionPerformed(intent);
                    }
                } catch (Exception e) {
                    AMLog.e(e);
                }
                break;
        }
    }

    /**
     * A pick from a server list is shown in the field's spinner; a state then loads its cities
     * and colleges, a degree its streams.
     */
    private void onSingleItemSelected(String name, SearchModel searchModel) {
        if (name == null || searchModel == null) {
            return;
        }
        TextInputLayout autoComplete = autoCompleteViewByName.get(name);
        if (autoComplete != null && autoComplete.getEditText() != null) {
            EditText editText = autoComplete.getEditText();
            editText.setText(searchModel.getValue());
            editText.setTag(searchModel.getKey());
            return;
        }
        String elementKey = elementKeyByName.get(name);
        MyLinkedHashMap<String, String> keyValueMap = elementKey != null ? dataMap.get(elementKey) : null;
        if (keyValueMap == null) {
            return;
        }
        setSpinnerData(name, keyValueMap, searchModel.getKey());
        RegistrationFormView formView = formViewByName.get(name);
        if (formView == null || !(getActivity() instanceof RegistrationActivity)) {
            return;
        }
        int subgroupId = ((RegistrationForm) formView.getTag()).getSubgroupId();
        RegistrationActivity activity = (RegistrationActivity) getActivity();
        String suffix = elementKey.substring(elementKey.indexOf('_') + 1);
        if ("State".equals(suffix)) {
            activity.runCityParamApi(searchModel.getKey(), subgroupId);
            activity.runCollegeParamApi(searchModel.getKey(), subgroupId);
        } else if ("degree".equals(suffix)) {
            activity.runSubjectParamApi(searchModel.getKey(), subgroupId);
        }
    }

    /**
     * Shows the uploaded CV's file name on the upload button (last text of the File Upload row).
     */
    public void setResumeUploadButtonText(String text) {
        resumeButtonText = text;
        if (groupBodyLayout == null) {
            return;
        }
        for (int i = 0; i < groupBodyLayout.getChildCount(); i++) {
            View child = groupBodyLayout.getChildAt(i);
            if (child.getTag() instanceof RegistrationForm
                    && RegistrationFormView.RegistrationViewType.FILE_UPLOAD.equals(((RegistrationForm) child.getTag()).getType())
                    && child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof LinearLayout) {
                LinearLayout row = (LinearLayout) ((ViewGroup) child).getChildAt(0);
                View button = row.getChildAt(row.getChildCount() - 1);
                if (button instanceof TextView) {
                    ((TextView) button).setText(text);
                }
            }
        }
    }

    public int getNextIndex() {
        return nextIndex;
    }

    public void setNextIndex(int nextIndex) {
        this.nextIndex = nextIndex;
    }

    public int getPreviousIndex() {
        return previousIndex;
    }

    public void setPreviousIndex(int previousIndex) {
        this.previousIndex = previousIndex;
    }
}
