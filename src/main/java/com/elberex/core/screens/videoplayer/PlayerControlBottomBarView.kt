/*
 * A bottom control bar for a video player that shows elapsed and total time, buffered progress and
 * markers on a seek bar scaled to 0..MAX_PROGRESS, and lets the user scrub through the video. A
 * player attached through setPlayer sends its events here, and each state change restarts a 200 ms
 * polling loop that refreshes the time while playWhenReady holds. Touches on the seek bar go
 * through onTouch, where press and drag pause and seek and release or cancel seeks and resumes.
 * Each seek goes to the OnVideoProgressChange listener when one is set, otherwise straight to the
 * player. Clicks on the quality and speed labels go to the listener stored by setOnClickListener.
 */
package com.elberex.core.screens.videoplayer

import android.content.Context
import android.graphics.Rect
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

import com.elberex.core.R_2
import com.elberex.core.invisible
import com.elberex.core.string
import com.elberex.core.visible
import com.google.android.exoplayer2.Player

class PlayerControlBottomBarView : FrameLayout, SeekBar.OnSeekBarChangeListener,
    View.OnClickListener, Player.Listener, View.OnTouchListener {

    companion object {
        /**
         * Seek bar resolution: every progress value is in thousandths of the duration, so 500
         * means halfway.
         */
        const val MAX_PROGRESS = 1000
    }

    /**
     * The layout is attached to this view, and every lazy findViewById below searches this
     * inflated tree, so this must be initialised before any of them is read.
     */
    private val control = LayoutInflater.from(context)
        .inflate(R_2.layout.layout_video_control, this, true)
    private val progressView: VideoSeekBar by lazy {
        control.findViewById(R_2.id.progress)
    }
    private val bottomControl: ConstraintLayout by lazy {
        control.findViewById(R_2.id.bottom_control)
    }
    private val currentTime: TextView by lazy {
        control.findViewById(R_2.id.current_time)
    }
    private val quality: TextView by lazy {
        control.findViewById(R_2.id.quality)
    }
    private val speedView: TextView by lazy {
        control.findViewById(R_2.id.speed)
    }
    private var clickListener: OnClickListener? = null
    var player: Player? = null
    private val durationView: TextView by lazy { control.findViewById(R_2.id.duration) }
    private val timeView: TextView by lazy { control.findViewById(R_2.id.time) }
    private val textHd by lazy { context.string(R_2.string.learn_video_hd) }
    private val textSd by lazy { context.string(R_2.string.learn_video_sd) }
    /**
     * Play state saved when seek-bar tracking starts, restored when it stops.
     */
    private var lastPlayState = false
    private var onProgressChangeListener: OnVideoProgressChange? = null
    /**
     * In Kotlin -1 / 1000 truncates to 0, so positions under one second compare equal to this
     * start value in updateTime and do not fire onProgressChanged.
     */
    private var lastVideoPosition: Long = -1
    private var showBuffering = true
    /**
     * Label width cached by setCurrentTime and used to centre the label over the thumb.
     */
    private var widthCurrentTimeView = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, style: Int) : super(
        context,
        attributeSet,
        style
    )

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the pending poll so the runnable does not keep re-posting after the view leaves
        // the window.
        removeCallbacks(updateProgressRunnable)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        player?.let {
            lastPlayState = it.playWhenReady
            it.playWhenReady = false
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        updateTime()
        player?.let {
            it.playWhenReady = lastPlayState
            // Long arithmetic, for example duration 120000 ms, progress 250, max 1000 gives 30000
            // ms.
            val l = it.duration * seekBar.progress / seekBar.max
            onProgressChangeListener?.seekTo(l) ?: it.seekTo(l)
            setCurrentInvisible()
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val action = event.action
        setCurrentVisible()
        // Maps touch x to progress as a share of the track width, for example x 150 on a 600 px
        // track with max 1000 gives 250.
        val i = (
                event.x / (progressView.width - progressView.paddingLeft - progressView.paddingRight) * progressView.max
                ).toInt()
        // Press: jump the bar to the finger, pause, and show the time label in place of the bottom
        // controls.
        if (action == MotionEvent.ACTION_DOWN) {

            progressView.progress = i
            player?.playWhenReady = false
            setCurrentTime()
            invisible(bottomControl)
        }
        // Each move event seeks at once and forces pause again, so the frame follows the finger.
        if (action == MotionEvent.ACTION_MOVE) {
            progressView.progress = i
            player?.let {
                val l = it.duration * progressView.progress / progressView.max
                onProgressChangeListener?.seekTo(l) ?: it.seekTo(l)

                onProgressChangeListener?.onSeekInProcess()
                it.playWhenReady = false
            }
            setCurrentTime()
            invisible(bottomControl)
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

            player?.let {
                // Lifting the finger or a cancelled gesture always resumes playback, whatever the
                // play state was before the touch.
                it.playWhenReady = true
                val l = it.duration * progressView.progress / progressView.max
                onProgressChangeListener?.seekTo(l) ?: it.seekTo(l)
                onProgressChangeListener?.onSeekFinish()
                setCurrentInvisible()
            }
            visible(bottomControl)
        }

        // The event is consumed, so the seek bar's own touch handling never runs.
        return true
    }

    override fun onClick(v: View) {
        clickListener?.onClick(v)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        clickListener = l
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        player?.let {
            setTime(it.currentPosition, it.duration)
            setBufferPosition(it.bufferedPosition)
        }
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Any player state change restarts the loop, which then runs only while playWhenReady is
        // true.
        runLoop()
    }

    fun setOnProgressChangeListener(l: OnVideoProgressChange) {
        onProgressChangeListener = l
    }

    @JvmName("attachPlayer")
    fun setPlayer(newPlayer: Player) {
        // Re-attaching the same player is a no-op, so the listener is not added twice.
        if (player == newPlayer) {
            return
        }
        player?.removeListener(this)
        player = newPlayer
        newPlayer.addListener(this)
    }

    fun setSd() {
        quality.text = textSd
    }

    fun setHd() {
        quality.text = textHd
    }

    fun setSpeed(speed: String) {
        speedView.text = speed
    }

    fun setCurrentTime() {
        player?.let {
            val l = getCurrentTimePositionX(progressView.progress, progressView.max)
            currentTime.x = l.toFloat()
            currentTime.text = DateUtils.formatElapsedTime(
                (it.duration / 1000 * progressView.progress / 1000)
            )
            // This is read right after the text changes, so it may still be the width from the
            // last layout pass.
            widthCurrentTimeView = currentTime.width
        }
    }

    /**
     * Returns the label x so it sits centred over the thumb, pinned to the right edge when it
     * would overflow there. A zero max returns 0.
     */
    private fun getCurrentTimePositionX(progress: Int, max:Int): Int {
        if (max == 0) {
            return 0
        }

        val bounds: Rect = progressView.thumb.bounds
        val parent: ViewGroup = currentTime.parent as ViewGroup
        val layoutParams: ViewGroup.MarginLayoutParams =
            currentTime.layoutParams as ViewGroup.MarginLayoutParams

        // Get width of parent for bounding time label
        var startX = currentTime.left
        val endX = parent.width - parent.paddingRight - layoutParams.rightMargin
        val thumbOffset = progressView.thumbOffset.toFloat()
        val progressStart = progressView.left.toFloat() + thumbOffset
        val progressEnd = progressView.right.toFloat() - thumbOffset

        // Thumb centre along the track minus half the label, for example a track from 20 to 620 at
        // progress 500 of 1000 with a 60 px label gives 290.
        val progressLeft: Float = progressStart + (progressEnd - progressStart) * (progress.toFloat() / max) -
                currentTime.width / 2f
        val progressRight: Float = progressLeft + currentTime.width

        // Label stays at its laid-out position when it would overflow on the left
        if (progressLeft >= startX && progressRight <= endX) {
            startX =(bounds.right - (bounds.right - bounds.left)/2 + progressView.paddingLeft - widthCurrentTimeView / 2);
        } else if (progressLeft >= startX) {
            startX = endX - currentTime.width
        }
        return startX
    }

    fun showQualityToggle() {
        quality.visibility = View.VISIBLE
    }

    fun hideQualityToggle() {
        quality.visibility = View.GONE
    }

    fun setTime(timeMs: Long, durationMs: Long) {
        // A negative duration, such as ExoPlayer's unset-time value, leaves the labels and bar
        // untouched.
        if (durationMs < 0) {
            return
        }
        timeView.text = DateUtils.formatElapsedTime(timeMs / 1000)
        durationView.text = " / " + DateUtils.formatElapsedTime(durationMs / 1000)
        progressView.progress = getProgressPercent(timeMs)
    }

    fun addMarker(timeMs: Long) {
        player ?: return
        // Markers are stored in progress units, which need the player's duration, so nothing is
        // added without a player.
        progressView.addMarker(getProgressPercent(timeMs))
    }

    fun clearMarkers() {
        progressView.clearMarkers()
    }

    fun showBuffering(show: Boolean) {
        if (!show) {
            // Clearing is needed because setBufferPosition stops writing once buffering is hidden.
            progressView.secondaryProgress = 0
        }
        showBuffering = show
    }

    fun prepare() {
        progressView.setOnTouchListener(this)
        quality.setOnClickListener(this)
        speedView.setOnClickListener(this)
        progressView.max = MAX_PROGRESS
    }

    private fun updateTime() {
        player?.let {
            setTime(it.currentPosition, it.duration)
            setBufferPosition(it.bufferedPosition)
            // Listeners hear about progress only when the whole second changes, not on every 200
            // ms poll.
            if (it.currentPosition / 1000 != lastVideoPosition / 1000) {
                lastVideoPosition = it.currentPosition
                val getPosition = lastVideoPosition
                onProgressChangeListener?.onProgressChanged(getPosition)
            }
        }
    }

    private fun setBufferPosition(position: Long) {
        if (!showBuffering) {
            return
        }
        progressView.secondaryProgress = getProgressPercent(position)
    }

    private fun runLoop() {
        // Removing first keeps at most one pending update posted.
        removeCallbacks(updateProgressRunnable)
        postDelayed(updateProgressRunnable, 200)
    }

    private fun getProgressPercent(timeMs: Long): Int {
        // Float ratio times max, for example 45000 of 90000 ms gives 500. With no player the
        // result is 0, and a zero duration gives NaN or infinity, which toInt turns into 0 or
        // Int.MAX_VALUE.
        return player?.let { (timeMs / it.duration.toFloat() * progressView.max).toInt() } ?: 0
    }

    private val updateProgressRunnable = Runnable {
        player?.let {
            // The runnable re-posts itself only while playing, so after a pause the loop stays
            // idle until the next state change.
            if (it.playWhenReady) {
                updateTime()
                runLoop()
            }
        }
    }

    /**
     * Runs after the properties above are set, so prepare can reach the inflated views through the
     * lazy lookups.
     */
    init {
        prepare()
    }

    fun setCurrentVisible() {
        visible(currentTime)
    }

    fun setCurrentInvisible() {
        invisible(currentTime)
    }
}
