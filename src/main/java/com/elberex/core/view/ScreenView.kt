/*
 * Hosts a Screen inside a FrameLayout and ties the screen's lifecycle to this view's. setScreen,
 * or the four-argument constructor, only assembles the screen through the caller's module and
 * stores the arguments. Real construction waits until the view is attached to a window, which
 * builds the screen's view into this container and calls construct, created and showed. Later
 * visibility changes forward showed, or paused plus hided, and detachment calls hided and destroy.
 */
package com.elberex.core.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.elberex.core.R
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments

class ScreenView : FrameLayout {

    private var screen: Screen<*, *, *, *, *>?
    private var arguments: ScreenArguments?

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        screen = null
        arguments = null
    }

    constructor(
        context: Context,
        from: Screen<*, *, *, *, *>,
        screenCls: Class<out Screen<*, *, *, *, *>>,
        arguments: ScreenArguments?
    ) : this(context) {
        setScreen(from, screenCls, arguments)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // A change above this view matters only while this view itself is visible, and only once
        // the screen has been constructed.
        if (changedView != this && this.visibility != VISIBLE) return
        if (screen?.isConstructed != true) return
        // Here visibility is the parameter, meaning the new state of changedView, not this view's
        // own. For example, a parent going GONE while this view stays VISIBLE leads to paused and
        // then hided.
        if (visibility == VISIBLE) {
            /**показываем скрин**/
            screen?.showed()
        } else {
            /**скройте экран**/
            screen?.paused()
            screen?.hided()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        screen?.apply {
            // The screen is built only on an attachment where it is not yet constructed.
            // progressView is null when the context is not an Activity or the activity has no view
            // with that id.
            if (!isConstructed) {
                val context = this@ScreenView.context
                val activity = context as? Activity
                val progressView = activity?.findViewById<View>(R.id.progress)
                (screen as Screen<*, *, *, *, ScreenArguments>?)?.setArguments(this@ScreenView.arguments)
                getView().initAndroidView(this@ScreenView, progressView, activity)
                getView().addToContainer(this@ScreenView)
                construct()
                created()
                showed()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        screen?.hided()
        screen?.destroy()
    }

    fun setScreen(
        from: Screen<*, *, *, *, *>,
        screenCls: Class<out Screen<*, *, *, *, *>>,
        arguments: ScreenArguments?
    ) {
        // Only assembles the instance. Nothing is built until onAttachedToWindow, so a screen set
        // after attachment stays unbuilt until the next attach.
        screen = from.module.assembleScreenUnsafe(screenCls)
        this.arguments = arguments
    }
}
