/*
 * Shows a dialog listing the app's supported interface languages with the current one preselected.
 * A tap on a row reports the chosen language to the host activity at once and closes the dialog.
 * onCreate reads the current code and gets an analytics tracker, onCreateDialog logs an event with
 * it, and onViewCreated builds the list in initialise. createLanguageDisplayValuesMap builds the
 * code-to-label map for the adapter and, as a side effect, sets selectedIndex, falling back to
 * English. initialise must therefore run it before reading selectedIndex. The choice goes out as
 * an "ACTION_TOGGLE_INTERFACE_LANGUAGE" intent through the callback set in onAttach.
 */
package com.norrolio.testamcatlib.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.adapter.InterfaceLanguageAdapter;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link ChooseLanguageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChooseLanguageFragment extends DialogFragment {

    /**
     * -1 means no preselection. Only createLanguageDisplayValuesMap fills it, and it stays -1 when
     * neither the default code nor "en" is in the list.
     */
    private int selectedIndex = -1;

    private FragmentSingleButtonInteractionCallback mListener;

    private String defaultLanguage;

    /**
     * Assigned in onCreate, which the fragment lifecycle runs before onCreateDialog uses it.
     */
    private Tracker mTracker;


    public static ChooseLanguageFragment newInstance(String defaultLanguage) {
        ChooseLanguageFragment fragment = new ChooseLanguageFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_DEFAULT_LANGUAGE", defaultLanguage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        {
            // Sends one analytics event carrying only a category each time onCreateDialog runs, so
            // every time the dialog is rebuilt it logs again.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(CommonUtils.findString("category_app_language_CTA",R.string.category_app_language_CTA))
                    .build());
        }
        super.setStyle(android.R.style.Theme_Holo_Light_Dialog_MinWidth,android.R.style.Theme_Holo_Light_Dialog_MinWidth);

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Unlike the other dialogs here, an outside touch closes this one without sending any
        // choice.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public ChooseLanguageFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // obtain the shared Tracker instance.
        mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());


        if (getArguments() != null) {

            defaultLanguage = getArguments().getString("EXTRA_DEFAULT_LANGUAGE");
            // Maps "id" to "in" so the code matches the "in" entry the language list and switch
            // use. Later comparisons ignore case, but this check does not.
            if (defaultLanguage.equals("id"))
                defaultLanguage = "in";

        }

    }

    private void initialise(View view) {

        CustomTextView ctvHead = (CustomTextView) view.findViewById(R.id.title_text_lang);
        if (ctvHead != null) {
            ctvHead.setText(CommonUtils.findString("choose_language_head", R.string.choose_language_head));
        }

        final CustomTextView cancel = (CustomTextView) view.findViewById(R.id.cancel_lang_dialog);
        cancel.setText(CommonUtils.findString("action_CANCEL",R.string.action_CANCEL));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isVisible keeps dismiss from being called while the dialog is not currently
                // shown.
                if (isVisible())
                    dismiss();
            }
        });

        final ListView listViewInterfaceLanguage = (ListView) view.findViewById(R.id.listView_interface_language);
        listViewInterfaceLanguage.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


        // Copied into a new ArrayList so the adapter gets a growable list rather than the
        // fixed-size Arrays.asList view.
        final ArrayList<String> interfaceLanguages = new ArrayList<>(Arrays.asList(Constants.SUPPORTED_INTERFACE_LANGUAGE_LOCALE));
        // Must run before the selectedIndex check below, because this call is what sets
        // selectedIndex.
        final HashMap<String, String> languageValues = createLanguageDisplayValuesMap(interfaceLanguages);
        final InterfaceLanguageAdapter interfaceLanguageAdapter = new InterfaceLanguageAdapter(getActivity(), R.layout.listitem_interface_language, interfaceLanguages, languageValues);

        listViewInterfaceLanguage.setAdapter(interfaceLanguageAdapter);
        // A non-negative index is the only value pushed to the adapter. Otherwise the list shows
        // with nothing marked.
        if(selectedIndex > -1){
            interfaceLanguageAdapter.setSelectedIndex(selectedIndex);
            interfaceLanguageAdapter.notifyDataSetChanged();
        }

        listViewInterfaceLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AMLog.d("item clicked position : "+i);
                // The selection is set before the two selected-language getters below are called.
                interfaceLanguageAdapter.setSelectedIndex(i);
                interfaceLanguageAdapter.notifyDataSetChanged();

                Intent broadcastIntent = new Intent("ACTION_TOGGLE_INTERFACE_LANGUAGE");
                broadcastIntent.putExtra("EXTRA_SELECTED_LANGUAGE_CODE",interfaceLanguageAdapter.getSelectedLanguageCode());
                broadcastIntent.putExtra("EXTRA_SELECTED_LANGUAGE_NAME",interfaceLanguageAdapter.getSelectedLanguageName());
                // Adds the host activity's class name next to the language code and name.
                broadcastIntent.putExtra("EXTRA_ACTIVITY_NAME", getActivity().getClass().getName());
                mListener.onActionPerformed(broadcastIntent);

                // There is no confirm step: a single tap sends the choice and closes the dialog.
                dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_choose_language, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() returns the view just passed in, because onCreateView returned it.
        initialise(getView());

    }

    /**
     * Example: for the list [en, es, in] with default "in", selectedIndex becomes 2 and all three
     * codes get labels. With default "xx" nothing matches, so the second loop finds "en" at 0.
     * Codes without a case get no entry in the map.
     */
    private HashMap<String, String> createLanguageDisplayValuesMap(ArrayList<String> interfaceLocaleValues) {
        final HashMap<String, String> languageValuesHashMap = new HashMap<>();

        for (int i = 0; i < interfaceLocaleValues.size(); i++) {

            String languageCode = interfaceLocaleValues.get(i);
            // The loop does not break on a match, so if a code appears twice the last index wins.
            if (defaultLanguage.equalsIgnoreCase(languageCode))
                selectedIndex = i;
            switch (languageCode) {
                case "en":
                    languageValuesHashMap.put(languageCode, CommonUtils.findString("english_lang_radio",R.string.english_lang_radio));
                    break;
                case "es":
                    languageValuesHashMap.put(languageCode, CommonUtils.findString("spanish_lang_radio",R.string.spanish_lang_radio));
                    break;
                case "de":
                    languageValuesHashMap.put(languageCode, CommonUtils.findString("german_lang_radio",R.string.german_lang_radio));
                    break;
                case "in":
                    languageValuesHashMap.put(languageCode, CommonUtils.findString("bahasa_lang_radio",R.string.bahasa_lang_radio));
                    break;
                case "zh":
                    languageValuesHashMap.put(languageCode, CommonUtils.findString("chinese_lang_radio",R.string.chinese_lang_radio));
                    break;
                case "hi":
                    languageValuesHashMap.put(languageCode, CommonUtils.findString("hindi_lang_radio",R.string.hindi_lang_radio));
                    break;
                case "nl":
                    languageValuesHashMap.put(languageCode, CommonUtils.findString("dutch_lang_radio",R.string.dutch_lang_radio));
                    break;
                case "fr":
                    languageValuesHashMap.put(languageCode, CommonUtils.findString("french_lang_radio",R.string.french_lang_radio));
                    break;
                case "it":
                    languageValuesHashMap.put(languageCode, CommonUtils.findString("italian_lang_radio",R.string.italian_lang_radio));
                    break;
                case "ja":
                    languageValuesHashMap.put(languageCode, CommonUtils.findString("japanese_lang_radio",R.string.japanese_lang_radio));
                    break;
                case "pt":
                    languageValuesHashMap.put(languageCode, CommonUtils.findString("portuguese_lang_radio",R.string.portuguese_lang_radio));
                    break;
                case "th":
                    languageValuesHashMap.put(languageCode, CommonUtils.findString("thai_lang_radio",R.string.thai_lang_radio));
                    break;
                case "vi":
                    languageValuesHashMap.put(languageCode, CommonUtils.findString("vietnamese_lang_radio",R.string.vietnamese_lang_radio));
                    break;
                case "ms":
                    languageValuesHashMap.put(languageCode, CommonUtils.findString("malay_lang_radio",R.string.malay_lang_radio));
                    break;
            }
        }
        // The fallback to English runs only when the default matched nothing, and it also keeps
        // the last match.
        if (selectedIndex == -1) {
            for (int i = 0; i < interfaceLocaleValues.size(); i++) {

                String languageCode = interfaceLocaleValues.get(i);
                if ("en".equalsIgnoreCase(languageCode)) {
                    selectedIndex = i;
                }
            }
        }
        return languageValuesHashMap;
    }

    /**
     * Either overload sets the listener, depending on which one the platform calls. A host without
     * the interface fails at attach with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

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
}
