/*
 * Binds FAQContent question and answer pairs to RecyclerView rows, one row per entry of a list
 * held by reference. Expansion lives only in the row views: each bind starts the answer hidden,
 * and a click listener on the whole row flips its visibility.
 */
package com.norrolio.testamcatlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.model.FAQContent;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.ArrayList;

/**
 * FAQ list: each row shows a question; tapping it shows or hides its answer.
 */
public class TestFAQAdapter extends RecyclerView.Adapter<TestFAQAdapter.FAQViewHolder> {

    private final Context context;
    private final ArrayList<FAQContent> faqList;

    public TestFAQAdapter(Context context, ArrayList<FAQContent> faqList) {
        this.context = context;
        this.faqList = faqList;
    }

    @NonNull
    @Override
    public FAQViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_test_faq, parent, false);
        return new FAQViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final FAQViewHolder holder, int position) {
        FAQContent faqContent = faqList.get(position);
        holder.txtQuestion.setText(faqContent.getFaqQues());
        holder.txtAnswer.setText(faqContent.getFaqAns());
        // Reset on every bind so a recycled row never shows the answer of the question it held
        // before; scrolling a row out of view and back also collapses it.
        holder.txtAnswer.setVisibility(View.GONE);
        // A new listener is set per bind and uses the holder, not the position, so it always acts
        // on the row it is attached to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.txtAnswer.setVisibility(holder.txtAnswer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return faqList.size();
    }

    static class FAQViewHolder extends RecyclerView.ViewHolder {
        final CustomTextView txtQuestion;
        final CustomTextView txtAnswer;

        FAQViewHolder(View itemView) {
            super(itemView);
            txtQuestion = itemView.findViewById(R.id.text_faq_question);
            txtAnswer = itemView.findViewById(R.id.text_faq_answer);
        }
    }
}
