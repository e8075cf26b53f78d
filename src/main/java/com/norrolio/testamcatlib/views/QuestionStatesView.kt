/*
 * A custom ConstraintLayout that shows a small current-question and total-count badge. Tapping the
 * badge expands it into a dimmed overlay that lists every question's state in a RecyclerView. The
 * init block stores the constructor arguments and then calls initView, which inflates the layout,
 * wires the tap handlers and runs updateQuestionNumbers once. updateQuestionNumbers collapses the
 * overlay, refreshes the labels and then either rebuilds the adapter (when a new list is passed)
 * or only moves its current number. Row taps arrive through onClickOfQuestionNumber and go to the
 * listener, and expanding or collapsing is reported through onToggleOfQuestionNoView.
 */
package com.norrolio.testamcatlib.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrolio.testamcatlib.R
import com.norrolio.testamcatlib.adapter.QuestionStatesAdapter
import com.norrolio.testamcatlib.callbacks.QuestionStatesClickListener
import com.norrolio.testamcatlib.model.QuestionState

class QuestionStatesView(
    context: Context, questionStates: ArrayList<QuestionState>, totalNoOfQues: String,
    currentQNo: String, questionStatesListener: QuestionStatesClickListener
) :
    ConstraintLayout(context), QuestionStatesAdapter.QuestionsNumberOnClickListener {
    /**
     * Root of the inflated layout. It can only be set here but is readable outside, and showView
     * and hideView switch its visibility.
     */
    var questionStatesView: ViewGroup? = null
        private set
    private var recyclerForQuestionStatesView: RecyclerView? = null
    private var cardViewQuesNo: CardView? = null
    private var ivDimQuestionStates: ImageView? = null
    private var cardViewAllQuestionStates: CardView? = null
    private var constraintLayoutAllQuesHeader: ConstraintLayout? = null
    private var tvStatesCQNo: TextView? = null
    private var tvStatesCQNoStates: TextView? = null
    private var tvStatesTQNo: TextView? = null
    private var tvStatesTQNoStates: TextView? = null
    private var recyclerAdapter: QuestionStatesAdapter? = null
    private var questionStates: ArrayList<QuestionState> = ArrayList()
    /**
     * Kept as text but parsed with toInt() in setupRecyclerView, so it must hold plain digits such
     * as "3" by the time that runs.
     */
    private var currentQNo: String = ""
    private var totalQNo: String = ""
    private var questionStatesListener: QuestionStatesClickListener? = null

    private fun initView() {
        // Inflated with a null parent, so the root is not added to this ConstraintLayout; it is
        // reached through questionStatesView.
        val rootView = inflate(context, R.layout.layout_question_states, null)
        questionStatesView = rootView.findViewById(R.id.mainViewGroup)
        recyclerForQuestionStatesView = rootView.findViewById(R.id.recycler_question_states)
        val linearLayoutManager = LinearLayoutManager(context)
        recyclerForQuestionStatesView?.layoutManager = linearLayoutManager
        cardViewQuesNo = rootView.findViewById(R.id.cardViewQuesNo)
        ivDimQuestionStates = rootView.findViewById(R.id.ivDimQuestionStates)
        cardViewAllQuestionStates = rootView.findViewById(R.id.cardViewAllQuestionStates)
        constraintLayoutAllQuesHeader = rootView.findViewById(R.id.constraintLayoutAllQuesHeader)
        tvStatesCQNo = rootView.findViewById(R.id.tvStatesCQNo)
        tvStatesCQNoStates = rootView.findViewById(R.id.tvStatesCQNoStates)
        tvStatesTQNo = rootView.findViewById(R.id.tvStatesTQNo)
        tvStatesTQNoStates = rootView.findViewById(R.id.tvStatesTQNoStates)

        // Expanding shows the dim layer and the full card, hides the badge and reports false. It
        // then refreshes the adapter so the highlighted row and the scroll position match the
        // current number.
        cardViewQuesNo?.setOnClickListener {
            ivDimQuestionStates?.visibility = View.VISIBLE
            cardViewAllQuestionStates?.visibility = View.VISIBLE
            cardViewQuesNo?.visibility = View.INVISIBLE
            questionStatesListener?.onToggleOfQuestionNoView(false)
            setupRecyclerView()
        }

        // The header and the dim layer both collapse the overlay in the same way.
        constraintLayoutAllQuesHeader?.setOnClickListener {
            resetView()
        }

        ivDimQuestionStates?.setOnClickListener {
            resetView()
        }

        // The stored list is passed as non-null, so the adapter is built fresh. The null numbers
        // keep the values already set in init.
        updateQuestionNumbers(null, null, questionStates)
    }

    private fun resetView() {
        ivDimQuestionStates?.visibility = View.INVISIBLE
        cardViewQuesNo?.visibility = View.VISIBLE
        cardViewAllQuestionStates?.visibility = View.INVISIBLE
        questionStatesListener?.onToggleOfQuestionNoView(true)
    }

    fun updateQuestionNumbers(
        currentQuesNo: String?,
        totalNoQues: String?,
        questionStates: ArrayList<QuestionState>? = null
    ) {
        // Every update first collapses the overlay and shows the view. A call made while the list
        // is open therefore also reports onToggleOfQuestionNoView(true).
        resetView()
        showView()
        if (questionStates != null) {
            this.questionStates = questionStates
            recyclerAdapter = null
        }
        // A null argument keeps the earlier value, so updateQuestionNumbers("4", null) changes
        // only the current number.
        if (currentQuesNo != null) this.currentQNo = currentQuesNo
        if (totalNoQues != null) this.totalQNo = totalNoQues
        // With current "4" and total "20", both badges read "Q4" and "20".
        tvStatesCQNo?.text = "Q$currentQNo"
        tvStatesCQNoStates?.text = "Q$currentQNo"
        tvStatesTQNoStates?.text = totalQNo
        tvStatesTQNo?.text = totalQNo
        setupRecyclerView()
    }

    fun hideView() {
        questionStatesView?.visibility = View.GONE
    }

    fun showView() {
        questionStatesView?.visibility = View.VISIBLE
    }

    private fun setupRecyclerView() {
        if (recyclerAdapter == null) {
            val linearLayoutManager = LinearLayoutManager(context)
            recyclerForQuestionStatesView?.layoutManager = linearLayoutManager
            // The adapter keeps the list it was given; a later list passed to
            // updateQuestionNumbers drops the adapter so it is rebuilt here with the new list,
            // otherwise it only receives the new current number.
            recyclerAdapter =
                questionStates?.let { QuestionStatesAdapter(it, currentQNo.toInt()) }
            recyclerAdapter?.setOnClickListener(this)
            recyclerForQuestionStatesView?.adapter = recyclerAdapter

        } else {
            // The list is unchanged, so only the highlight moves, and the whole list is redrawn.
            recyclerAdapter?.setCurrentQuestionNo(currentQNo.toInt())
            recyclerForQuestionStatesView?.adapter?.notifyDataSetChanged()
        }
        // Question numbers start at 1 but positions start at 0, so current "5" scrolls to position
        // 4.
        recyclerForQuestionStatesView?.layoutManager?.scrollToPosition(currentQNo.toInt() - 1)
    }

    /**
     * Passes the tapped number straight on. It neither collapses the overlay nor updates
     * currentQNo.
     */
    override fun onClickOfQuestionNumber(questionNo: Int) {
        questionStatesListener?.onClickOfQuestionNumber(questionNo)
    }

    /**
     * This block sits after every property initializer, so the defaults above are set first and
     * then replaced. Fields are assigned before initView because its call to updateQuestionNumbers
     * reads them.
     */
    init {
        this.questionStatesListener = questionStatesListener
        this.questionStates = questionStates
        totalQNo = totalNoOfQues
        this.currentQNo = currentQNo
        initView()
    }

}
