package com.elberex.services

import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import kotlin.math.abs

import com.elberex.core.app.BaseApp
import com.elberex.core.di.WebUrlRegExpDeeplinkProvider
import com.elberex.core.utils.DeepLinkHandler

class ElberexDeeplinkHandler : DeepLinkHandler {

    /**
     * onClick does nothing, so the framework's own link handling never fires; clicks reach the
     * span only through onManualClick from the touch listener.
     */
    private abstract class ManualClickableSpan : ClickableSpan() {
        override fun onClick(view: View) = Unit
        abstract fun onManualClick(view: View)
    }

    /**
     * Обработчик диплинков. Устанавливает в заданный [TextView] текст с обработанными диплинками
     *
     * @param html Входящий текст
     * @param linkListener Обработчик нажатия на диплинк
     */
    override fun handle(textView: TextView, html: CharSequence, linkListener: (() -> Unit)?) {
        // Every URLSpan in the input is swapped for a ManualClickableSpan before the text is set
        // on the view.
        val strBuilder = SpannableStringBuilder(html)

        strBuilder.getSpans(0, html.length, URLSpan::class.java).forEach {
            makeLinkClickable(strBuilder, it, linkListener)
        }

        textView.setText(strBuilder)
        textView.setOnTouchListener(object : View.OnTouchListener {

            private var eventX = 0f
            private var eventY = 0f
            private var eventTime = 0L
            private var downSpan: ManualClickableSpan? = null

            // Maps the touch point to a text offset, allowing for padding and scroll. It returns
            // null past the right end of a line, so blank space after a short line is not treated
            // as a link.
            private fun getSpan(view: TextView, event: MotionEvent): ManualClickableSpan? {
                // Get your event coordinates relative to the TextView
                var x = event.x.toInt() - view.totalPaddingLeft
                var y = event.y.toInt() - view.totalPaddingTop
                // Get your scroll position inside the TextView
                x += view.scrollX
                y += view.scrollY

                val layout: Layout = view.layout
                // Find where the user touched in the TextView
                val line = layout.getLineForVertical(y)
                val offset = layout.getOffsetForHorizontal(line, x.toFloat())

                // Ignore touches to the right of the line's text
                if (x.toFloat() > layout.getLineRight(line)) {
                    return null
                }

                val spans = strBuilder.getSpans(offset, offset, ManualClickableSpan::class.java)
                return spans.firstOrNull()
            }

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val action = event.action
                if (v !is TextView) return false

                val view = v
                // density is one dp in pixels, used as the movement threshold that cancels a
                // pending link tap.
                val dpi = view.context.resources.displayMetrics.density

                if (action == MotionEvent.ACTION_DOWN) {
                    eventX = event.x
                    eventY = event.y
                    eventTime = event.eventTime
                    downSpan = getSpan(view, event)
                    if (downSpan != null) {
                        // The event is consumed on a link only when the text is not selectable, so
                        // selectable text still gets its own selection handling.
                        return !textView.isTextSelectable
                    }
                } else if (action == MotionEvent.ACTION_UP) {
                    // A touch shorter than the long press timeout is considered a click
                    if ((event.eventTime - eventTime) < ViewConfiguration.getLongPressTimeout()) {
                        val pressedDownSpan = getSpan(view, event)

                        // A click needs the same span under both the down and up events, so a
                        // press that slides onto another link does not open it.
                        if (pressedDownSpan != null && downSpan == pressedDownSpan) {
                            pressedDownSpan.onManualClick(view)
                            return true
                        }

                        // for ClickListener to work
                        if (v.isClickable) {
                            return v.performClick()
                        }
                    }
                } else if (action == MotionEvent.ACTION_MOVE &&
                    (abs(event.x - eventX) > dpi || abs(event.y - eventY) > dpi) ||
                    action == MotionEvent.ACTION_CANCEL
                ) {
                    downSpan = null
                }
                return view.onTouchEvent(event)
            }
        })
    }

    /**
     * Обработчик диплинков, передающий действие в [ManualClickableSpan]. Список претендентов на использование диплинков получен из [WebUrlRegExpDeeplinkProvider]
     *
     * @param strBuilder Строка, принадлежащая [TextView]. Передана для добавления диплинка к ней
     * @param span Диплинк, полученный из переданной строки
     * @param listener Обработчик нажатия на диплинк
     */
    private fun makeLinkClickable(
        strBuilder: SpannableStringBuilder,
        span: URLSpan,
        listener: (() -> Unit)?
    ) {
        // The original span's range and flags are copied so the replacement covers exactly the
        // same text.
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        val regExp = BaseApp.getApplication().assembly.getInstance<WebUrlRegExpDeeplinkProvider>()
            .get()
        val clickable = object : ManualClickableSpan() {
            override fun onManualClick(view: View) {
                // The listener runs only for URLs that match the deeplink pattern, but the
                // original URLSpan click always runs afterwards.
                if (regExp.containsMatchIn(span.url)) {
                    listener?.invoke()
                }
                span.onClick(view)
            }
        }
        strBuilder.setSpan(clickable, start, end, flags)
        // The URLSpan is removed so only the manual span is found and clicked at that range.
        strBuilder.removeSpan(span)
    }
}
