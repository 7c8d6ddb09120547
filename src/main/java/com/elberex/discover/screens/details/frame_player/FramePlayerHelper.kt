/*
 * Drives the visibility and alpha of a frame player's overlay views and fills its likes, views,
 * comments and description widgets from a DiscoverBean. Every view is looked up under root on
 * first use, not when the helper is built. The seek-button methods switch from the normal center
 * control group to an "Sh" group that plays a RewindInfinityView animation. frameControlAnimation
 * applies one alpha to the shared control views and makes them GONE at zero. The bottom bar
 * methods pass straight through to FramePlayerControlBottomBarView.
 */
package com.elberex.discover.screens.details.frame_player

import android.animation.ValueAnimator
import android.app.Activity
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.LinearInterpolator
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.elberex.core.gone
import com.elberex.core.invisible
import com.elberex.core.visible
import com.elberex.core.toBoolean
import com.elberex.core.string
import com.elberex.core.color
import com.elberex.core.loadDataWithBaseURL
import com.elberex.core.screens.videoplayer.exoPlayer.ScreenArea
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.RewindInfinityView
import com.elberex.core.view.image.ElberexImageView
import com.elberex.discover.R_2
import com.elberex.discover.data.beans.DiscoverBean
import com.google.android.exoplayer2.ui.StyledPlayerView

import io.noties.markwon.SpannableBuilder

class FramePlayerHelper(val root: View, val activity: Activity) {
    /**
     * Each lookup runs on the first access of its field, so root must already contain the id by
     * then; later calls reuse the view found.
     */
    private val frameVideoCenterControl: FramePlayerControlCenterBarView by lazy { root.findViewById(R_2.id.frame_video_center_control) }
    private val frameToolbar: ElberexToolbar by lazy { root.findViewById(R_2.id.frame_toolbar) }
    private val frameControlsCenter: ConstraintLayout by lazy { root.findViewById(R_2.id.frame_controls_center) }
    private val frameCenterButtonFrame: FrameLayout by lazy { root.findViewById(R_2.id.frame_center_button_frame) }
    private val frameVideoSeekForward: ConstraintLayout by lazy { root.findViewById(R_2.id.frame_video_seek_forward) }
    private val frameVideoSeekPrev: ConstraintLayout by lazy { root.findViewById(R_2.id.frame_video_seek_prev) }
    private val frameVideoBuffering: FrameLayout by lazy { root.findViewById(R_2.id.frame_video_buffering) }
    private val frameShadowPrev: View by lazy { root.findViewById(R_2.id.frame_shadow_prev) }
    private val frameShadowForward: View by lazy { root.findViewById(R_2.id.frame_shadow_forward) }
    private val frameVideoSeekForwardSh: ConstraintLayout by lazy { root.findViewById(R_2.id.frame_video_seek_forward_sh) }
    private val frameVideoBottomControl: FramePlayerControlBottomBarView by lazy { root.findViewById(R_2.id.frame_video_bottom_control) }
    private val frameVideoView: StyledPlayerView by lazy { root.findViewById(R_2.id.frame_video_view) }
    private val frameControlsSh: ConstraintLayout by lazy { root.findViewById(R_2.id.frame_controls_sh) }
    private val frameSeekPrevSh: RewindInfinityView by lazy { root.findViewById(R_2.id.frame_seek_prev_sh) }
    private val frameVideoSeekPrevSh: ConstraintLayout by lazy { root.findViewById(R_2.id.frame_video_seek_prev_sh) }
    private val frameCenterButtonFrameSh: FrameLayout by lazy { root.findViewById(R_2.id.frame_center_button_frame_sh) }
    private val frameSeekForwardSh: RewindInfinityView by lazy { root.findViewById(R_2.id.frame_seek_forward_sh) }
    private val frameLikes: AppCompatTextView by lazy { root.findViewById(R_2.id.frame_likes) }
    private val frameComments: AppCompatTextView by lazy { root.findViewById(R_2.id.frame_comments) }
    private val frameMaterialImage: ElberexImageView by lazy { root.findViewById(R_2.id.frame_material_image) }
    private val divider: View by lazy { root.findViewById(R_2.id.divider) }
    private val frameVideoLayout: ConstraintLayout by lazy { root.findViewById(R_2.id.frame_video_layout) }
    private val frameViews: AppCompatTextView by lazy { root.findViewById(R_2.id.frame_views) }
    private val frameDescription: WebView by lazy { root.findViewById(R_2.id.frame_description) }

    /**
     * Only one edge shadow shows at a time: showing the forward shadow hides the previous one, and
     * frameShowShadowPrev does the reverse.
     */
    fun frameShowShadowForward() {
        frameShadowPrev.invisible()
        frameShadowForward.visible()
    }

    fun frameHideShadowForward() = frameShadowForward.invisible()

