/*
 * Shows the FAQ list in a RecyclerView under a collapsing toolbar, parsing the entries with
 * FAQContent.parseFaq and starting the list at the first or second item depending on the
 * "isTakeAmcat" extra.
 */
package com.norrolio.testamcatlib.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.adapter.TestFAQAdapter;
import com.norrolio.testamcatlib.model.FAQContent;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class TestFAQActivity extends AppCompatActivity{
    /**
     * Adapter positions the list opens at: 0 for the AMCAT path and 1 for the SVAR path.
     */
    private final int AMCAT_FAQ_POSITION = 0;
    private final int SVAR_FAQ_POSITION = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_faq);
        CollapsingToolbarLayout mainCollpasingToolBar = (CollapsingToolbarLayout) findViewById(R.id.main_collapsing);
        mainCollpasingToolBar.setTitle(CommonUtils.findString("faq_title", R.string.faq_title));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_faq);
        // A missing extra defaults to true, so the list starts at position 0.
        boolean isFromAmcat = getIntent().getBooleanExtra("isTakeAmcat", true);
        recyclerView.setAdapter(new TestFAQAdapter(this, FAQContent.parseFaq(this)));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // The scroll position is set on the layout manager before it is attached to the
        // RecyclerView, so it applies on the first layout.
        if(isFromAmcat) {
            linearLayoutManager.scrollToPosition(AMCAT_FAQ_POSITION);
        }else {
            linearLayoutManager.scrollToPosition(SVAR_FAQ_POSITION);
        }
        recyclerView.setLayoutManager(linearLayoutManager);
    }
}
