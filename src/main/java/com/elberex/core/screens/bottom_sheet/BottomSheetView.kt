/*
 * Base Android view that wraps a screen's own content in a bottom-sheet frame with a title, a head
 * and a close button. initAndroidView inflates the frame before it calls the superclass, so
 * getRoot returns the frame. The superclass root, which holds the screen content, is added to the
 * frame's nested scroll container in onRootInitialized. The sheet starts hidden and is expanded
 * after the first layout pass when auto-expansion is on. Whenever it reaches the hidden state,
 * presenter.back() is called.
 */
package com.elberex.core.screens.bottom_sheet

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import com.elberex.core.R_2
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.screens.types.base.presenter.Presenter
import com.google.android.material.bottomsheet.BottomSheetBehavior

abstract class BottomSheetView<PRESENTER : Presenter<*, *, *, *>> : AndroidView<PRESENTER>() {

    private lateinit var rootForChild: ViewGroup
    private lateinit var bottomSheet: BottomSheetBehavior<LinearLayout>

    private val close: AppCompatImageView by lazy { rootForChild.findViewById(R_2.id.close) }
    private val nestedScrollContainer: NestedScrollView by lazy { rootForChild.findViewById(R_2.id.nested_scroll_container) }
    private val bottomSheetLayout: LinearLayout by lazy { rootForChild.findViewById(R_2.id.bottom_sheet) }
    private val bottomSheetTitle: TextView by lazy { rootForChild.findViewById(R_2.id.title_bottom_sheet) }
    private val head: LinearLayout by lazy { rootForChild.findViewById(R_2.id.head) }

    override fun initAndroidView(container: ViewGroup?, progress: View?, activity: Activity?) {
        // This must be assigned before the superclass call, because rootForChild is lateinit and
        // both the lazy view lookups and the overridden getRoot read it.
        rootForChild = LayoutInflater.from(activity).inflate(R_2.layout.screen_bottom_sheet, container, false) as ViewGroup
        super.initAndroidView(container, progress, activity)

        // The close button only hides the sheet, and the state callback below then calls
        // presenter.back().
        close.setOnClickListener {
            hideKeyboard()
            bottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
        }
        bottomSheetTitle.apply {
            text = getTitleBottomSheet()
        }
        bottomSheet = BottomSheetBehavior.from(bottomSheetLayout).apply {
            isHideable = true
            skipCollapsed = true
            // The close button and a tap outside the sheet reach presenter.back() only through
            // this callback, by setting STATE_HIDDEN.
            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        presenter.back()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }

        if (isAutoExpandable()) {
            // The expand waits for the first layout pass, so the sheet has a size first. The
            // listener removes itself, so this happens once.
            rootForChild.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    bottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
                    rootForChild.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })
        }

        rootForChild.setOnClickListener {
            hideKeyboard()
            bottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
        }

        // The sheet starts hidden. With auto-expansion on, the layout listener above expands it
        // later.
        bottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
    }

    override fun onRootInitialized(root: View?) {
        super.onRootInitialized(root)
        // The screen's own content goes inside the frame's scroll container.
        addToContainerView(nestedScrollContainer)
    }

    protected fun setStateBottomSheet(state: Int){
        bottomSheet.state = state
    }

    protected fun addToContainerView(containerView: ViewGroup) {
        // super.getRoot() is the content view, not the frame that this class's getRoot returns.
        containerView.addView(super.getRoot())
    }

    override fun addToContainer(container: ViewGroup) {
        container.addView(rootForChild)
    }

    override fun removeFromContainer(container: ViewGroup) {
        container.removeView(rootForChild)
    }

    open fun getTitleBottomSheet(): String {
        return ""
    }

    fun hideCloseButton() {
        close.visibility = View.GONE
    }

    fun showCloseButton() {
        close.visibility = View.VISIBLE
    }

    fun hideHead() {
        head.visibility = View.GONE
    }

    override fun getRoot(): View {
        return rootForChild
    }

    /**
     * Returning false leaves the sheet hidden until a subclass calls setStateBottomSheet.
     */
    protected open fun isAutoExpandable(): Boolean {
        return true
    }

    protected fun getSuperRoot(): View {
        return super.getRoot()
    }

    protected open fun matchParentBottomSheetHeight(): Boolean {
        return false
    }

    /** While the content loads, [fadeIn] gets the content view; once it is loaded, [fadeOut]. */
    override fun fadeInProgress() {
        super.fadeInProgress()
        super.getRoot()?.let { fadeIn(it) }
    }

    override fun fadeOutProgress() {
        super.fadeOutProgress()
        super.getRoot()?.let { fadeOut(it) }
    }

    open fun fadeIn(view: View) {}

    open fun fadeOut(view: View) {}
}
