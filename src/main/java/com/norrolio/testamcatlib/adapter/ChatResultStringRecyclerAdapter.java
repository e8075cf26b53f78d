/*
 * Shows search result strings in a RecyclerView using the platform's single-line list row. The
 * adapter owns a private copy of the rows. Callers replace them wholesale with updateList or empty
 * them with clearList, and both redraw every row at once.
 */
package com.norrolio.testamcatlib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * One row per record found by a chat simulation database search, showing its display string.
 */
public class ChatResultStringRecyclerAdapter extends RecyclerView.Adapter<ChatResultStringRecyclerAdapter.ResultViewHolder> {

    private final ArrayList<String> resultList;

    /**
     * The rows are a copy of the given list, so later changes to it show only through updateList.
     */
    public ChatResultStringRecyclerAdapter(ArrayList<String> resultList) {
        this.resultList = new ArrayList<>(resultList);
    }

    @NonNull
    @Override
    public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The platform row layout holds one TextView with the id text1, which is what the holder
        // looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
        holder.textView.setText(resultList.get(position));
    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }

    public void updateList(ArrayList<String> newList) {
        // The rows are cleared before copying, so a null newList throws with the rows already
        // emptied. The elements of newList are copied, so later edits to newList stay invisible
        // until the next update.
        resultList.clear();
        resultList.addAll(newList);
        // A full data-set change rebinds every row without per-row animations, because no
        // individual change is computed.
        notifyDataSetChanged();
    }

    public void clearList() {
        resultList.clear();
        notifyDataSetChanged();
    }

    static class ResultViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ResultViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(android.R.id.text1);
        }
    }
}
