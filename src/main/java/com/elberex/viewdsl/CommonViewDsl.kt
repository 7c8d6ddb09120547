/*
 * Declares the builder functions of the view DSL, each an extension on ViewGroupDsl except one on
 * a plain ViewGroup. Each ViewGroupDsl function creates one DSL node, passing along its own
 * defaulted arguments such as text, maxLines, id, orientation or status, and hands that node with
 * the caller's init block to initView. Nested layouts come from frame, linearLayout and scroll,
 * whose init blocks run against a ViewGroupDsl receiver so further builders can be called inside
 * them. ViewGroup.frame instead builds a FrameGroupDsl directly into an existing Android view.
 */
package com.elberex.viewdsl

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.core.widget.NestedScrollView

import com.elberex.commonresources.views.IndicatorComponentView
import com.elberex.viewdsl.layouts.FrameGroupDsl
import com.elberex.viewdsl.layouts.InflatebleViewDsl
import com.elberex.viewdsl.layouts.LinearLayoutDsl
import com.elberex.viewdsl.layouts.ViewGroupDsl
import com.elberex.viewdsl.views.TextViewDsl
import com.elberex.viewdsl.views.TitleHighViewDsl
import com.elberex.viewdsl.views.TitleTextCaptionDsl
import com.elberex.viewdsl.views.TitleTextHighViewDsl
import com.elberex.viewdsl.views.TitleTextViewDsl

/**
 * Every builder below follows this shape: a fresh DSL object per call, with init defaulting to an
 * empty block so a bare call like button("OK") still adds a view.
 */
fun ViewGroupDsl.button(text: String? = null, init: ButtonDsl.() -> Unit = {}) {
    initView(ButtonDsl(text), init)
}

fun ViewGroupDsl.materialIcon(init: ElberexImageViewDsl.() -> Unit = {}) {
    initView(ElberexImageViewDsl(), init)
}

fun ViewGroupDsl.materialIconFile(init: ElberexImageFileViewDsl.() -> Unit = {}) {
    initView(ElberexImageFileViewDsl(), init)
}

/**
 * Unlike materialIcon, this inflates a fixed layout resource rather than building an
 * ElberexImageViewDsl.
 */
fun ViewGroupDsl.materialIconSquare(init: InflatebleViewDsl.() -> Unit = {}) {
    initView(InflatebleViewDsl(R.layout.dsl_material_image_squad), init)
}

fun ViewGroupDsl.include(@LayoutRes layoutId: Int, init: InflatebleViewDsl.() -> Unit = {}) {
    initView(InflatebleViewDsl(layoutId), init)
}

/**
 * maxLines defaults to -1, the same default as text and titleTextHigh, and is forwarded unchanged
 * to the DSL constructor.
 */
fun ViewGroupDsl.statusText(text: String? = null, maxLines: Int = -1, init: StatusTextViewDsl.() -> Unit = {}) {
    initView(StatusTextViewDsl(text, maxLines), init)
}

/**
 * With no status argument the indicator starts as COMPLETED.
 */
fun ViewGroupDsl.indicator(status: IndicatorComponentView.Status = IndicatorComponentView.Status.COMPLETED, init: IndicatorViewDsl.() -> Unit = {}) {
    initView(IndicatorViewDsl(status), init)
}

fun ViewGroupDsl.text(text: String? = null, maxLines: Int = -1, init: TextViewDsl.() -> Unit = {}) {
    initView(TextViewDsl(text, maxLines), init)
}

fun ViewGroupDsl.date(text: String? = null, init: DateViewDsl.() -> Unit = {}) {
    initView(DateViewDsl(text), init)
}

fun ViewGroupDsl.recyclerView(init: RecyclerViewDsl.() -> Unit = {}) {
    initView(RecyclerViewDsl(), init)
}

fun ViewGroupDsl.time(text: String? = null, init: TimeViewDsl.() -> Unit = {}) {
    initView(TimeViewDsl(text), init)
}

fun ViewGroupDsl.title(text: String? = null, init: TitleTextViewDsl.() -> Unit = {}) {
    initView(TitleTextViewDsl(text), init)
}

fun ViewGroupDsl.titleCaption(text: String? = null, init: TitleTextCaptionDsl.() -> Unit = {}) {
    initView(TitleTextCaptionDsl(text), init)
}

