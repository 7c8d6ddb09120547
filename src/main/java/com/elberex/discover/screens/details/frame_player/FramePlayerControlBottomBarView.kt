/*
 * A bottom control bar for a video frame player that inflates a layout with a seek bar, time
 * labels and quality and speed toggles, and binds to an ExoPlayer Player passed to setPlayer.
 * Player callbacks start a 200 ms polling loop. While playWhenReady holds, the loop refreshes the
 * time text and the played and buffered progress, and reports each new second to an optional
 * OnVideoProgressChange listener. onTouch handles touches on the seek bar directly: it maps finger
 * x to progress, pauses, seeks, shows a floating current-time label, and resumes on release. Seeks
 * go to the listener when one is set, otherwise to the player. Because player is lateinit, nearly
 * every method first checks that it is initialized.
 */
package com.elberex.discover.screens.details.frame_player

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.elberex.core.invisible
import com.elberex.core.string
import com.elberex.core.visible
import com.elberex.core.screens.videoplayer.OnVideoProgressChange
import com.elberex.core.screens.videoplayer.VideoSeekBar
import com.elberex.discover.R_2
import com.google.android.exoplayer2.Player

class FramePlayerControlBottomBarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), SeekBar.OnSeekBarChangeListener, View.OnClickListener,
    Player.Listener, View.OnTouchListener {

    /**
     * With attachToRoot true, inflate returns this view itself, so control.findViewById searches
     * the inflated children.
     */
    val control = LayoutInflater.from(context)
        .inflate(R_2.layout.layout_frame_video_bottom_control, this, true)
    /**
     * These lazy lookups are first resolved in prepare, which init calls after control has been
     * inflated.
     */
    private val frameProgress: VideoSeekBar by lazy { control.findViewById(R_2.id.frame_progress) }
    private val frameBottomControl: ConstraintLayout by lazy { control.findViewById(R_2.id.frame_bottom_control) }
    private val frameQuality: TextView by lazy { control.findViewById(R_2.id.frame_quality) }
    private val frameSpeed: TextView by lazy { control.findViewById(R_2.id.frame_speed) }
    private val frameCurrentTime: TextView by lazy { control.findViewById(R_2.id.frame_current_time) }
    private val frameTime: TextView by lazy { control.findViewById(R_2.id.frame_time) }
    private val frameDuration: TextView by lazy { control.findViewById(R_2.id.frame_duration) }
    private lateinit var player: Player

    private val textHd: String by lazy { string(context, com.elberex.core.R_2.string.learn_video_hd) }
    private val textSd: String by lazy { string(context, com.elberex.core.R_2.string.learn_video_sd) }
    /**
     * Label width cached by setCurrentTime and read on the next placement; it stays 0 until the
     * first call.
     */
    private var widthCurrentTimeView: Int = 0
    /**
     * The playWhenReady value saved when seek-bar tracking starts and restored when it stops.
     */
    private var lastPlayState = false
    private var onProgressChangeListener: OnVideoProgressChange? = null

    /**
     * Compared in whole seconds by updateTime to decide when to notify the progress listener.
     */
    private var lastVideoPosition: Long = -1
    private var clickListener: OnClickListener? = null
    /**
     * When false, setBufferPosition leaves the secondary progress untouched.
     */
    private var showBuffering = true

    /**
     * Reschedules itself only while playWhenReady is true; once paused, the loop stops until a
     * player state change calls runLoop again.
     */
    private val updateProgressRunnable: Runnable = Runnable {
        if (::player.isInitialized && player.playWhenReady) {
            updateTime()
            runLoop()
        }
    }

    init {
        prepare()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Drops any pending tick so the loop does not keep posting after the view leaves the
        // window.
        removeCallbacks(updateProgressRunnable)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        if (::player.isInitialized) {
            lastPlayState = player.playWhenReady
            player.playWhenReady = false
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        updateTime()

        if (::player.isInitialized) {
            player.playWhenReady = lastPlayState
            // Long math multiplies before dividing. For example, a duration of 120000 ms at
            // progress 250 of 1000 gives 30000 ms.
            val seekTo = player.duration * seekBar.progress / seekBar.max

            if (onProgressChangeListener != null) {
                onProgressChangeListener!!.seekTo(seekTo)
            } else {
                player.seekTo(seekTo)
            }
            this.setCurrentInvisible()
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val action = event.action
        this.setCurrentVisible()
        // Track width excludes padding, which prepare sets to 0. For example, x = 125 on a 500 px
        // bar gives 250 of 1000. The seek bar clamps the stored value to 0..max, and the seek math
        // below reads that stored value.
        val progress = event.x / (frameProgress.width - frameProgress.paddingLeft - frameProgress.paddingRight) * frameProgress.max
        // Down jumps the thumb and pauses without seeking, and hides the bottom control row during
        // the drag.
        if (action == MotionEvent.ACTION_DOWN) {
            frameProgress.progress = progress.toInt()
            if (::player.isInitialized) {
                player.playWhenReady = false
            }
            setCurrentTime()
            invisible(frameBottomControl)
        }
        // Every move seeks immediately, and a listener also gets onSeekInProcess.
        if (action == MotionEvent.ACTION_MOVE) {
            frameProgress.progress = progress.toInt()
            if (::player.isInitialized) {
                val seekTo = player.duration * frameProgress.progress / frameProgress.max
                if (onProgressChangeListener != null) {
                    onProgressChangeListener!!.seekTo(seekTo)
                    onProgressChangeListener!!.onSeekInProcess()
                } else {
                    player.seekTo(seekTo)
                }
                player.playWhenReady = false
            }
            setCurrentTime()
            invisible(frameBottomControl)
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (::player.isInitialized) {
                // Lifting the finger or a cancelled gesture always resumes playback, whatever the
                // state was before the drag.
                player.playWhenReady = true

                // A final seek to the released position, followed by onSeekFinish for the
                // listener.
                val seekTo = player.duration * frameProgress.progress / frameProgress.max
                if (onProgressChangeListener != null) {
                    onProgressChangeListener!!.seekTo(seekTo)
                    onProgressChangeListener!!.onSeekFinish()
                } else {
                    player.seekTo(seekTo)
                }
                this.setCurrentInvisible()
            }
            visible(frameBottomControl)
        }
        // Consuming every event keeps the seek bar's own touch handling from running.
        return true
    }

    override fun onClick(v: View) {
        clickListener?.onClick(v)
    }

    /**
     * Stores the listener instead of making this view clickable; the quality and speed labels
     * forward their clicks through onClick.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        clickListener = l
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        if (::player.isInitialized) {
            setTime(player.currentPosition, player.duration)
            setBufferPosition(player.bufferedPosition)
        }
    }

    /**
     * Any state change restarts the loop; the runnable itself ends the loop when playback is
     * paused.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        runLoop()
    }

    fun setOnProgressChangeListener(l: OnVideoProgressChange) {
        this.onProgressChangeListener = l
    }

    /**
     * The same instance is a no-op; otherwise the old player is detached so callbacks come from
     * one player only.
     */
    fun setPlayer(newPlayer: Player) {
        if (::player.isInitialized) {
            if (player == newPlayer) {
                return
            }
            player.removeListener(this)
        }
        player = newPlayer
        player.addListener(this)
    }

    fun setSd() {
        frameQuality.text = textSd
    }

    fun setHd() {
        frameQuality.text = textHd
    }

    fun setSpeed(speed: String) {
        frameSpeed.text = speed
    }

    fun setCurrentTime() {
        if (::player.isInitialized) {
            val currentTimePositionX =
                getCurrentTimePositionX(frameProgress.progress, frameProgress.max)
            frameCurrentTime.x = currentTimePositionX.toFloat()
            // Whole seconds of duration times per-mille progress. For example, 120 s at progress
            // 250 gives 30000 / 1000 = 30, shown as 00:30.
            frameCurrentTime.text = DateUtils.formatElapsedTime(((player.duration / 1000) * frameProgress.progress / 1000))
            widthCurrentTimeView = frameCurrentTime.width
        }
    }

    // Places the current time label over the thumb, keeping it inside the parent's bounds.
    private fun getCurrentTimePositionX(progress: Int, max: Int): Int {
        // Guards the division by max below.
        if (max == 0) {
            return 0
        }
        val dThumb = frameProgress.thumb.bounds
        val parentVideo = frameCurrentTime.parent as ViewGroup
        val paramsCurrentTime = frameCurrentTime.layoutParams as ViewGroup.MarginLayoutParams
        var x = frameCurrentTime.left
        val maxX = parentVideo.width - parentVideo.paddingRight - paramsCurrentTime.rightMargin
        val offset = frameProgress.thumbOffset
        val left = frameProgress.left.toFloat()
        val right = frameProgress.right.toFloat()
        val minPosX = left + offset
        // Left edge that would center the label over the thumb along the track from left + offset
        // to right - offset. For example, with left 0, right 1000, offset 20, progress 500 of 1000
        // and a 100 px label: 20 + 480 - 50 = 450.
        val point = minPosX + (right - offset - minPosX) * (progress.toFloat() / max) - frameCurrentTime.width / 2f
        val widthPoint = point + frameCurrentTime.width
        // If the label fits, it is placed from the thumb drawable's center. If it overflows the
        // right edge, it is pinned to maxX. If it overflows the left, it keeps its layout left.
        if (point >= x && widthPoint <= maxX) {
            x = dThumb.right - ((dThumb.right - dThumb.left) / 2) + frameProgress.paddingLeft - widthCurrentTimeView / 2
        } else if (!(point < x)) {
            x = maxX - frameCurrentTime.width
        }
        return x
    }

    fun showQualityToggle() {
        frameQuality.visibility = View.VISIBLE
    }

    fun hideQualityToggle() {
        frameQuality.visibility = View.GONE
    }

    fun setTime(timeMs: Long, durationMs: Long) {
        // Skips the update when ExoPlayer reports a negative duration, which it does while the
        // duration is still unknown.
        if (durationMs < 0) {
            return
        }

        frameTime.text = DateUtils.formatElapsedTime(timeMs / 1000)
        frameDuration.text = " / ${DateUtils.formatElapsedTime(durationMs / 1000)}"
        frameProgress.progress = getProgressPercent(timeMs)
    }

    /**
     * Markers need the player's duration to convert time into a per-mille position.
     */
    fun addMarker(timeMs: Long) {
        if (!::player.isInitialized) {
            return
        }

        frameProgress.addMarker(getProgressPercent(timeMs))
    }

    fun clearMarkers() {
        frameProgress.clearMarkers()
    }

    fun showBuffering(show: Boolean) {
        if (!show) {
            // Disabling buffering also clears any buffered bar already drawn.
            frameProgress.setSecondaryProgress(0)
        }
        showBuffering = show
    }

    fun prepare() {
        frameProgress.setPadding(0, 0, 0, 0)
        frameProgress.setOnTouchListener(this)
        frameQuality.setOnClickListener(this)
        frameSpeed.setOnClickListener(this)
        // A max of 1000 makes every progress value per-mille of the duration.
        frameProgress.max = 1000
    }

    private fun updateTime() {
        if (::player.isInitialized) {
            setTime(player.currentPosition, player.duration)
            setBufferPosition(player.bufferedPosition)

            // Whole-second comparison limits the listener to one call per second change instead of
            // one per 200 ms tick.
            if (player.currentPosition / 1000 != lastVideoPosition / 1000) {
                lastVideoPosition = player.currentPosition
                val lastVideoPositionMls = lastVideoPosition

                onProgressChangeListener?.onProgressChanged(lastVideoPositionMls)
            }
        }
    }

    private fun setBufferPosition(positionMs: Long) {
        if (!showBuffering) return

        frameProgress.setSecondaryProgress(getProgressPercent(positionMs))
    }

    private fun runLoop() {
        removeCallbacks(updateProgressRunnable)
        postDelayed(updateProgressRunnable, 200)
    }

    private fun getProgressPercent(timeMs: Long): Int {
        // Float division scales time to per-mille, so 30000 ms of 120000 gives 250.
        return if (::player.isInitialized) {
            (timeMs.toFloat() / player.duration * frameProgress.max).toInt()
        } else {
            0
        }
    }

    /**
     * Called at the start of every touch, and hidden again after each seek.
     */
    fun setCurrentVisible() {
        visible(frameCurrentTime)
    }

    fun setCurrentInvisible() {
        invisible(frameCurrentTime)
    }
}
