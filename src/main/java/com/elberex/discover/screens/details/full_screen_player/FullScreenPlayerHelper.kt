/*
 * Controls which overlay views of a full-screen video player are shown, and fades them in and out.
 * All views sit under root and are looked up lazily by id on first use, so root must already hold
 * the inflated layout before any method or animator update reaches them. One animator fades the
 * video content in and then removes the placeholder frame. The other fades all the controls
 * together and hides or shows them when it reaches zero or leaves it. Other methods swap the
 * regular seek buttons for shadow copies during rewinds, sort a tap position into left, center or
 * right bands, and pass quality, speed and title changes to the bottom bar and toolbar.
 */
package com.elberex.discover.screens.details.full_screen_player

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Point
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.elberex.core.gone
import com.elberex.core.invisible
import com.elberex.core.toDp
import com.elberex.core.visible
import com.elberex.core.screens.videoplayer.PlayerControlBottomBarView
import com.elberex.core.screens.videoplayer.PlayerControlCenterBarView
import com.elberex.core.screens.videoplayer.exoPlayer.ScreenArea
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.RewindInfinityView
import com.elberex.discover.R_2

class FullScreenPlayerHelper(val root: View, val activity: Activity) {
    /**
     * Each lazy lookup calls findViewById once and caches the view, so the views must already be
     * in root's hierarchy when they are first touched.
     */
    private val fullVideoContent by lazy { root.findViewById<FrameLayout>(R_2.id.full_video_content) }

    private val centerButtonFrame by lazy { root.findViewById<FrameLayout>(R_2.id.center_button_frame) }
    private val videoSeekForward by lazy { root.findViewById<ConstraintLayout>(R_2.id.video_seek_forward) }
    private val videoCenterControl by lazy { root.findViewById<PlayerControlCenterBarView>(R_2.id.video_center_control) }
    private val toolbar by lazy { root.findViewById<ElberexToolbar>(com.elberex.core.R_2.id.video_top_bar) }
    private val videoSeekPrev by lazy { root.findViewById<ConstraintLayout>(R_2.id.video_seek_prev) }
    private val controlsCenter by lazy { root.findViewById<ConstraintLayout>(R_2.id.controls_center) }
    private val videoBottomControl by lazy { root.findViewById<PlayerControlBottomBarView>(R_2.id.video_bottom_control) }
    private val shadow by lazy { root.findViewById<LinearLayout>(R_2.id.shadow) }
    private val videoBuffering by lazy { root.findViewById<FrameLayout>(R_2.id.video_buffering) }

    /**
     * Only animationAppearance uses these two views, to cover the switch from the placeholder
     * frame to the full video content.
     */
    private val shadowTransition by lazy { root.findViewById<View>(R_2.id.shadow_transition) }
    private val frameVideoContent by lazy { root.findViewById<View>(R_2.id.frame_video_content) }

    private val shadowPrev by lazy { root.findViewById<View>(R_2.id.shadow_prev) }
    private val shadowForward by lazy { root.findViewById<View>(R_2.id.shadow_forward) }
    /**
     * The Sh views are shadow copies of the center seek controls. showButtonPrev and
     * showButtonForward show them while the regular buttons are made invisible.
     */
    private val controlsSh by lazy { root.findViewById<ConstraintLayout>(R_2.id.controls_sh) }
    private val seekPrevSh by lazy { root.findViewById<RewindInfinityView>(R_2.id.seek_prev_sh) }
    private val videoSeekPrevSh by lazy { root.findViewById<ConstraintLayout>(R_2.id.video_seek_prev_sh) }
    private val seekForwardSh by lazy { root.findViewById<RewindInfinityView>(R_2.id.seek_forward_sh) }
    private val videoSeekForwardSh by lazy { root.findViewById<ConstraintLayout>(R_2.id.video_seek_forward_sh) }
    private val centerButtonFrameSh by lazy { root.findViewById<FrameLayout>(R_2.id.center_button_frame_sh) }

