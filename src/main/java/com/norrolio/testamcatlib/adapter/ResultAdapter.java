/*
 * Binds ResultData entries to two-text rows in a RecyclerView, one row per entry. The list is held
 * by reference and the adapter has no update methods, so a caller that changes the list must call
 * a notify method itself.
 */
package com.norrolio.testamcatlib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.model.ResultData;

import java.util.List;

/**
 * One row per module on the score screen: module name and score.
 */
public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {

    private final List<ResultData> resultDataList;

    public ResultAdapter(List<ResultData> resultDataList) {
        this.resultDataList = resultDataList;
    }

    @NonNull
    @Override
    public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against parent without attaching, so its layout params come from the
        // RecyclerView, which attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_result, parent, false);
        return new ResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
        ResultData resultData = resultDataList.get(position);
        holder.txtModuleName.setText(resultData.getModuleName());
        holder.txtScore.setText(resultData.getScore());
    }

    @Override
    public int getItemCount() {
        return resultDataList.size();
    }

    static class ResultViewHolder extends RecyclerView.ViewHolder {
        final TextView txtModuleName;
        final TextView txtScore;

        ResultViewHolder(View itemView) {
            super(itemView);
            // listitem_result must contain both ids; otherwise the fields are null and binding
            // fails.
            txtModuleName = itemView.findViewById(R.id.text_result_module_name);
            txtScore = itemView.findViewById(R.id.text_result_score);
        }
    }
}
