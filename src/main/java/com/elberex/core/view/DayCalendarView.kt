/*
 * Lays out one day of timed events over a scrollable 24-hour grid, with a marker for the current
 * time. The view reads three layout ids from its attributes and, only when attributes are given,
 * builds a DefaultCalendarProvider that owns every child view; setItems on the view just forwards
 * to whichever provider is set. The provider builds the hour rows and the marker once. On each
 * setItems call it drops the previous event rows, groups items by start time rounded to 15
 * minutes, places each group at a y taken from the height of one hour row, and scrolls. Item times
 * are seconds, read as hours and minutes in the default time zone.
 */
package com.elberex.core.view

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.elberex.commonresources.R_2
import com.elberex.core.color
import com.elberex.core.gone
import com.elberex.core.parseElberexColor
import com.elberex.core.toPx
import com.elberex.core.visible
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DayCalendarView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R_2.attr.dayCalendarViewStyle,
        defStyleRes: Int = 0
) : ScrollView(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Read at click time by the forwarding listener built in init, so a listener set after
     * construction still gets clicks.
     */
    private var onItemClickListener: OnItemClickListener? = null

    /**
     * Each layout id stays 0 when its attribute is absent.
     */
    @LayoutRes
    private var timelineLayoutId: Int = 0
    @LayoutRes
    private var seekerLayoutId: Int = 0
    @LayoutRes
    private var eventLayoutId: Int = 0

    private var calendarProvider: CalendarProvider? = null

    /**
     * Without attrs no provider is created, so setItems does nothing until setCalendarProvider is
     * called.
     */
    init {
        attrs?.also {
            // recycle runs in finally even when a read throws; a failure only prints the trace and
            // keeps the ids read before it.
            context.obtainStyledAttributes(it, R_2.styleable.DayCalendarView, defStyleAttr, defStyleRes).apply {
                try {
                    timelineLayoutId = getResourceId(
                            com.elberex.core.R_2.styleable.DayCalendarView_dcv_timeline_layout,
                            timelineLayoutId
                    )
                    seekerLayoutId = getResourceId(
                            com.elberex.core.R_2.styleable.DayCalendarView_dcv_seeker_layout,
                            seekerLayoutId
                    )
                    eventLayoutId = getResourceId(
                            com.elberex.core.R_2.styleable.DayCalendarView_dcv_event_layout,
                            eventLayoutId
                    )
                } catch (thr: Throwable) {
                    thr.printStackTrace()
                } finally {
                    recycle()
                }
            }

            // Building the provider adds its FrameLayout to this ScrollView at once, making it the
            // view's single child.
            calendarProvider = DefaultCalendarProvider(
                    rootContainer = this,
                    eventViewInflater = DefaultEventViewInflater(eventLayoutId),
                    timelineViewInflater = DefaultTimelineViewInflater(timelineLayoutId),
                    seekerViewInflater = DefaultSeekerViewInflater(seekerLayoutId),
                    onItemClickListener = object : OnItemClickListener {
                        override fun onItemClick(item: Item) {
                            onItemClickListener?.onItemClick(item)
                        }
                    }
            )
        }
    }

    /**
     * Replacing the provider leaves in place any views an earlier provider added.
     */
    fun setCalendarProvider(provider: CalendarProvider) {
        this.calendarProvider = provider
    }

    /**
     * isToday decides whether the current-time marker shows and where the view scrolls to.
     */
    fun setItems(items: List<Item>, isToday: Boolean) {
        calendarProvider?.setItems(items, isToday)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    class DefaultCalendarProvider(
            val rootContainer: ViewGroup,
            val eventViewInflater: EventViewInflater,
            val timelineViewInflater: TimelineViewInflater,
            val seekerViewInflater: SeekerViewInflater,
            val onItemClickListener: OnItemClickListener
    ) : CalendarProvider {

        /**
         * Initializers run in declaration order: layoutInflater and timeLineItemViewList must stay
         * above viewContainer, whose apply block uses both while the object is still being built.
         */
        private val layoutInflater = LayoutInflater.from(rootContainer.context)

        private val timeLineItemViewList = mutableListOf<View>()
        /**
         * Grid step in minutes, used to group start times, to round end times and as the least
         * height an event gets.
         */
        val minTimeInterval = 15
        /**
         * Holds the hour column first, then the seeker, then the event rows; in a FrameLayout,
         * children added later draw on top.
         */
        private val viewContainer = FrameLayout(rootContainer.context).apply {
            rootContainer.addView(this)

            val timelinePanel = LinearLayout(context).apply {
                layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
                orientation = LinearLayout.VERTICAL
            }

            addView(timelinePanel)

            // One row per hour, 0 to 23; each row's height later serves as the pixel height of one
            // hour.
            for (i in 0..23) {
                timelineViewInflater.format(layoutInflater, timelinePanel, i).also { view ->
                    timelinePanel.addView(view)
                    timeLineItemViewList.add(view)
                }
            }
        }

        /**
         * Inflated against rootContainer only for its layout params, then added to viewContainer
         * and positioned by setting y.
         */
        val seeker: View = seekerViewInflater.format(layoutInflater, rootContainer).also {
            viewContainer.addView(it)
        }
        /**
         * Event rows from the last setItems call, kept so the next call removes only these and
         * leaves the hour rows and seeker.
         */
        val viewLayers = mutableListOf<ViewGroup>()

        /**
         * H and m give unpadded hour (0-23) and minute (0-59) fields that toInt parses directly.
         */
        private val hourFormat = SimpleDateFormat("H", Locale.getDefault())
        private val minuteFormat = SimpleDateFormat("m", Locale.getDefault())

        override fun setItems(items: List<Item>, isToday: Boolean) {
            // Clear views
            viewLayers.forEach {
                // removeViewInLayout skips the layout request; the addView calls below request
                // one.
                viewContainer.removeViewInLayout(it)
            }
            viewLayers.clear()

            val context = rootContainer.context
            // Split by minutes
            val schedules = items
                    .sortedBy { it.startDate }
                    .groupBy { roundToMinInterval(minTimeInterval, it.startDate) }
                    .mapValues {
                        // The longest item in a group comes first, so it sits leftmost in the row.
                        it.value.sortedByDescending { it.endDate - it.startDate }
                    }

            // findViewById returns the first match, the left_timeline in the first hour row; its
            // width becomes left padding so events clear the hour labels, or 0 if no such view
            // exists.
            val leftSidePanelWidth = viewContainer.findViewById<View>(com.elberex.core.R_2.id.left_timeline)?.layoutParams?.width ?: 0

            // Find max dates to detect clashes
            val maxDates = schedules.mapValues {
                // Latest end among a group's items, keyed by the group's rounded start.
                it.value.maxByOrNull { model ->
                    model.endDate
                }?.endDate ?: it.key
            }

            // Height of the first timeline_element, taken as pixels per hour.
            val hPx = viewContainer.findViewById<View>(com.elberex.core.R_2.id.timeline_element)?.layoutParams?.height ?: 0

            schedules.forEach { item ->
                LinearLayout(context).also {
                    it.layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )

                    // Clashes
                    val count = maxDates.filter { date ->
                        // Another group started earlier and is still running at this group's start
                        item.key > date.key && item.key < date.value
                    }.count()

                    // Each clashing group narrows this row by toPx(4f) per side, plus toPx(2f).
                    // Example: a 9:30 group while a 9:00 group runs to 10:30 gives count 1, so
                    // left padding is panel width + 6 and right padding 6, in toPx units.
                    it.setPadding(
                            leftSidePanelWidth + context.toPx(4f) * count + context.toPx(2f),
                            0,
                            context.toPx(4f) * count + context.toPx(2f),
                            0
                    )

                    it.orientation = LinearLayout.HORIZONTAL

                    // y = hours × hPx + minutes × hPx/60. Example: hPx 120 and a key at 9:30 give
                    // 1080 + 60 = 1140.
                    it.y = hPx * hourFormat.format(item.key * 1000L).toInt() + (hPx.toFloat() / 60f * minuteFormat.format(item.key * 1000L).toInt())

                    // Split by items
                    item.value.forEach { scheduleModel ->
                        val intervalMins = (((roundToMinInterval(minTimeInterval, scheduleModel.endDate) - item.key) * 1000) / 60000).toInt()
                        // Height runs from the group's rounded start to this item's rounded end,
                        // not from its own start. Example: hPx 120, group 9:00, end 10:30 give 90
                        // minutes, 180 px; a span of 0 or less falls back to 15 minutes, 30 px.
                        // Width 0 with weight 1 splits the row evenly among the group's items.
                        eventViewInflater.format(
                                layoutInflater = layoutInflater,
                                parent = it,
                                item = scheduleModel
                        ).also { itemView ->
                            itemView.layoutParams = LinearLayout.LayoutParams(
                                    0,
                                    if (intervalMins > 0) (intervalMins.toFloat() * (hPx.toFloat() / 60f)).toInt() else (minTimeInterval.toFloat() * (hPx.toFloat() / 60f)).toInt()
                            ).apply {
                                weight = 1f
                            }
                            itemView.setOnClickListener {
                                onItemClickListener.onItemClick(scheduleModel)
                            }
                            it.addView(itemView)
                        }
                    }

                    // Added after the hour rows and seeker, so each row draws above them.
                    viewContainer.addView(it)
                    viewLayers.add(it)
                }
            }

            val hour = hourFormat.format(System.currentTimeMillis()).toInt()
            val mins = minuteFormat.format(System.currentTimeMillis()).toInt()
            // Same formula as the groups. Example: 14:15 with hPx 120 gives 1680 + 30 = 1710.
            seeker.y = hour * 60f * (hPx.toFloat() / 60f) + (hPx.toFloat() / 60f * mins)
            val y = if (isToday) {
                visible(seeker)
                // bringToFront moves the seeker after the event rows so it draws above them.
                seeker.bringToFront()
                seeker.y
            } else {
                gone(seeker)
                // Otherwise the target is the topmost event row, or 0 when there are no items.
                viewLayers.minByOrNull { view ->
                    view.y
                }?.y
                        ?: 0f
            }.toInt()

            // Posted so it runs after the new rows are laid out; subtracting a third of the screen
            // height leaves the target about a third of the way down the screen.
            rootContainer.post {
                if (rootContainer is ScrollView) {
                    rootContainer.smoothScrollTo(0, y - Resources.getSystem().displayMetrics.heightPixels / 3)
                }
            }
        }

        /**
         * Rounds the minute to the nearest multiple of timeInterval and keeps the seconds. Example
         * with 15: 9:38:20 has 38 % 15 = 8, and 8/15 ≈ 0.53 > 0.5, so it rounds to 45 and returns
         * time + 420 s (9:45:20). 9:53 rounds to 60, which is 10:00, and 9:37 gives 7/15 < 0.5, so
         * it rounds down to 9:30.
         */
        private fun roundToMinInterval(timeInterval: Int, time: Int): Int {
            val mins = SimpleDateFormat("m", Locale.getDefault())
                    .format(time * 1000L)
                    .toInt()

            val exceedsFragment = (mins % timeInterval.toFloat()) / timeInterval.toFloat()
            val interval = if (exceedsFragment > 0.5f) {
                (mins / timeInterval) + 1
            } else {
                mins / timeInterval
            }

            val result = interval * timeInterval

            return (result - mins).times(60) + time
        }
    }

    class DefaultEventViewInflater(
            @LayoutRes
            private val layoutId: Int
    ) : EventViewInflater {

        /**
         * Zero-padded 24-hour time in the default time zone.
         */
        private val simpleTimeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

        private fun getFormattedTime(seconds: Int): String =
                simpleTimeFormat.format(Date(seconds * 1000L))

        /**
         * Inflated with attachToRoot false so the provider can set LinearLayout params before
         * adding the view.
         */
        override fun format(layoutInflater: LayoutInflater, parent: ViewGroup, item: Item): View {
            return layoutInflater.inflate(
                    layoutId,
                    parent,
                    false
            ).apply {
                findViewById<TextView>(
                        com.elberex.core.R_2.id.time
                ).text = getFormattedTime(
                        item.startDate
                )

                findViewById<TextView>(
                        com.elberex.core.R_2.id.title
                ).let {
                    it.text = item.title
                    // This runs on every global layout while the title is attached. It caps the title at the lines that fit
                    // its measured height, up to 4, once: a cap set again would ask for another layout.
                    val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                        // Integer division gives the whole lines that fit: height 100 and
                        // lineHeight 30 give 3.
                        val lines = it.height / it.lineHeight
                        (if (lines >= 4) 4 else lines).let { max -> if (it.maxLines != max) it.maxLines = max }
                    }
                    // The layout listener is added on each attach and removed on detach, so it
                    // does not stay on the window's observer after the row is removed.
                    it.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(v: View) {
                            v.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
                        }

                        override fun onViewDetachedFromWindow(v: View) {
                            v.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
                        }
                    })
                }

                findViewById<View>(com.elberex.core.R_2.id.indicator).setBackgroundColor(parseElberexColor(
                        item.color,
                        parent.context
                ))

                // The container background is the integer sum of the item color and
                // whiteTransparent20, while the indicator above uses the item color alone.
                findViewById<View>(com.elberex.core.R_2.id.container).setBackgroundColor(
                        parseElberexColor(
                            item.color,
                            parent.context
                        )
                                + parent.context.color(com.elberex.core.R_2.color.whiteTransparent20)
                )
            }
        }
    }

    class DefaultTimelineViewInflater(
            @LayoutRes
            private val timelineLayoutId: Int
    ) : TimelineViewInflater {

        /**
         * index is the hour, labelled as HH:00; 7 gives 07:00.
         */
        override fun format(layoutInflater: LayoutInflater, parent: ViewGroup, index: Int): View {
            return layoutInflater.inflate(
                    timelineLayoutId,
                    parent,
                    false
            ).apply {
                findViewById<TextView>(
                        com.elberex.core.R_2.id.hour
                ).text = String.format(
                        Locale.getDefault(),
                        "%02d:%02d",
                        index,
                        0
                )
            }
        }
    }

    class DefaultSeekerViewInflater(
            @LayoutRes
            private val seekerLayoutId: Int
    ) : SeekerViewInflater {

        /**
         * Returned unattached; the provider adds it to its FrameLayout.
         */
        override fun format(layoutInflater: LayoutInflater, parent: ViewGroup): View {
            return layoutInflater.inflate(
                    seekerLayoutId,
                    parent,
                    false
            )
        }
    }

    /**
     * Receives the Item whose view was clicked.
     */
    interface OnItemClickListener {
        fun onItemClick(item: Item)
    }

    /**
     * Implementations decide how items become views; DayCalendarView only forwards setItems to
     * them.
     */
    interface CalendarProvider {
        fun setItems(items: List<Item>, isToday: Boolean)
    }

    /**
     * @param eventId Identificador del evento
     */
    class Item(
            val eventId: Int,
            val startDate: Int,
            val endDate: Int,
            val title: String,
            val color: String
    )

    /**
     * The default provider calls this once per hour, with index 0 to 23, when it is built.
     */
    interface TimelineViewInflater {
        fun format(layoutInflater: LayoutInflater, parent: ViewGroup, index: Int): View
    }

    /**
     * The default provider calls this once per item on every setItems and adds the returned view
     * itself, so the view must not already be attached.
     */
    interface EventViewInflater {
        fun format(layoutInflater: LayoutInflater, parent: ViewGroup, item: Item): View
    }

    /**
     * The default provider calls this once, when it is built.
     */
    interface SeekerViewInflater {
        fun format(layoutInflater: LayoutInflater, parent: ViewGroup): View
    }
}
