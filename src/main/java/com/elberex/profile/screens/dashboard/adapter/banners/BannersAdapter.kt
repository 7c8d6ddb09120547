/*
 * Shows dashboard banner slides in a RecyclerView, binding each SlideUiModel into a holder that
 * sizes, colors and fills one banner card. setItems replaces the whole list, while changeTimer
 * sends a TimerPayload so that only the holder's timer bar is redrawn. A tap on the button or the
 * card pulls the first URL out of the slide's deeplink and passes it to the widget click listener.
 * A long press reports true to longTapListener, and the release or cancel that ends it reports
 * false. The holder's data and isLongPressed fields carry state between binding, clicks and touch
 * events.
 */
package com.elberex.profile.screens.dashboard.adapter.banners

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.gone
import com.elberex.core.setImage
import com.elberex.core.toBoolean
import com.elberex.core.toPx
import com.elberex.core.toSimpleMarkDown
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.visible
import com.elberex.profile.R_2
import com.elberex.profile.models.SlideUiModel
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class BannersAdapter(val clickListener: DashboardAdapter.WidgetClickListener, val longTapListener: (Boolean) -> Unit): RecyclerView.Adapter<BannersAdapter.BannerItemHolder>() {

    /**
     * Kept in the same order as the adapter positions that changeTimer and onBindViewHolder use.
     */
    val items = mutableListOf<SlideUiModel>()

    /**
     * Clears and copies the list, then triggers a full rebind of every visible holder with no
     * payload.
     */
    fun setItems(items: List<SlideUiModel>){
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerItemHolder {
        return BannerItemHolder(
            view = LayoutInflater.from(parent.context).inflate(
                R_2.layout.item_dashboard_banner, parent, false
            ),
            clickListener,
            longTapListener
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: BannerItemHolder, position: Int) {
        holder.onBind(items[position])
    }

    /**
     * A non-empty payload list updates only the timer, and payload types other than TimerPayload
     * are ignored. An empty list goes to the default path, which calls the two-argument
     * onBindViewHolder for a full bind.
     */
    override fun onBindViewHolder(holder: BannerItemHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            payloads.forEach {
                when (it) {
                    is TimerPayload -> {
                        holder.onTimerChanged(it.progress)
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * The progress is a fraction. For example, 0.25 becomes 25 on the bar's 0–100 scale in
     * onTimerChanged.
     */
    fun changeTimer(position: Int, progress: Float) {
        notifyItemChanged(
            position,
            TimerPayload(progress)
        )
    }
    class TimerPayload(val progress: Float)

    class BannerItemHolder(
        view: View,
        val clickListener: DashboardAdapter.WidgetClickListener,
        val longTapListener: (Boolean) -> Unit): RecyclerView.ViewHolder(view) {

        /**
         * Resolved from the application's assembly on the first bind, then reused for the life of
         * the holder.
         */
        private val isTablet: Boolean by lazy {
            BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.java, IsTablet::class.java)
        }

        val image = view.findViewById<ImageView>(R_2.id.image)
        val title = view.findViewById<TextView>(R_2.id.title)
        val descritpion = view.findViewById<TextView>(R_2.id.descritpion)
        val button = view.findViewById<ElberexButtonView>(R_2.id.slide_btn)
        val timerProgressBar = view.findViewById<ProgressBar>(R_2.id.timer)
        val gradientShadow = view.findViewById<View>(R_2.id.gradient_shadow)
        val bannerContainer = view.findViewById<FrameLayout>(R_2.id.banner_container)
        /**
         * Holds the slide from the last onBind, which the click listeners read. It is null before
         * the first bind, so taps do nothing until then.
         */
        var data: SlideUiModel? = null
        /**
         * Shared by the gesture detector, which sets it, and the touch listener, which clears it
         * when the press ends.
         */
        var isLongPressed = false
        init {
            // A tap on the button sends true as the pair's first value, and it sends nothing when
            // the deeplink contains no URL.
            button.setOnClickListener {
                data?.let {
                    val link = getLinkFromMarkDown(it.deeplink.orEmpty())
                    if (link.isNotEmpty()) {
                        clickListener.onWidgetClick("banner", data?.entityId, true to link)
                    }
                }
            }
            // A tap on the card takes the same route as the button but sends false as the first
            // value.
            bannerContainer.setOnClickListener {
                data?.let {
                    val link = getLinkFromMarkDown(it.deeplink.orEmpty())
                    if (link.isNotEmpty()) {
                        clickListener.onWidgetClick("banner", data?.entityId, false to link)
                    }
                }
            }
            val gestureDetector = GestureDetectorCompat(itemView.context, object : GestureDetector.SimpleOnGestureListener() {
                // While a long press is active, scroll events count as handled, so the touch
                // listener consumes the drag moves.
                override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                    return isLongPressed
                }
                override fun onLongPress(e: MotionEvent) {
                    isLongPressed = true
                    longTapListener(true)
                }
            }
            )
            // Every touch goes through the gesture detector first; the release or cancel that ends a long
            // press is reported as false to the listener and consumed, so it also resets the
            // long-press state.
            itemView.setOnTouchListener { _, event ->
                val isHandledGesture = gestureDetector.onTouchEvent(event)
                val isHandledCancel = if ((event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) && isLongPressed) {
                    longTapListener.invoke(false)
                    isLongPressed = false
                    true
                } else {
                    false
                }
                isHandledGesture || isHandledCancel
            }
        }
        /**
         * Sizes the card first, then fills the content. A null or empty title or subtitle hides
         * its view and skips its color.
         */
        fun onBind(slide: SlideUiModel) {
            data = slide
            invalidateView(isTablet)
            image.setImage(slide.image, R_2.drawable.banner_stub)
            if (!slide.title.isNullOrEmpty()) {
                title.text = slide.title
                title.setTextColor(parseElberexColor(slide.titleColor))
                title.visible()
            } else {
                title.gone()
            }
            if (!slide.subtitle.isNullOrEmpty()) {
                descritpion.text = slide.subtitle
                descritpion.setTextColor(parseElberexColor(slide.subtitleColor))
                descritpion.visible()
            } else {
                descritpion.gone()
            }
            // The button shows only when the deeplink is non-null and non-empty and hasButton is
            // true. Every other case hides it. Its label comes from the full deeplink text.
            slide.deeplink?.let { deeplink ->
                if (slide.hasButton.toBoolean()) {
                    if (deeplink.isNotEmpty()) {
                        button.toSimpleMarkDown(slide.deeplink)
                        button.setStyleColor(parseElberexColor(slide.buttonBackgroundColor))
                        button.setTextColor(parseElberexColor(slide.buttonTextColor))
                        button.visible()
                    } else {
                        button.gone()
                    }
                } else {
                    button.gone()
                }
            } ?: run {
                button.gone()
            }

            // Fades from fully transparent to the dimming color along the slide's orientation, and
            // is rebuilt on each bind.
            GradientDrawable().apply {
                colors = intArrayOf(
                    parseElberexColor("00000000"),
                    parseElberexColor(slide.backgroundDimmingColor)
                )
                orientation = slide.gradientOrientation
                gradientType = GradientDrawable.LINEAR_GRADIENT
                shape = GradientDrawable.RECTANGLE
                gradientShadow.background = this
            }

            // The opacity is a percentage, so 40 gives alpha 0.4. A null value gives 0, which
            // makes the shadow invisible.
            gradientShadow.alpha = (slide.backgroundDimmingOpacity ?: 0) / 100f

            if (slide.showTimer) {
                timerProgressBar.visible()
            } else {
                timerProgressBar.gone()
            }
        }
        /**
         * Takes hex without a leading '#', so "FF0000" gives red. A null value becomes "#null",
         * and that or any other parse failure falls back to transparent.
         */
        private fun parseElberexColor(color: String?): Int {
            return try {
                Color.parseColor("#$color")
            } catch (t: Throwable) {
                ContextCompat.getColor(itemView.context, android.R.color.transparent)
            }
        }

        private fun getLinkFromMarkDown(s: String): String {
            val regex =
                """\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]""".toRegex()
            val matchResult = regex.find(s) ?: return ""
            return matchResult.groups.first()?.value ?: ""
        }

        /**
         * Sets max on every call so that the 0–100 scale holds regardless of the layout's value.
         */
        fun onTimerChanged(progress: Float) {
            timerProgressBar.max = 100
            timerProgressBar.progress = (progress*100).toInt()
        }

        /**
         * Recomputes the card size on every bind, so a rotation is picked up when rows rebind. On
         * API 30 and later it uses the window bounds, and on older versions the default display
         * size.
         */
        fun invalidateView(isTablet: Boolean) {
            val wm = itemView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val screenSize: Point = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = wm.currentWindowMetrics
                Point( windowMetrics.bounds.width(), windowMetrics.bounds.height())
            } else {
                val display = wm.defaultDisplay
                Point(display.width, display.height)
            }

            // Holds the margin for both sides: twice card_margin_left on tablets, or twice 16dp on
            // phones.
            val marginHorizontal = if (isTablet) {
                itemView.context.resources.getDimension(R_2.dimen.card_margin_left).toInt()
            } else {
                itemView.context.toPx(16f)
            }*2

            val actionBar = itemView.context.resources.getDimension(R_2.dimen.toolbar_height).toInt()

            // Tablet banners keep a 110:39 width-to-height ratio; phone banners are square
            val lp = if (screenSize.x < screenSize.y) {
                // Takes the portrait branches only when width is strictly less than height, so a
                // square screen uses the landscape branches.
                if (isTablet) {
                    // The integer division runs before the multiply. For example, a width of 1000
                    // gives 1000/110 = 9, and 9×39 = 351.
                    FrameLayout.LayoutParams(
                        screenSize.x - itemView.context.toPx(32f),
                        (screenSize.x - itemView.context.toPx(32f)) / 110 * 39,
                        Gravity.CENTER
                    )
                } else {
                    // On a phone in portrait the card is a square as wide as the screen minus both
                    // margins. For example, 1080 minus 2×48 gives 984×984.
                    FrameLayout.LayoutParams(
                        screenSize.x - marginHorizontal,
                        screenSize.x - marginHorizontal,
                        Gravity.CENTER)
                }
            } else {
                if (isTablet) {
                    FrameLayout.LayoutParams(
                        screenSize.x - marginHorizontal,
                        (screenSize.x - marginHorizontal) / 110 * 39,
                        Gravity.CENTER
                    )
                } else {
                    // On a phone in landscape the square's side comes from the screen height minus
                    // the margins and the toolbar height.
                    FrameLayout.LayoutParams(
                        screenSize.y - marginHorizontal - actionBar,
                        screenSize.y - marginHorizontal - actionBar,
                        Gravity.CENTER)
                }
            }
            bannerContainer.layoutParams = lp
        }
    }
}
