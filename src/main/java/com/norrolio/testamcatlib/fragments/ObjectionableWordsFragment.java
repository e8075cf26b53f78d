/*
 * Shows a list of objectionable words taken from a parcelled model, with a text field that narrows
 * the list as the user types. The model arrives through the fragment arguments in onCreate, and
 * init needs it, because the full list fills the ListView and the word filter runs on it. Each
 * text change builds a new sublist and a new adapter through setAdapter.
 */
package com.norrolio.testamcatlib.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.model.ContentModerationClientPropertyModel;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Fragment to display the list of objectionable words.
 * The {@link ListView} is filterable with a search field.
 */
public class ObjectionableWordsFragment extends Fragment {
    /**
     * Model that encapsulate additional test info
     */
    private ContentModerationClientPropertyModel mModel;

    /**
     * Simple View to display and search objectionable words
     */
    private ListView mListView;

    /**
     * Text field whose changes filter the list; it is found and wired in init.
     */
    private EditText mSearchView;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static ObjectionableWordsFragment newInstance(ContentModerationClientPropertyModel model) {
        // The model is stored under the same key that onCreate reads, so the two string literals
        // must stay identical.
        ObjectionableWordsFragment fragment = new ObjectionableWordsFragment();
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_Client_Additional_Properties", model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // This assumes that arguments were set, as newInstance does, because getArguments() is
        // called without a null check, and init later relies on mModel being present.
        mModel = args.getParcelable("EXTRA_Client_Additional_Properties");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.objectionable_words_fragment,
                container, false);
        // init needs the inflated view to find the search field and the list, so it runs before
        // the view is returned.
        init(view);
        return view;
    }

    private void init(View view){
        mSearchView = view.findViewById(R.id.searchView_resume_test);
        mSearchView.setHint(CommonUtils.findString("searchView_hint_text", R.string.searchView_hint_text));

        mListView = view.findViewById(R.id.list_item);
        // The list starts with every word from the model, before any text has been typed.
        setAdapter(mModel.getObjectionableWords());
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The sublist is rebuilt from the full model list on every change, so deleting
                // characters widens the matches again.
                ArrayList<String> subList = new ArrayList<>();
                for(String objectionableWords: mModel.getObjectionableWords()){
                    // String.contains does a case-sensitive substring match, so an empty field
                    // matches every word; for example, typing "ad" keeps "bad" and "adult" but not
                    // "Adult".
                    if (objectionableWords.contains(s)){
                        subList.add(objectionableWords);
                    }
                }

                setAdapter(subList);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setAdapter(ArrayList<String> arrayList){
        // A new adapter replaces the old one on each call, and it wraps the given list directly,
        // using the platform's single-line item layout.
        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1,
                arrayList);
        mListView.setAdapter(itemsAdapter);
    }
}
