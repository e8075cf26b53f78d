/*
 * Shows a dialog that cannot be cancelled, listing the keys of a language map passed in as
 * arguments, and reports the chosen one to the host activity. newInstance stores the map and a
 * default name in the argument Bundle, and onCreate reads them back. onCreateView builds the list,
 * preselects the default and wires the OK button. Tapping a row only moves the adapter's selected
 * index. OK sends that index's item in an "ACTION_AUTOMATA_MODULE_LANG" intent through the
 * callback the host supplies in onAttach, then dismisses.
 */
package com.norrolio.testamcatlib.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.adapter.AutomataModuleLangAdapter;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Dialog for choosing the automata module language.
 * Activities that contain this fragment must implement
 * {@link FragmentSingleButtonInteractionCallback}.
 */
public class AutomataModuleLangFragment extends DialogFragment {
    /**
     * Set from the host in onAttach and cleared in onDetach. The OK handler calls it without a
     * null check, so OK relies on the fragment being attached.
     */
    private FragmentSingleButtonInteractionCallback mListener;

    /**
     * Only the key set is read in this class, and its iteration order becomes the list order.
     */
    private TreeMap<String,Integer> allowedLang;
    private String defaultLangName;
    private AutomataModuleLangAdapter automataModuleLangAdapter;

    /**
     * The map is stored as a Serializable and cast back to TreeMap in onCreate, so the values
     * reach the fragment through its arguments rather than fields.
     */
    public static AutomataModuleLangFragment newInstance(TreeMap<String,Integer> allowedLang, String defaultLangName) {
        AutomataModuleLangFragment fragment = new AutomataModuleLangFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_ALLOWED_LANGUAGE",allowedLang);
        args.putString("EXTRA_AUTOMATA_DEFAULT_LANG_NAME",defaultLangName);

        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog builds the dialog, because the base
        // class reads the theme at that point.
        super.setStyle(android.R.style.Theme_Holo_Light_Dialog_MinWidth,android.R.style.Theme_Holo_Light_Dialog_MinWidth);

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Requested before the fragment's view is attached as content, since a window feature
        // cannot be requested after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Outside touches and Back are both ignored, which leaves the dismiss in the OK handler as
        // the exit shown here.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }
    public AutomataModuleLangFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            allowedLang = (TreeMap<String,Integer>)getArguments().getSerializable("EXTRA_ALLOWED_LANGUAGE");
            defaultLangName = getArguments().getString("EXTRA_AUTOMATA_DEFAULT_LANG_NAME");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view=inflater.inflate(R.layout.fragment_automata_module_lang, container, false);
        CustomTextView ctvHead=(CustomTextView)view.findViewById(R.id.ctv_automata_lang_head);
        ctvHead.setText(CommonUtils.findString("ctv_automata_lang_head",R.string.ctv_automata_lang_head));


        final CustomTextView cancel=(CustomTextView)view.findViewById(R.id.cancel_automata_dialog);
        cancel.setText(CommonUtils.findString("action_OK",R.string.action_OK));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A negative index means nothing is selected, for example when the default name
                // was not among the keys. In that case OK does nothing until the user taps a row.
                if (automataModuleLangAdapter.getSelectedIndex() < 0) {
                    return;
                }
                Intent broadcastIntent = new Intent("ACTION_AUTOMATA_MODULE_LANG");
                broadcastIntent.putExtra("EXTRA_AUTOMATA_DEFAULT_LANG",automataModuleLangAdapter.getItem(automataModuleLangAdapter.getSelectedIndex()));
                mListener.onActionPerformed(broadcastIntent);
                dismiss();
            }
        });

        final ListView listViewAutomata=(ListView)view.findViewById(R.id.listView_automata_language);
        // List positions follow the map's key order, which is how a selected position maps back to
        // a language name.
        ArrayList<String> allowedLangList=new ArrayList<String>(allowedLang.keySet());

        automataModuleLangAdapter = new AutomataModuleLangAdapter(getActivity(), R.layout.listitem_automata_language, allowedLangList);

        listViewAutomata.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listViewAutomata.setAdapter(automataModuleLangAdapter);

        // indexOf returns -1 when the default name is absent or null. Example: with keys [C, Java,
        // Python] and default Java, index 1 is preselected.
        automataModuleLangAdapter.setSelectedIndex(allowedLangList.indexOf(defaultLangName));
        automataModuleLangAdapter.notifyDataSetChanged();

        listViewAutomata.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The adapter tracks the selection itself, and notifyDataSetChanged redraws the
                // rows so the highlight moves to position i.
                automataModuleLangAdapter.setSelectedIndex(i);
                automataModuleLangAdapter.notifyDataSetChanged();

                listViewAutomata.setSelection(automataModuleLangAdapter.getPosition(i));
                DebugToast.show(getActivity(), automataModuleLangAdapter.getItem(i));
            }
        });

        return view;
    }

    /**
     * Passes a null intent to the listener only when one is attached. The uri argument is not
     * read.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onActionPerformed(null);
        }
    }
    /**
     * Both onAttach overloads assign the listener, so it is set whichever one the platform calls.
     * A host without the interface fails immediately with a RuntimeException.
     */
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
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }

}
