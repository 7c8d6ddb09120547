/*
 * Shows the media-stream volume as an icon and a progress bar. At construction it fetches the
 * system AudioManager, turns the STREAM_MUSIC volume into a percentage, picks the matching icon
 * and stores the matching VolumeState. Later, the icon is swapped only when the percentage falls
 * in a band other than currentVolumeState, so callers keep that state current after calling
 * setupVolumeIndicator.
 */
package com.elberex.core.screens.videoplayer

import android.content.Context
import android.media.AudioManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import com.elberex.core.R_2
import com.elberex.core.screens.videoplayer.exoPlayer.ExoPlayerVideoView

class PlayerControlVolumeBarView : LinearLayout {
  constructor(context: Context) : super(context)

  constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

  constructor(context: Context, attributeSet: AttributeSet?, style: Int) : super(context, attributeSet, style)

  private var audioManager: AudioManager? = null

  private val control = LayoutInflater.from(context).inflate(R_2.layout.layout_volume_control, this, true)

  private val volumeIndicator: AppCompatImageView by lazy { control.findViewById(R_2.id.volume_indicator) as AppCompatImageView }
  private val volumeLevel: ProgressBar by lazy { control.findViewById(R_2.id.volume_level) as ProgressBar }

  var currentVolumeState: ExoPlayerVideoView.VolumeState = ExoPlayerVideoView.VolumeState.VOLUME_UNDEF
  private val icVolumeFull: Int = R_2.drawable.ic_volume_full
  private val icVolumeMedium: Int = R_2.drawable.ic_volume_medium
  private val icVolumeNone: Int = R_2.drawable.ic_volume_none

  init {
    prepare()
  }

  /**
   * setupVolumeIndicator runs while currentVolumeState is still VOLUME_UNDEF, so the first icon is
   * always set. The state is recorded only afterwards.
   */
  protected fun prepare() {
    audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    setupVolumeIndicator(getCurrentVolumePercentage(audioManager!!))
    currentVolumeState = audioManager?.let { getVolumeState(getCurrentVolumePercentage(it)) }
      ?: ExoPlayerVideoView.VolumeState.VOLUME_UNDEF
  }

  fun getAudioManager(): AudioManager? {
    return audioManager
  }

  fun setAudioManager(audioManager: AudioManager?) {
    this.audioManager = audioManager
  }

  /**
   * Above 50 gives FULL, 1 to 50 gives MEDIUM and exactly 0 gives NONE. Only negative input falls
   * through to UNDEF.
   */
  fun getVolumeState(currentVolumePercentage: Int): ExoPlayerVideoView.VolumeState {
    return if (currentVolumePercentage > 50) {
      ExoPlayerVideoView.VolumeState.VOLUME_FULL
    } else if (currentVolumePercentage in 1..50) {
      ExoPlayerVideoView.VolumeState.VOLUME_MEDIUM
    } else if (currentVolumePercentage == 0) {
      ExoPlayerVideoView.VolumeState.VOLUME_NONE
    } else {
      ExoPlayerVideoView.VolumeState.VOLUME_UNDEF
    }
  }

  /**
   * Sets the icon only when the band differs from currentVolumeState and never updates that state
   * itself. The caller must store getVolumeState's result, or later calls may repeat or skip an
   * icon change.
   */
  fun setupVolumeIndicator(currentVolumePercentage: Int) {
    if (currentVolumePercentage > 50 && currentVolumeState != ExoPlayerVideoView.VolumeState.VOLUME_FULL) {
      volumeIndicator.setImageResource(icVolumeFull)
    }
    if (currentVolumePercentage in 1..50 && currentVolumeState != ExoPlayerVideoView.VolumeState.VOLUME_MEDIUM) {
      volumeIndicator.setImageResource(icVolumeMedium)
    }
    if (currentVolumePercentage == 0 && currentVolumeState != ExoPlayerVideoView.VolumeState.VOLUME_NONE) {
      volumeIndicator.setImageResource(icVolumeNone)
    }
  }

  fun getCurrentVolumePercentage(audioManager: AudioManager): Int {

    // Multiplies before dividing so the integer fraction is not truncated to 0. For example,
    // volume 7 of max 15 gives 700 / 15 = 46, which is the MEDIUM band.
    val leftVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audioManager.getStreamMaxVolume(
      AudioManager.STREAM_MUSIC
    )
    return leftVolume
  }

  /**
   * Passed straight to the ProgressBar with no conversion, so the value must fit the bar's own
   * max.
   */
  fun setVolumeLevel(progress: Int) {
    volumeLevel.progress = progress
  }
}