    fun frameShowShadowPrev() {
        frameShadowPrev.visible()
        frameShadowForward.invisible()
    }

    fun frameHideShadowPrev() = frameShadowPrev.invisible()

    /**
     * Swaps the normal center controls for the Sh group and shows only its previous-seek button.
     * Direction is set before start, and start is skipped while an animation already runs, so
     * repeated calls don't restart it.
     */
    fun frameShowButtonPrev() {
        frameVideoCenterControl.visible()
        frameControlsCenter.invisible()
        frameControlsSh.visible()
        frameSeekPrevSh.isForward = false
        if (frameSeekPrevSh.isAnimateInProcess.not()) {
            frameSeekPrevSh.start()
        }
        frameVideoSeekPrevSh.visible()
        frameVideoSeekForwardSh.invisible()
        frameCenterButtonFrameSh.invisible()
        frameVideoSeekPrev.invisible()
        frameVideoSeekForward.invisible()
        frameCenterButtonFrame.invisible()
    }

    /**
     * Mirrors frameShowButtonPrev for the forward side, with isForward set to true on the forward
     * RewindInfinityView.
     */
    fun frameShowButtonForward() {
        frameVideoCenterControl.visible()
        frameControlsCenter.invisible()
        frameControlsSh.visible()
        frameVideoSeekPrevSh.invisible()
        frameSeekForwardSh.isForward = true
        if (frameSeekForwardSh.isAnimateInProcess.not()) {
            frameSeekForwardSh.start()
        }
        frameVideoSeekForwardSh.visible()
        frameCenterButtonFrameSh.invisible()
        frameVideoSeekPrev.invisible()
        frameVideoSeekForward.invisible()
        frameCenterButtonFrame.invisible()
    }

    /**
     * Hides only the Sh seek button; the Sh container and the normal controls keep their current
     * visibility.
     */
    fun frameHideButtonPrev() = frameVideoSeekPrevSh.invisible()

    fun frameHideButtonForward() = frameVideoSeekForwardSh.invisible()

    /**
     * Splits the player width into halves, and the midpoint counts as RIGHT. For width 1080, x=540
     * gives RIGHT, x=300 gives LEFT, and x=-5 or x=1200 gives CENTER. With width 0 before layout,
     * x=0 gives RIGHT and any other x gives CENTER.
     */
    fun frameDetectClickArea(xPos: Float): ScreenArea {
        val width = frameVideoView.width
        return when {
            xPos >= width / 2.0f && xPos <= width -> ScreenArea.RIGHT
            xPos in 0.0f..(width / 2.0f) -> ScreenArea.LEFT
            else -> ScreenArea.CENTER
        }
    }

    /**
     * These calls go straight to the bottom bar view; buffering is shown through that bar, not
     * through frameVideoBuffering.
     */
    fun frameSetSd() = frameVideoBottomControl.setSd()

    fun frameSetHd() = frameVideoBottomControl.setHd()

    fun frameSetSpeedText(speed: String) = frameVideoBottomControl.setSpeed(speed)

    fun frameShowQualityToggle() = frameVideoBottomControl.showQualityToggle()

    fun frameHideQualityToggle() = frameVideoBottomControl.hideQualityToggle()

    fun frameHideBuffering() = frameVideoBottomControl.showBuffering(false)

    fun frameShowBuffering() = frameVideoBottomControl.showBuffering(true)

    /**
     * The view is made visible even for a null material, and then its text, color and selection
     * stay as they were. A liked material shows its count in the wrong color even when the count
     * is 0. An unliked material with zero likes shows empty text.
     */
    fun updateLikes(material: DiscoverBean?) {
        frameLikes.visible()
        material?.run {
            val likes = getLikes()
            when {
                isLiked() -> {
                    frameLikes.isSelected = true
                    frameLikes.text = getLikes().toString()
                    frameLikes.setTextColor(ContextCompat.getColor(root.context, R_2.color.wrong))
                }
                likes > 0 -> {
                    frameLikes.isSelected = false
                    frameLikes.text = getLikes().toString()
                    frameLikes.setTextColor(ContextCompat.getColor(root.context, R_2.color.section_text))
                }
                else -> {
                    frameLikes.isSelected = false
                    frameLikes.text = ""
                    frameLikes.setTextColor(ContextCompat.getColor(root.context, R_2.color.section_text))
                }
            }
        }
    }

    /**
     * When isViewed() is false the shown number is one more than getViews(), so 10 becomes "11". A
     * null material leaves the text unchanged.
     */
    fun updateViews(material: DiscoverBean?) {
        frameViews.visible()
        material?.run {
            if (isViewed()) {
                frameViews.text = getViews().toString()
            } else {
                frameViews.text = (getViews() + 1).toString()
            }
        }
    }

    /**
     * Unlike frameShowControlsWithoutAnim, this leaves frameShadow as it is; none of these three
     * methods change alpha.
     */
    fun frameVisibleControls() {
        frameVideoCenterControl.visible()
        frameBottomControl.visible()
    }

