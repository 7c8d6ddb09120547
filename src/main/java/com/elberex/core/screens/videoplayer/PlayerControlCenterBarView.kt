/*
 * Hosts the centre overlay of the video player: rewind and fast-forward tap areas, a play/pause
 * button and a buffering indicator, all inflated from one layout into this ConstraintLayout. Seeks
 * never move the player directly. Each seek reads the attached Player's current position, shifts
 * it by REWIND_MILLISECONDS, clamps backward targets at zero and hands the target to the
 * registered PlayerControlCenterBarClickListener. Single taps also play a RewindView animation and
 * reset the listener's bar-hide timer, while the double-tap entry points only request an
 * unanimated seek. Taps made before a player is attached are ignored.
 */
package com.elberex.core.screens.videoplayer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.elberex.core.R_2
import com.elberex.core.gone
import com.elberex.core.screens.videoplayer.exoPlayer.ScreenArea
import com.elberex.core.view.RewindView
import com.elberex.core.visible
import com.google.android.exoplayer2.Player

class PlayerControlCenterBarView : ConstraintLayout {
  constructor(context: Context) : super(context)

  constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

  constructor(context: Context, attributeSet: AttributeSet?, style: Int) : super(context, attributeSet, style)

  var player: Player? = null
  private var playerControlCenterBarClickListener: PlayerControlCenterBarClickListener? = null
  private var wasVideoSeek: Boolean = false

  /**
   * Inflated with attachToRoot true, so the returned view is this layout itself. It is declared
   * before init so that prepare() can resolve the lazy child views; moving init above it would
   * make those lookups run on an uninitialised control.
   */
  private val control = LayoutInflater.from(context).inflate(R_2.layout.layout_video_center_control, this, true)

  private val seekForward: RewindView by lazy { control.findViewById(R_2.id.seek_forward) as RewindView }
  private val seekPrev: RewindView by lazy { control.findViewById(R_2.id.seek_prev) as RewindView }
  private val videoSeekForward: ConstraintLayout by lazy { control.findViewById(R_2.id.video_seek_forward) as ConstraintLayout }
  private val videoSeekPrev: ConstraintLayout by lazy { control.findViewById(R_2.id.video_seek_prev) as ConstraintLayout }
  private val videoCenterButton: ImageView by lazy { control.findViewById(R_2.id.video_center_button) as ImageView }
  private val videoBuffering: FrameLayout by lazy { control.findViewById(R_2.id.video_buffering) as FrameLayout }
  private val animationSeek = AlphaAnimation(1.0f, 0.2f).also {
    it.duration = 500
    it.fillBefore = true
  }
  init {
    prepare()
  }

  fun prepare() {
    seekForward.isForward = true
    seekForward.setDefaultState()
    seekPrev.isForward = false
    seekPrev.setDefaultState()
    videoSeekForward.setOnClickListener {
      seekForward()
      playerControlCenterBarClickListener?.resetHideBarsTime()
    }
    videoSeekPrev.setOnClickListener {
      seekPrev()
      playerControlCenterBarClickListener?.resetHideBarsTime()
    }
    videoCenterButton.setOnClickListener {
      // Toggles playback by flipping playWhenReady. The button's look is not changed here but
      // through setPlayPauseButton.
      player?.let { it.playWhenReady = !it.playWhenReady }
    }
  }

  fun setPlayerControlCenterBarHandler(listener: PlayerControlCenterBarClickListener) {
    playerControlCenterBarClickListener = listener
  }

  /**
   * The name is changed on the JVM because the public player property already generates a
   * setPlayer(Player) setter, and the two signatures would otherwise clash.
   */
  @JvmName("attachPlayer")
  fun setPlayer(newPlayer: Player) {
    player = newPlayer
  }

  private fun seekForward(direction: ScreenArea = ScreenArea.UNDEF) {
    player?.let {
      // For example, a position of 12000 ms gives a target of 17000 ms. The listener performs the
      // actual seek.
      val seekPosition = it.currentPosition + REWIND_MILLISECONDS
      playerControlCenterBarClickListener?.onSeekTo(seekPosition, direction, true)
      seekForward.start()
      wasVideoSeek = true
    }
  }

  private fun seekPrev(direction: ScreenArea = ScreenArea.UNDEF) {
    player?.let {
      val seekPosition = it.currentPosition - REWIND_MILLISECONDS
      // Backward seeks are clamped at the start: from 3000 ms the raw target is -2000, so 0 is
      // sent instead.
      if (seekPosition < 0L) {
        playerControlCenterBarClickListener?.onSeekTo(0L, direction, true)
      } else {
        playerControlCenterBarClickListener?.onSeekTo(seekPosition, direction, true)
      }
      seekPrev.start()
      wasVideoSeek = true
    }
  }

  /**
   * Uses the same target as a single tap but plays no RewindView animation, sets no wasVideoSeek
   * flag and does not reset the hide timer. It also tells the listener not to animate.
   */
  fun seekForwardDoubleTap(direction: ScreenArea = ScreenArea.UNDEF) {
    player?.let {
      val seekPosition = it.currentPosition + REWIND_MILLISECONDS
      playerControlCenterBarClickListener?.onSeekTo(seekPosition, direction, isAnimated = false)
    }
  }

  fun seekPrevDoubleTap(direction: ScreenArea = ScreenArea.UNDEF) {
    player?.let {
      val seekPosition = it.currentPosition - REWIND_MILLISECONDS
      if (seekPosition < 0L) {
        playerControlCenterBarClickListener?.onSeekTo(0L, direction, isAnimated = false)
      } else {
        playerControlCenterBarClickListener?.onSeekTo(seekPosition, direction, isAnimated = false)
      }
    }
  }

  /**
   * Shows the buffering frame in place of the centre button. fadeOutProgress reverses both
   * changes, so these two calls never leave both views visible together.
   */
  fun fadeInProgress() {
    videoBuffering.visible()
    videoBuffering.alpha = 1.0f
    videoCenterButton.gone()
  }

  fun fadeOutProgress() {
    videoBuffering.gone()
    videoBuffering.alpha = 0.0f
    videoCenterButton.visible()
  }

  fun setPlayPauseButton(playWhenReady: Boolean) {
    videoCenterButton.isSelected = playWhenReady
  }

  companion object {
    /**
     * Seek step in milliseconds, added to or subtracted from the Long Player.currentPosition.
     */
    const val REWIND_MILLISECONDS = 5000
  }
}
