/*
 * Lets the user pick one language from an allowed list in a dialog pinned to the top end corner of
 * the screen. The allowed codes, the current code and a multilingual flag come in through the
 * arguments. initViews turns each code into a display name and marks the current one as selected.
 * On a tap it records an analytics event, sends an "ACTION_TOGGLE_LANGUAGE" intent with the chosen
 * code and name to the host callback, and closes. The host must implement
 * FragmentSingleButtonInteractionCallback, which is checked on attach.
 */
package com.norrolio.testamcatlib.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.adapter.ModuleLanguageAdapter;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.LocaleMapper;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

public class ModuleLanguageDialogFragment extends DialogFragment {

    private ArrayList<String> allowedLanguageList;
    private FragmentSingleButtonInteractionCallback mListener;
    private String defaultLanguageCode;
    private ModuleLanguageAdapter moduleLanguageAdapter;
    private boolean forMultilingual;
    /**
     * Stays -1 when the default code is not in the allowed list, and is passed to the adapter as
     * is.
     */
    private int selectedIndex = -1;
    private Tracker mTracker;

    public static ModuleLanguageDialogFragment newInstance(ArrayList<String>
                                                                   allowedLanguageList,
                                                           String defaultLanguageCode, boolean forMultilingual) {
        ModuleLanguageDialogFragment frag = new ModuleLanguageDialogFragment();
        Bundle args = new Bundle();
        // The list is stored as a Serializable, so onCreate casts it back to ArrayList<String>.
        args.putSerializable("EXTRA_ALLOWED_LANGUAGE", allowedLanguageList);
        args.putString("EXTRA_DEFAULT_LANGUAGE", defaultLanguageCode);
        args.putBoolean("EXTRA_FO_MULTILINGUAL", forMultilingual);
        frag.setArguments(args);
        return frag;
    }

    public void onCreate(Bundle savedInstanceState) {
        // The tracker is fetched before super.onCreate; getActivity is already available because
        // onAttach runs before onCreate.
        mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            allowedLanguageList = (ArrayList<String>) getArguments().
                    getSerializable("EXTRA_ALLOWED_LANGUAGE");
            defaultLanguageCode = getArguments().
                    getString("EXTRA_DEFAULT_LANGUAGE");
            forMultilingual = getArguments().
                    getBoolean("EXTRA_FO_MULTILINGUAL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_module_language_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied here, after the dialog window exists, to give the window a fixed width from a
        // dimension and a height that wraps its content.
        int width = getResources().getDimensionPixelSize(R.dimen.width_dialog_module_language);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(width, height);
    }

    private void initViews(View view) {
        CustomTextView txt_label = (CustomTextView) view.findViewById(R.id.view);
        if (txt_label != null) {
            txt_label.setText(CommonUtils.findString("label_select_language",
                    R.string.label_select_language));
        }
        ListView listView = (ListView) view.findViewById(R.id.listView_module_language_dialog);
        // Single choice mode lets the list hold one checked row; the selection the adapter shows
        // comes from its own index.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The language_list string array is parsed into a map, which is looked up by language code
        // below and used only when forMultilingual is false.
        HashMap<String, String> languageHashMap = TestUtil.parseStringArrayToMap
                (CommonUtils.findStringArray("language_list", R.array.language_list));
        ArrayList<String> languageList = new ArrayList<String>();
        for (int index = 0; index < allowedLanguageList.size(); index++) {
            // If the default code appears more than once, the last match wins; for example,
            // allowed codes ["en", "hi"] with default "hi" give selectedIndex 1.
            if (defaultLanguageCode.equals(allowedLanguageList.get(index))) {
                selectedIndex = index;
            }
            // A code missing from the map adds null, so languageList always stays the same length
            // as allowedLanguageList and index i matches in both.
            if (forMultilingual) {
                languageList.add(LocaleMapper.getLocaleValue(allowedLanguageList.get(index)));
            } else {
                languageList.add(languageHashMap.get(allowedLanguageList.get(index)));
            }
        }
        // The adapter receives the codes and names as parallel lists that are matched by index.
        moduleLanguageAdapter = new ModuleLanguageAdapter(getActivity(),
                R.layout.listitem_module_language, allowedLanguageList, languageList);
        listView.setAdapter(moduleLanguageAdapter);
        moduleLanguageAdapter.setSelectedIndex(selectedIndex);
        moduleLanguageAdapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View itemView, final int position, long id) {
                // The adapter's selection moves to the tapped position first; the event action and
                // the intent extras below are read back from the adapter afterwards.
                moduleLanguageAdapter.setSelectedIndex(position);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CommonUtils.findString("category_language_cta", R.string.category_language_cta))
                        .setAction(moduleLanguageAdapter.getSelectedLanguageName())
                        .build());
                moduleLanguageAdapter.notifyDataSetChanged();
                Intent intent = new Intent("ACTION_TOGGLE_LANGUAGE");
                intent.putExtra("EXTRA_SELECTED_LANGUAGE_CODE",
                        moduleLanguageAdapter.getSelectedLanguageCode());
                intent.putExtra("EXTRA_SELECTED_LANGUAGE_NAME",
                        moduleLanguageAdapter.getSelectedLanguageName());

                // mListener is set in onAttach and cleared in onDetach, so this call needs the
                // fragment to still be attached when the row is tapped.
                mListener.onActionPerformed(intent);
                // The dialog closes only after the host has been handed the intent.
                dismiss();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The framework's onAttach(Context) also calls onAttach(Activity) below when there is an
        // activity, so the same check can run twice with the same result.
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            mListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentSingleButtonInteractionCallback");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentSingleButtonInteractionCallback) {
            mListener = (FragmentSingleButtonInteractionCallback) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement FragmentSingleButtonInteractionCallback");

        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is applied before super.onCreateDialog so the dialog is built with the
        // no-action-bar theme.
        super.setStyle(android.R.style.Theme_DeviceDefault_Dialog_NoActionBar,
                android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The fullscreen flag hides the status bar while the dialog is shown.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_module_language_white);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        // The offsets are measured from the top and end edges because the gravity below anchors
        // the window to the top end corner.
        wmlp.y = getResources().getDimensionPixelSize(R.dimen.vertical_margin_dialog_module_language);
        wmlp.x = getResources().getDimensionPixelSize(R.dimen.horizontal_margin_dialog_module_language);
        wmlp.gravity = Gravity.TOP | Gravity.END;
        dialog.getWindow().setAttributes(wmlp);
        return dialog;
    }
}