    /**
     * Fades fullVideoContent from alpha 0 to 1 over 350 ms. shadowTransition is made visible on
     * every frame, so it stays on screen for the whole fade.
     */
    val animationAppearance = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 350
        interpolator = LinearInterpolator()
        addUpdateListener {
            val value = (it.animatedValue as Float)
            fullVideoContent.alpha = value
            shadowTransition.visible()
            // A run that reaches its end delivers exactly the end value 1f, so this cleanup runs
            // once, when the fade finishes.
            if (value == 1f) {
                fullVideoContent.visible()
                frameVideoContent.gone()
                shadowTransition.gone()
            }
        }
    }

    /**
     * Only the end value 1f is set here. Callers can call setFloatValues before starting to choose
     * whether the controls fade out to 0 or fade in. The eight views share one alpha, so they
     * always fade together.
     */
    val controlAnimation = ValueAnimator().apply {
        duration = 500
        interpolator = LinearInterpolator()
        setFloatValues(1f)
        addUpdateListener {

            val value = (it.animatedValue as Float)
            toolbar.alpha = value
            videoCenterControl.alpha = value
            videoBottomControl.alpha = value
            shadow.alpha = value
            controlsCenter.alpha = value
            centerButtonFrame.alpha = value
            videoSeekForward.alpha = value
            videoSeekPrev.alpha = value

            // Only an exact 0f hides the controls, and it also makes the buffering indicator fully
            // opaque.
            if (value == 0f) {
                toolbar.gone()
                videoCenterControl.gone()
                videoBottomControl.gone()
                shadow.gone()
                controlsCenter.gone()
                centerButtonFrame.gone()
                videoSeekForward.gone()
                videoSeekPrev.gone()

                videoBuffering.alpha = 1f
            } else if (videoCenterControl.visibility == View.GONE) {
                // This branch runs on the first nonzero frame while videoCenterControl is still
                // GONE. That frame makes it visible, so later frames skip the branch. The
                // buffering indicator is then set to alpha 0.
                toolbar.visible()
                videoCenterControl.visibility = toolbar.visibility
                videoBottomControl.visible()
                shadow.visible()
                controlsCenter.visible()
                centerButtonFrame.visible()
                videoSeekForward.visible()
                videoSeekPrev.visible()

                videoBuffering.alpha = 0f
            }
        }
    }

    /**
     * Shows only the three bars and leaves their alpha unchanged. After a fade to 0 they would be
     * visible but still transparent.
     */
    fun visibleControls() {
        toolbar.visible()
        videoCenterControl.visible()
        videoBottomControl.visible()
    }

    /**
     * Each show method hides the opposite side's shadow, so at most one rewind shadow is visible
     * at a time.
     */
    fun showShadowForward() {
        shadowPrev.invisible()
        shadowForward.visible()
    }

    fun hideShadowForward() {
        shadowForward.invisible()
    }

    fun showShadowPrev() {
        shadowPrev.visible()
        shadowForward.invisible()
    }

    fun hideShadowPrev() {
        shadowPrev.invisible()
    }

    /**
     * Replaces the regular center controls with the shadow layer and shows only the previous-side
     * shadow button.
     */
    fun showButtonPrev() {
        videoCenterControl.visible()
        controlsCenter.invisible()
        controlsSh.visible()
        seekPrevSh.isForward = false
        // Skips start while an animation is already running, so repeated taps don't restart it.
        if (!seekPrevSh.isAnimateInProcess) seekPrevSh.start()
        videoSeekPrevSh.visible()
        videoSeekForwardSh.invisible()
        centerButtonFrameSh.invisible()
        videoSeekPrev.invisible()
        videoSeekForward.invisible()
        centerButtonFrame.invisible()
    }

    fun showButtonForward() {
        videoCenterControl.visible()
        controlsCenter.invisible()
        controlsSh.visible()
        videoSeekPrevSh.invisible()
        seekForwardSh.isForward = true
        if (!seekForwardSh.isAnimateInProcess) seekForwardSh.start()
        videoSeekForwardSh.visible()
        centerButtonFrameSh.invisible()
        videoSeekPrev.invisible()
        videoSeekForward.invisible()
        centerButtonFrame.invisible()
    }

    /**
     * Hides only the shadow button. The regular buttons that showButtonPrev made invisible stay
     * hidden.
     */
    fun hideButtonPrev() {
        videoSeekPrevSh.invisible()
    }

    fun hideButtonForward() {
        videoSeekForwardSh.invisible()
    }

    fun detectClickArea(x: Float): ScreenArea {
        val display = activity.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // width and root.width are converted with toDp, so x must be in dp too for the bands to
        // line up.
        val width = toDp(root.context, size.x)

        // The center band spans one sixth of root's width on each side of the screen midpoint.
        // Before layout, root.width is 0, so left and right both equal the midpoint.
        val right = width / 2 + toDp(root.context, root.width) / 6
        val left = width / 2 - toDp(root.context, root.width) / 6
        // Example: with a 360 dp display and a 360 dp root, right is 240 and left is 120. So x =
        // 250 gives RIGHT, x = 100 gives LEFT and x = 150 gives CENTER. RIGHT is checked first,
        // and any x outside 0..width falls through to CENTER.
        return when (x) {
            in right..width.toFloat() -> ScreenArea.RIGHT
            in 0f..left.toFloat() -> ScreenArea.LEFT
            else -> ScreenArea.CENTER
        }
    }

    /**
     * Uses invisible, and touches only four views and none of their alpha values, unlike
     * controlAnimation.
     */
    fun hideControlsWithoutAnim() {
        toolbar.invisible()
        videoCenterControl.invisible()
        videoBottomControl.invisible()
        shadow.invisible()
    }

    fun showControlsWithoutAnim() {
        toolbar.visible()
        videoCenterControl.visible()
        videoBottomControl.visible()
        shadow.visible()
    }

    /**
     * These calls pass quality and speed state straight to the bottom bar.
     */
    fun setSd() = videoBottomControl.setSd()

    fun setHd() = videoBottomControl.setHd()

    fun setSpeedText(speed: String) = videoBottomControl.setSpeed(speed)

    fun showQualityToggle() = videoBottomControl.showQualityToggle()

    fun hideQualityToggle() = videoBottomControl.hideQualityToggle()

    /**
     * The title text and its color are set on the toolbar at the top of the player.
     */
    fun setTitle(title: String) {
        toolbar.setTitle(title)
    }

    fun setTitleColor(color: Int) {
        toolbar.setTitleTextColor(color)
    }
}
