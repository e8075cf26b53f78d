/*
 * Keeps a RecyclerView of priority statements in step with a drag-to-rank interaction. onItemMove
 * reorders the shared statement list by adjacent swaps and mirrors each swap in the static
 * track_order, which then lists the original priorities in current row order. Expansion is keyed
 * by a statement's priority in track_expanded rather than by its position, so an expanded
 * statement stays expanded after it moves. Both static collections outlive any adapter instance
 * and carry over until something resets them.
 */
package com.norrolio.testamcatlib.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.model.SJTPriorityStatements;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Statements of an SJT priority question, reordered by dragging (see
 * SimpleItemTouchHelperCallback). The statement list is the question's own and is reordered in
 * place, so after a drag its order is the candidate's ranking; each row shows its rank (position
 * + 1) and the heading, and tapping a row shows or hides the statement content.
 * <p>
 * The state is static so that it survives the fragment rebuilding the adapter; the fragment
 * resets it before the next question. track_order holds, per row, the original priority of the
 * statement shown there; track_expanded the original priorities of the expanded statements.
 */
public class SJTPriorityAdapter extends RecyclerView.Adapter<SJTPriorityAdapter.PriorityViewHolder> {

    /**
     * Starts as 1 to 6 in order, meaning six rows not yet reordered; a swap is applied here only
     * when both indices are within its size.
     */
    public static ArrayList<Integer> track_order = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6));
    /**
     * Keyed by priority, so a statement can be toggled wherever it sits, and the same priority
     * cannot be stored twice.
     */
    public static Set<Integer> track_expanded = new HashSet<>();

    private final Activity activity;
    private final ArrayList<SJTPriorityStatements> statements;

    public SJTPriorityAdapter(Activity activity, ArrayList<SJTPriorityStatements> statements) {
        this.activity = activity;
        this.statements = statements;
    }

    @NonNull
    @Override
    public PriorityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.listitem_sjt_priority, parent, false);
        return new PriorityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PriorityViewHolder holder, int position) {
        final SJTPriorityStatements statement = statements.get(position);
        // The rank comes from the bound position, so the number changes only when the row is
        // rebound.
        holder.txtOrder.setText(String.valueOf(position + 1));
        holder.txtHeading.setText(statement.getHeading());
        holder.txtContent.setText(statement.getContent());
        boolean isExpanded = track_expanded.contains(statement.getPriority());
        holder.txtContent.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        // The expand arrow turns by 180 degrees while the content is showing.
        holder.imgExpand.setRotation(isExpanded ? 180 : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set.remove returns false when the priority was absent, so this one call either
                // collapses the statement or falls through to expanding it; for example, tapping
                // priority 3 twice expands it and then collapses it.
                if (!track_expanded.remove(statement.getPriority())) {
                    track_expanded.add(statement.getPriority());
                }
                // Only the tapped row is rebound, which applies the new content visibility and
                // arrow rotation.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    notifyItemChanged(adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return statements.size();
    }

    /**
     * Moves the statement at fromPosition to toPosition one step at a time, keeping track_order in
     * step.
     */
    public boolean onItemMove(int fromPosition, int toPosition) {
        // A move involving NO_POSITION is refused and reported as not done by returning false.
        if (fromPosition == RecyclerView.NO_POSITION || toPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        // Adjacent swaps shift every row between the two positions by one place; for example,
        // moving 0 to 2 on A, B, C gives B, C, A, whereas a single swap would give C, B, A.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                swap(i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                swap(i, i - 1);
            }
        }
        // One move notification describes the whole shift, which matches what the chain of
        // adjacent swaps produced.
        notifyItemMoved(fromPosition, toPosition);
        AMLog.d("SJT priority order : " + track_order);
        return true;
    }

    private void swap(int first, int second) {
        Collections.swap(statements, first, second);
        // Statements beyond the size of track_order are reordered without a matching change there;
        // for example, with eight statements, swapping rows 6 and 7 leaves track_order as it was.
        if (first < track_order.size() && second < track_order.size()) {
            Collections.swap(track_order, first, second);
        }
    }

    static class PriorityViewHolder extends RecyclerView.ViewHolder {
        final CustomTextView txtOrder;
        final CustomTextView txtHeading;
        final CustomTextView txtContent;
        final ImageView imgExpand;

        PriorityViewHolder(View itemView) {
            super(itemView);
            txtOrder = itemView.findViewById(R.id.text_sjt_priority_order);
            txtHeading = itemView.findViewById(R.id.text_sjt_priority_heading);
            txtContent = itemView.findViewById(R.id.text_sjt_priority_content);
            imgExpand = itemView.findViewById(R.id.image_sjt_priority_expand);
        }
    }
}
