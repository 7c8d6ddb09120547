package com.elberex.core.screens.blocking_message.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A bottom sheet behaviour that the user cannot drag: a blocking message stays open until its
 * button is pressed.
 */
class LockBottomSheetBehavior<V : View> @JvmOverloads constructor(
    context: Context? = null,
    attrs: AttributeSet? = null
) : BottomSheetBehavior<V>() {

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean = false

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean = false

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean = false

    companion object {
        /**
         * The behaviour of [view], which must sit in a CoordinatorLayout; a view without one gets
         * a locked behaviour set on its layout params.
         */
        @Suppress("UNCHECKED_CAST")
        fun <V : View> from(view: V): LockBottomSheetBehavior<V> {
            val params = view.layoutParams as? CoordinatorLayout.LayoutParams
                ?: throw IllegalArgumentException("The view is not a child of CoordinatorLayout")
            val behavior = params.behavior
            if (behavior is LockBottomSheetBehavior<*>) return behavior as LockBottomSheetBehavior<V>
            return LockBottomSheetBehavior<V>().also { params.behavior = it }
        }
    }
}
