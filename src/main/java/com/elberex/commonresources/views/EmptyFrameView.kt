/*
 * Shows at most one placeholder view at a time, chosen by a `State`, inside a `FrameLayout`. The
 * constructor inflates placeholder layouts for six states from XML attributes into a map, keeping
 * them detached. `setState` swaps the shown one in as the only child, and `Content` removes every
 * child. A listener given to `setOnClickListener` goes to the view tagged `action` inside the
 * placeholder being shown, not to the frame.
 */
package com.elberex.commonresources.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.annotation.LayoutRes

import com.elberex.commonresources.R_2

class EmptyFrameView : FrameLayout {

    val state: State
        get() = currentState

    private var clickListener: OnClickListener? = null
    /**
     * Views are inflated with this frame as parent for layout params but not attached; `setState`
     * attaches one at a time.
     */
    private val emptyViewMap: MutableMap<State, View> = mutableMapOf()
    /**
     * Starts as `List` even when no view exists for it.
     */
    private var currentState: State = State.List

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R_2.attr.emptyFrameViewStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        // Without attributes no placeholder is inflated, and the map stays empty until
        // `setStateView` fills it.
        if (attrs == null)
            return
        context.obtainStyledAttributes(attrs, R_2.styleable.EmptyFrameView, defStyleAttr, defStyleRes).run {
            try {
                val inflater = LayoutInflater.from(context)

                // Zero means the attribute is absent, so that state gets no view.
                val emptyId = getResourceId(R_2.styleable.EmptyFrameView_efv_empty_layout, 0)
                val searchId = getResourceId(R_2.styleable.EmptyFrameView_efv_search_layout, 0)
                val searchStartLayoutId = getResourceId(R_2.styleable.EmptyFrameView_efv_search_start_layout, 0)
                val filterId = getResourceId(R_2.styleable.EmptyFrameView_efv_filter_layout, 0)
                val networkId = getResourceId(R_2.styleable.EmptyFrameView_efv_network_layout, 0)
                val loadingId = getResourceId(R_2.styleable.EmptyFrameView_efv_loading_layout, 0)


                if (emptyId != 0)
                    emptyViewMap[State.List] = inflater.inflate(emptyId, this@EmptyFrameView, false)
                if (searchId != 0)
                    emptyViewMap[State.Search] = inflater.inflate(searchId, this@EmptyFrameView, false)
                if (searchStartLayoutId != 0)
                    emptyViewMap[State.SearchStart] = inflater.inflate(searchStartLayoutId, this@EmptyFrameView, false)
                if (filterId != 0)
                    emptyViewMap[State.Filter] = inflater.inflate(filterId, this@EmptyFrameView, false)
                if (networkId != 0)
                    emptyViewMap[State.Network] = inflater.inflate(networkId, this@EmptyFrameView, false)
                if (loadingId != 0)
                    emptyViewMap[State.Loading] = inflater.inflate(loadingId, this@EmptyFrameView, false)

            } catch (ex: Throwable) {
                ex.printStackTrace()
            } finally {
                recycle()
            }
        }
        // `mutableMapOf` keeps insertion order, so the first inflated state in the order above is
        // shown; with only filter and network layouts, `Filter` is shown.
        emptyViewMap.keys.firstOrNull()?.apply(this::setState)
    }

    /**
     * A state with no view is ignored: `currentState` and the shown child stay as they were.
     */
    fun setState(state: State) {
        // Content means the data is shown: no placeholder at all.
        if (state == State.Content) {
            currentState = state
            removeAllViews()
            return
        }
        emptyViewMap[state]?.let { stateView ->
            currentState = state
            removeAllViews()
            addView(stateView)
            // The listener is attached only when a view is shown, so a later `setOnClickListener`
            // reaches the visible placeholder only after the next `setState`.
            stateView.findViewWithTag<View>(TAG_ACTION)?.setOnClickListener(clickListener)
        }
    }

    fun setStateView(state: State, @LayoutRes layoutId : Int) =
            setStateView(state, LayoutInflater.from(context).inflate(layoutId, this, false))

    /**
     * Replacing the view of the shown state takes effect only after `setState` is called again;
     * `Error` and `Custom` have no XML attribute and get views only here.
     */
    fun setStateView(state: State, view : View){
        emptyViewMap[state] = view
    }

    /**
     * Overridden so the frame itself never becomes clickable through this call; the listener is
     * kept for the action view.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        clickListener = l
    }

    companion object {
        /**
         * Set this tag on the clickable view inside a placeholder layout.
         */
        const val TAG_ACTION: String = "action"
    }

    sealed class State {
        object List : State()
        object Search : State()
        object SearchStart : State()
        object Filter : State()
        object Network : State()
        object Loading : State()
        object Error : State()
        object Content : State()
        /**
         * Open so callers can subclass it; as a map key, each instance is matched by equality,
         * which defaults to identity.
         */
        open class Custom : State()
    }

}
