/*
 * Shows question states as numbered cards in a RecyclerView and reports taps on them. The row
 * whose one-based number equals currentQuestion gets its own layout and keeps that layout's
 * styling. Every other row is colored by its state value. getItemViewType and onBindViewHolder
 * both test currentQuestion against position + 1, so they agree on which row is current. A tap on
 * any other row passes that row's number to the registered QuestionsNumberOnClickListener.
 */
package com.norrolio.testamcatlib.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.norrolio.testamcatlib.R
import com.norrolio.testamcatlib.model.QuestionState

class QuestionStatesAdapter(
    private var listQuestionStates: ArrayList<QuestionState>,
    currentQNo: Int
) : RecyclerView.Adapter<QuestionStatesAdapter.QuestionStateHolder>() {

    /**
     * One-based number of the highlighted question, compared with position + 1; a value of 0 or
     * one past the list size means no row counts as current.
     */
    private var currentQuestion: Int = currentQNo
    private val VIEW_TYPE_ITEM = 1
    /**
     * View-type ids that pick the current-question layout or the regular one in
     * onCreateViewHolder; they only need to differ from each other.
     */
    private var VIEW_TYPE_ITEM_CURRENT = 0
    private lateinit var context: Context
    /**
     * Must be set through setOnClickListener before any row is tapped, because reading an unset
     * lateinit property throws UninitializedPropertyAccessException.
     */
    private lateinit var onClickListener: QuestionsNumberOnClickListener

    class QuestionStateHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun bindHolder(questionState: QuestionState, isCurrentQ: Boolean) {
            view.findViewById<TextView>(R.id.tvStatesQuestionNo).text =
                questionState.questionNo.toString()
            // Question 1 hides its progress view and every other row sets it visible again, since
            // a recycled holder keeps whatever visibility it last had.
            if (questionState.questionNo == 1) {
                view.findViewById<View>(R.id.progressView).visibility =
                    View.GONE
            } else {
                view.findViewById<View>(R.id.progressView).visibility =
                    View.VISIBLE
            }
            // A current row keeps the card color from its own layout. Other rows map state 2 to
            // orange, 3 to green and any other value to gray. Each branch sets a color, so a
            // recycled card never shows an earlier row's color.
            if (isCurrentQ) {

            } else {
                when (questionState.state) {
                    2 -> view.findViewById<CardView>(
                        R.id.cardView
                    )
                        .setCardBackgroundColor(
                            ContextCompat.getColor(
                                view.context,
                                R.color.question_states_orange
                            )
                        )
                    3 -> view.findViewById<CardView>(
                        R.id.cardView
                    )
                        .setCardBackgroundColor(
                            ContextCompat.getColor(
                                view.context,
                                R.color.question_states_green
                            )
                        )
                    else -> {
                        view.findViewById<CardView>(
                            R.id.cardView
                        )
                            .setCardBackgroundColor(
                                ContextCompat.getColor(
                                    view.context,
                                    R.color.question_states_gray
                                )
                            )
                    }
                }

            }
        }

    }

    fun setOnClickListener(listener: QuestionsNumberOnClickListener) {
        this.onClickListener = listener
    }

    /**
     * Only stores the new number and does not notify the adapter. Layouts and click filtering
     * follow the new value once rows are rebound, for example after notifyDataSetChanged.
     */
    fun setCurrentQuestionNo(currentQNo: Int) {
        currentQuestion = currentQNo
    }

    override fun getItemViewType(position: Int): Int {
        // Example: with currentQuestion 3, position 2 returns VIEW_TYPE_ITEM_CURRENT and every
        // other position returns VIEW_TYPE_ITEM.
        return if ((currentQuestion) == (position + 1)) {
            VIEW_TYPE_ITEM_CURRENT
        } else {
            VIEW_TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionStateHolder {
        context = parent.context
        return if (viewType == VIEW_TYPE_ITEM_CURRENT) {

            val rowItem = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_question_states_current, parent, false)
            QuestionStateHolder(rowItem)
        } else {
            val rowItem =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_question_states, parent, false)
            QuestionStateHolder(rowItem)
        }
    }

    override fun onBindViewHolder(holder: QuestionStateHolder, position: Int) {
        val questionState: QuestionState
        var isCurrentQ = false
        // Both branches read the same list entry; only the isCurrentQ flag passed to bindHolder
        // differs.
        if ((currentQuestion) == (position + 1)) {
            questionState = listQuestionStates[position]
            isCurrentQ = true
        } else {
            questionState = listQuestionStates[position]

        }
        holder.bindHolder(
            questionState,
            isCurrentQ
        )
        // currentQuestion is read when the tap happens, not when the row was bound, so a tap on
        // whichever row is current at that moment is ignored. Example: a tap at position 4 sends 5
        // unless currentQuestion is 5.
        holder.itemView.setOnClickListener {
            val listener = onClickListener
            val selectedQuestionNo = position + 1
            if ((currentQuestion) != (selectedQuestionNo)) {
                listener.onClickOfQuestionNumber(selectedQuestionNo)
            }
        }
    }

    /**
     * The list needs an entry for each adapter position, since onBindViewHolder indexes it
     * directly.
     */
    override fun getItemCount(): Int {
        return listQuestionStates.size
    }

    interface QuestionsNumberOnClickListener {
        fun onClickOfQuestionNumber(questionNo: Int)
    }

}
