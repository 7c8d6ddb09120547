/*
 * Hosts questions as horizontal, snapping pages in a RecyclerView subclass and exposes paging, the
 * current question and a scroll lock. The current position is read from the PageScrollListener
 * attached in prepare, and every requested position is clamped to the adapter's range before
 * scrolling. setAdapter must run before setData, currentItem or any paging call, because those go
 * through a getter that throws unless the adapter is a QuestionAdapter. A touch outside a focused
 * EditText clears its focus and hides the keyboard.
 */
package com.elberex.certification.widgets

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper

import com.elberex.certification.R_2
import com.elberex.certification.data.Question
import com.elberex.certification.widgets.pager.PageScrollListener
import com.elberex.certification.widgets.pager.QuestionAdapter

import kotlin.math.max
import kotlin.math.min

class CertificationView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Lazy because the list exists only after prepare inflates the layout into this frame; prepare
     * itself makes the first access.
     */
    private val recyclerView: LimitedRecyclerView by lazy { findViewById(R_2.id.list) }

    /**
     * Reused for every ACTION_DOWN, so no rectangle is allocated per touch.
     */
    private var focusedViewRect = Rect()

    private var pageScrollListener = PageScrollListener()

    init {
        prepare(context)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Only the start of a gesture is checked, and the event is always passed on to super
        // afterwards, so the touch still reaches its target.
        if (event.action == MotionEvent.ACTION_DOWN) {
            // The cast requires the view's context to be an Activity; any other context type
            // throws ClassCastException here.
            val activity = context as Activity
            val currentFocus = activity.currentFocus
            if (currentFocus is EditText) {
                val focusedView = currentFocus
                focusedView.getGlobalVisibleRect(focusedViewRect)
                val x = event.rawX.toInt()
                val y = event.rawY.toInt()
                val isTouchOutside = !focusedViewRect.contains(x, y)
                if (isTouchOutside) {
                    focusedView.clearFocus()
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(focusedView.windowToken, 0)
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private fun prepare(context: Context) {
        isFocusable = true
        isFocusableInTouchMode = true
        LayoutInflater.from(context).inflate(R_2.layout.layout_certification, this)
        recyclerView.apply {
            this.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // PagerSnapHelper makes a fling or drag settle on one whole page, so the listener's
            // position tracks pages.
            PagerSnapHelper().attachToRecyclerView(this)
            addOnScrollListener(pageScrollListener)
            itemAnimator = null
        }
    }

    fun setAdapter(adapter: QuestionAdapter) {
        recyclerView.adapter = adapter
    }

    val itemCount: Int
        get() = recyclerView.adapter?.itemCount ?: 0

    fun nextPage() {
        // setPage clamps the target, so on the last page this scrolls to the same position instead
        // of past the end; prevPage behaves the same at page 0.
        setPage(position + 1, true)
    }

    fun prevPage() {
        setPage(position - 1, true)
    }

    fun setPage(position: Int, smooth: Boolean) {
        val clampPosition = clampPosition(position)
        if (smooth) {
            recyclerView.smoothScrollToPosition(clampPosition)
        } else {
            recyclerView.scrollToPosition(clampPosition)
        }
    }

    val position: Int
        get() = pageScrollListener.position

    /**
     * The listener's position is clamped before indexing, so a position left over from a longer
     * list still picks an existing question.
     */
    val currentItem: Question<*>
        get() = adapter.items[clampPosition(position)]

    var isScrollEnabled: Boolean
        get() = recyclerView.isScrollEnabled
        set(value) {
            recyclerView.isScrollEnabled = value
        }

    fun setPageChangeListener(pageChangeListener: OnPageChangeListener) {
        pageScrollListener.setPageChangeListener(pageChangeListener)
    }

    fun setData(questionList: List<Question<*>>) {
        adapter.items = questionList
    }

    /**
     * Example: with 5 items, 7 becomes 4 and -1 becomes 0; with 0 items min gives -1 and max
     * returns 0.
     */
    private fun clampPosition(position: Int) = max(0, min(adapter.itemCount - 1, position))

    /**
     * Checked on each access rather than cached, so an adapter replaced through setAdapter takes
     * effect at once.
     */
    private val adapter: QuestionAdapter
        get() {
            val adapter = recyclerView.adapter
            return if (adapter is QuestionAdapter) {
                adapter
            } else {
                throw IllegalStateException("adapter must be implementation of QuestionAdapter")
            }
        }
}
