/*
 * A ConstraintLayout that inflates the centre controls of a frame video player and connects them
 * to a Player and a click listener supplied from outside. A tap on either seek area asks the
 * listener to seek five seconds from the player's current position (never below zero), starts the
 * matching RewindView and resets the bars' hide time. The public double-tap variants seek the same
 * way but pass false and start no RewindView. The centre button toggles playWhenReady, while
 * buffering and play/pause display are driven by the caller. Until setPlayer is called, every seek
 * and toggle does nothing.
 */
package com.elberex.discover.screens.details.frame_player

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.elberex.core.gone
import com.elberex.core.screens.videoplayer.PlayerControlCenterBarClickListener
import com.elberex.core.screens.videoplayer.exoPlayer.ScreenArea
import com.elberex.core.view.RewindView
import com.elberex.core.visible
import com.elberex.discover.R_2
import com.google.android.exoplayer2.Player

class FramePlayerControlCenterBarView : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, style: Int) : super(context, attributeSet, style)

    /**
     * With attachToRoot true the layout's views are added to this view, so the lazy lookups below
     * find them through control.
     */
    private val control =
        LayoutInflater.from(context).inflate(R_2.layout.layout_frame_video_center_control, this, true)

    private val frameSeekForward by lazy { control.findViewById<RewindView>(R_2.id.frame_seek_forward) }
    private val frameSeekPrev by lazy { control.findViewById<RewindView>(R_2.id.frame_seek_prev) }
    private val frameVideoSeekForward by lazy { control.findViewById<ConstraintLayout>(R_2.id.frame_video_seek_forward) }
    private val frameVideoSeekPrev by lazy { control.findViewById<ConstraintLayout>(R_2.id.frame_video_seek_prev) }
    private val frameVideoCenterButton by lazy { control.findViewById<ImageView>(R_2.id.frame_video_center_button) }
    private val frameVideoBuffering by lazy { control.findViewById<FrameLayout>(R_2.id.frame_video_buffering) }
    private var player: Player? = null
    private var wasVideoSeek = false

    private val animationSeek = AlphaAnimation(1f, 0.2f).apply {
        duration = 500
        fillBefore = true
    }

    /**
     * Property initializers and init blocks run in declaration order, so control is already
     * inflated when prepare resolves the lazy views.
     */
    init {
        prepare()
    }

    fun prepare() {
        frameSeekForward.icon = R_2.drawable.ic_play_triangle_frame
        frameSeekPrev.icon = R_2.drawable.ic_play_triangle_frame

        frameSeekForward.isForward = true
        frameSeekForward.setDefaultState()

        frameSeekPrev.isForward = false
        frameSeekPrev.setDefaultState()

        frameVideoSeekForward.setOnClickListener {
            seekForward()
            playerControlCenterBarClickListener?.resetHideBarsTime()
        }

        frameVideoSeekPrev.setOnClickListener {
            seekPrev()
            playerControlCenterBarClickListener?.resetHideBarsTime()
        }

        frameVideoCenterButton.setOnClickListener {
            // With no player the safe call skips the assignment; otherwise false becomes true and
            // true becomes false.
            player?.playWhenReady = !(player?.playWhenReady ?: false)
        }
    }

    /**
     * While this is null, taps still start the RewindView but no seek is requested.
     */
    private var playerControlCenterBarClickListener: PlayerControlCenterBarClickListener? = null

    fun setPlayerControlCenterBarHandler(l: PlayerControlCenterBarClickListener) {
        this.playerControlCenterBarClickListener = l
    }

    fun setPlayer(newPlayer: Player) {
        this.player = newPlayer
    }

    /**
     * Example: at 12_000 ms this requests 17_000; no upper bound is applied here, so any limit
     * must come from the listener.
     */
    private fun seekForward(direction: ScreenArea = ScreenArea.UNDEF) {
        player?.let {
            val seekPos = it.currentPosition + 5_000
            // The third argument is true for single taps and false for the double-tap variants.
            playerControlCenterBarClickListener?.onSeekTo(seekPos, direction, true)
            frameSeekForward.start()
            wasVideoSeek = true
        }
    }

    private fun seekPrev(direction: ScreenArea = ScreenArea.UNDEF) {
        player?.let {
            // Example: at 3_000 ms this gives -2_000, which the check below turns into 0.
            val seekPos = it.currentPosition - 5_000

            // Never seek before the start of the video
            if (seekPos < 0) playerControlCenterBarClickListener?.onSeekTo(
                0,
                direction,
                true
            ) else playerControlCenterBarClickListener?.onSeekTo(seekPos, direction, true)

            frameSeekPrev.start()
            wasVideoSeek = true
        }
    }

    /**
     * Unlike seekForward, this neither starts frameSeekForward nor sets wasVideoSeek.
     */
    fun seekForwardDoubleTap(direction: ScreenArea = ScreenArea.UNDEF) {
        player?.let {
            val seekPos = it.currentPosition + 5_000
            playerControlCenterBarClickListener?.onSeekTo(seekPos, direction, false)
        }
    }

    fun seekPrevDoubleTap(direction: ScreenArea = ScreenArea.UNDEF) {
        player?.let {
            val seekPos = it.currentPosition - 5_000

            if (seekPos < 0) playerControlCenterBarClickListener?.onSeekTo(
                0,
                direction,
                false
            ) else playerControlCenterBarClickListener?.onSeekTo(seekPos, direction, false)
        }
    }

    /**
     * Shows the buffering view at full opacity and hides the centre button; fadeOutProgress
     * reverses both.
     */
    fun fadeInProgress() {
        frameVideoBuffering.visible()
        frameVideoBuffering.alpha = 1.0f
        frameVideoCenterButton.gone()
    }

    fun fadeOutProgress() {
        frameVideoBuffering.gone()
        frameVideoBuffering.alpha = 0.0f
        frameVideoCenterButton.visible()
    }

    /**
     * The centre button's click only changes the player, so the caller must call this to keep the
     * button's selected state matching playWhenReady.
     */
    fun setPlayPauseButton(playWhenReady: Boolean) {
        frameVideoCenterButton.isSelected = playWhenReady
    }
}