fun ViewGroupDsl.titleHigh(text: String? = null, init: TitleTextHighViewDsl.() -> Unit = {}) {
    initView(TitleTextHighViewDsl(text), init)
}

fun ViewGroupDsl.titleTextHigh(text: String? = null, maxLines: Int = -1, init: TitleHighViewDsl.() -> Unit = {}) {
    initView(TitleHighViewDsl(text, maxLines), init)
}

fun ViewGroupDsl.comment(init: CommentViewDsl.() -> Unit = {}) {
    initView(CommentViewDsl(), init)
}

fun ViewGroupDsl.countBadge(init: CountBadgeViewDsl.() -> Unit = {}) {
    initView(CountBadgeViewDsl(), init)
}

fun ViewGroupDsl.favoriteButton(init: FavoriteButton.() -> Unit = {}) {
    initView(FavoriteButton(), init)
}

fun ViewGroupDsl.iconBadge(init: IsNewBadgeViewDsl.() -> Unit = {}) {
    initView(IsNewBadgeViewDsl(), init)
}

fun ViewGroupDsl.progress(init: DownloadProgressViewDsl.() -> Unit = {}) {
    initView(DownloadProgressViewDsl(), init)
}

fun ViewGroupDsl.htmlIndicator(init: HtmlIndicatorViewDsl.() -> Unit = {}) {
    initView(HtmlIndicatorViewDsl(), init)
}

fun ViewGroupDsl.downloadButtons(init: DownloadButtonsViewDsl.() -> Unit = {}) {
    initView(DownloadButtonsViewDsl(), init)
}

fun ViewGroupDsl.downloadView(init: DownloadViewDsl.() -> Unit = {}) {
    initView(DownloadViewDsl(), init)
}

fun ViewGroupDsl.verticalArrow(init: VerticalArrowViewDsl.() -> Unit = {}) {
    initView(VerticalArrowViewDsl(), init)
}

fun ViewGroupDsl.frame(init: FrameGroupDsl.() -> Unit = {}) {
    initView(FrameGroupDsl(), init)
}

/**
 * Defaults give a horizontal layout with View.NO_ID, so callers need to pass orientation only for
 * vertical stacks.
 */
fun ViewGroupDsl.linearLayout(@IdRes id: Int = View.NO_ID, orientation: Int = LinearLayout.HORIZONTAL, init: LinearLayoutDsl.() -> Unit = {}) {
    initView(LinearLayoutDsl(id, orientation), init)
}

fun ViewGroupDsl.showFullDescription(init: ShowFullDescriptionDsl.() -> Unit = {}) {
    initView(ShowFullDescriptionDsl(), init)
}

fun ViewGroupDsl.input(init: EditTextDsl.() -> Unit = {}) {
    initView(EditTextDsl(), init)
}

/**
 * Unlike the other builders this does not go through initView: apply(init) runs the block on the
 * new FrameGroupDsl first, then buildWithAttrs builds it against this ViewGroup, and the result is
 * cast with as, which throws if the built view is not a ViewGroup.
 */
fun ViewGroup.frame(init: FrameGroupDsl.() -> Unit = {}) = FrameGroupDsl().apply(init).buildWithAttrs(this) as ViewGroup

fun ViewGroupDsl.line(init: LineViewDsl.() -> Unit = {}) {
    initView(LineViewDsl(), init)
}

fun ViewGroupDsl.scroll(init: ViewGroupDsl.() -> Unit = {}) {
    // An anonymous ViewGroupDsl subclass whose only change is build, so it keeps the rest of the
    // group behaviour.
    initView(object : ViewGroupDsl() {
        // Children are placed into a FrameLayout wrapped by a NestedScrollView
        override fun build(parent: ViewGroup): View {
            val scrollView = NestedScrollView(parent.context)
            val frameLayout = FrameLayout(parent.context)
            // NestedScrollView may hold only one direct child, so the single FrameLayout is that
            // child and acts as the container beneath it.
            scrollView.addView(frameLayout)
            parent.addView(scrollView)
            // The inner frame, not the scroll view, is what build returns, so whoever uses this
            // result gets the container nested inside the scroll view.
            return frameLayout
        }
    }, init)
}
