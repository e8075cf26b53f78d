/*
 * Renders search selections as removable bubble rows in a RecyclerView and routes taps back to a
 * BubbleClickListener, passing the item, its current position and a click code. The adapter and
 * its caller share one list: addWithAnimation and removeWithAnimation edit it and then send the
 * matching insert or remove notification, so only that row animates. A caller that edits the list
 * directly has to send its own notification, or the view and the list disagree.
 */
package com.norrolio.testamcatlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.BubbleClickListener;
import com.norrolio.testamcatlib.model.SearchModel;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.List;

/**
 * Selected items of a multiple search shown as bubbles, each with a remove button. The list is
 * the caller's own, so adding and removing here changes it too.
 */
public class BubbleAdapter extends RecyclerView.Adapter<BubbleAdapter.BubbleViewHolder> {

    /**
     * Code passed to the listener for a click on the bubble text.
     */
    public static final int CODE_BUBBLE_CLICK = 0;
    /**
     * Code passed to the listener for a click on the remove button.
     */
    public static final int CODE_BUBBLE_REMOVE = 1;

    /**
     * getBubbleList returns this same instance, so what a caller gets back reflects every add and
     * remove made here.
     */
    private final List<SearchModel> bubbleList;
    private final Context context;
    /**
     * May be null; taps are then ignored rather than failing.
     */
    private final BubbleClickListener bubbleClickListener;

    public BubbleAdapter(List<SearchModel> bubbleList, Context context, BubbleClickListener bubbleClickListener) {
        this.bubbleList = bubbleList;
        this.context = context;
        this.bubbleClickListener = bubbleClickListener;
    }

    @NonNull
    @Override
    public BubbleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_bubble, parent, false);
        return new BubbleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BubbleViewHolder holder, int position) {
        holder.txtBubble.setText(bubbleList.get(position).getValue());
        holder.txtBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at bind time, because
                // removing an earlier bubble shifts later rows without rebinding them. NO_POSITION
                // means the row is leaving or not yet laid out, so the tap is dropped.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION && bubbleClickListener != null) {
                    bubbleClickListener.onBubbleClick(bubbleList.get(adapterPosition), adapterPosition, CODE_BUBBLE_CLICK);
                }
            }
        });
        holder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same late position lookup as for the text click, so the remove callback names
                // the row's current index.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION && bubbleClickListener != null) {
                    bubbleClickListener.onBubbleRemove(bubbleList.get(adapterPosition), adapterPosition, CODE_BUBBLE_REMOVE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return bubbleList.size();
    }

    /**
     * The add is at the end, so the new row is size - 1 afterwards; for example, three bubbles
     * become four and row 3 is announced as inserted.
     */
    public void addWithAnimation(SearchModel searchModel) {
        bubbleList.add(searchModel);
        notifyItemInserted(bubbleList.size() - 1);
    }

    /**
     * position must be a valid index; otherwise the list removal throws before any notification is
     * sent.
     */
    public void removeWithAnimation(int position) {
        bubbleList.remove(position);
        notifyItemRemoved(position);
    }

    public List<SearchModel> getBubbleList() {
        return bubbleList;
    }

    static class BubbleViewHolder extends RecyclerView.ViewHolder {
        final CustomTextView txtBubble;
        final ImageView imgRemove;

        BubbleViewHolder(View itemView) {
            super(itemView);
            txtBubble = itemView.findViewById(R.id.text_bubble);
            imgRemove = itemView.findViewById(R.id.image_bubble_remove);
        }
    }
}