    fun frameShowControlsWithoutAnim() {
        frameVideoCenterControl.visible()
        frameBottomControl.visible()
        frameShadow.visible()
    }

    fun frameHideControlsWithoutAnim() {
        frameVideoCenterControl.invisible()
        frameBottomControl.invisible()
        frameShadow.invisible()
    }

    /**
     * The view is hidden unless getAllowCommenting() is exactly true. The number shown is old
     * comments (total minus new), with the new count appended in color. Total 5 with 2 new gives
     * "3 + 2", total 2 with 2 new gives " + 2", and total 0 with 0 new gives the discuss text.
     */
    fun updateComment(material: DiscoverBean?) {
        if (material != null && material.getAllowCommenting() == true) {
            frameComments.visibility = View.VISIBLE
            frameComments.isSelected = material.isCommented().toBoolean()
            // takeIf turns zero or a negative difference into null, so the title falls back on the
            // next line.
            val othComments = (material.getCountComments() - material.getCountNewComments()).takeIf { it > 0 }
            // The elvis operator binds looser than the call chain, so the fallback is the discuss
            // text when there are no new comments and an empty string otherwise.
            val title = othComments?.toString() ?: root.context.string(R_2.string.common_discuss_text)
                .takeIf { material.getCountNewComments() == 0 }
                .orEmpty()
            var spannable = SpannableBuilder(title)
            if (material.getCountNewComments() > 0) {
                val newComments = material.getCountNewComments()
                val span = " + $newComments"
                val wrong = root.context.color(R_2.color.not_started)
                spannable = spannable.append(span, ForegroundColorSpan(wrong))
            }
            frameComments.text = spannable.spannableStringBuilder()
        } else {
            frameComments.visibility = View.GONE
        }
    }

    /**
     * Applies one animated alpha to the center control, shadow, seek and bottom views together.
     * The listener only reads views while the animator runs, after construction.
     */
    val frameControlAnimation = ValueAnimator().apply {
        duration = 500
        interpolator = LinearInterpolator()
        setFloatValues(1f)
        addUpdateListener {
            val alpha = it.animatedValue as Float
            frameVideoCenterControl.alpha = alpha
            frameShadow.alpha = alpha
            frameControlsCenter.alpha = alpha
            frameCenterButtonFrame.alpha = alpha
            frameVideoSeekForward.alpha = alpha
            frameVideoSeekPrev.alpha = alpha
            frameBottomControl.alpha = alpha
            // At exactly 0 alpha every faded view becomes GONE; an animation that ends above 0
            // leaves the views visible but partly transparent.
            if (alpha == 0f) {
                // Делаем невидимыми, чтобы при получении tap были кликабельны ниже лежащие элементы
                frameVideoCenterControl.gone()
                frameShadow.gone()
                frameControlsCenter.gone()
                frameCenterButtonFrame.gone()
                frameVideoSeekForward.gone()
                frameVideoSeekPrev.gone()
                frameBottomControl.gone()
                // спиннер буфферизации всегда видимый
                frameVideoBuffering.alpha = 1f
            } else if (frameVideoCenterControl.visibility == View.GONE) {
                // This runs only on the first nonzero frame after a fade-out left the center
                // control GONE, so the restore happens once each time the controls reappear. The
                // center control copies the toolbar's visibility rather than always becoming
                // visible.
                frameVideoCenterControl.visibility = frameToolbar.visibility
                frameShadow.visible()
                frameControlsCenter.visible()
                frameCenterButtonFrame.visible()
                frameVideoSeekForward.visible()
                frameVideoSeekPrev.visible()
                frameBottomControl.visible()
                // спиннер буфферизации всегда невидимый, чтобы не показывался за контролами при их исчезновении
                frameVideoBuffering.alpha = 0f
            }
        }
    }
    /**
     * These are declared after frameControlAnimation, but the lookup is lazy, so its listener
     * still finds them when it first runs.
     */
    private val frameShadow: LinearLayout by lazy { root.findViewById(R_2.id.frame_shadow) }
    private val frameBottomControl: ConstraintLayout by lazy { root.findViewById(R_2.id.frame_bottom_control) }

    /**
     * A null description loads as an empty string. Video materials hide the image and divider and
     * show the video layout. Otherwise the image is shown, loaded from getImage(), and the video
     * layout becomes GONE.
     */
    fun updateDescription(material: DiscoverBean, isVideo: Boolean) {
        frameDescription.loadDataWithBaseURL(material.getDescription().orEmpty())
        if (isVideo) {
            frameMaterialImage.gone()
            divider.gone()
            frameVideoLayout.visible()
        } else {
            frameMaterialImage.visible()
            divider.visible()
            frameVideoLayout.gone()
            frameMaterialImage.setImage(material.getImage())
        }
    }
}
