/*
 * Hosts a full-screen video screen that connects one ExoPlayer instance to the player view, the
 * centre and bottom control bars and a touch layer, and passes user actions on to the presenter.
 * bindView attaches the shared player and all listeners. Player events and bottom-bar progress
 * ticks then report position, play state and loading back to the presenter, which calls the show,
 * hide, seek and dialog methods here. Touches on the gesture view are split into single taps,
 * quick second taps on the left or right side that seek, and vertical swipes that set the music
 * stream volume; volume keys arrive through volumeChanged. destroy unregisters from the volume
 * manager and releases the player, so the player must not be used after it.
 */
package com.elberex.core.screens.videoplayer.exoPlayer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Point
import android.media.AudioManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.MenuRes
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.HdQualityComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.SdQualityComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.gone
import com.elberex.core.invisible
import com.elberex.core.screens.details.BaseDetailsView
import com.elberex.core.screens.videoplayer.OnVideoProgressChange
import com.elberex.core.screens.videoplayer.PlayerControlBottomBarView
import com.elberex.core.screens.videoplayer.PlayerControlCenterBarClickListener
import com.elberex.core.screens.videoplayer.PlayerControlCenterBarView
import com.elberex.core.screens.videoplayer.PlayerControlVolumeBarView
import com.elberex.core.screens.videoplayer.exoPlayer.adapter.QualityPlayerAdapter
import com.elberex.core.screens.videoplayer.exoPlayer.adapter.SpeedPlayerAdapter
import com.elberex.core.screens.videoplayer.video_quality.Quality
import com.elberex.core.screens.videoplayer.volume_chahge_manager.VolumeChangeListener
import com.elberex.core.screens.videoplayer.volume_chahge_manager.VolumeChangeType
import com.elberex.core.screens.videoplayer.volume_chahge_manager.VolumeStateChangeManager
import com.elberex.core.string
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.RewindInfinityView
import com.elberex.core.visible
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlin.math.abs

/**
 * S and P are bound to each other: S must be this view type parameterised with P, and P a
 * presenter parameterised with S.
 */
@Suppress("TooManyFunctions", "LargeClass")
open class ExoPlayerVideoView<S : ExoPlayerVideoView<S, P>, P : ExoPlayerVideoPresenter<P, *, S, *, *>> :
    BaseDetailsView<P>(), VolumeChangeListener {

    enum class VolumeState {
        VOLUME_FULL,
        VOLUME_MEDIUM,
        VOLUME_NONE,
        VOLUME_UNDEF
    }

    companion object {
        const val SEEK_MS = 5000L
        const val RESET_TIME = 3000L
        /**
         * Window after the last finger lift in which a new touch-down counts as a double tap. It
         * is also the quiet period after which a progress tick hides the shadow seek overlay.
         */
        const val DOUBLE_CLICK_DELAY_MS = 300L

        const val SPEED = "SPEED"
        const val QUALITY = "QUALITY"

        /**
         * These labels serve both as the text shown in the speed chooser and as the keys that
         * changeSpeed and setSpeed match. A title must equal one of them exactly, or the rate
         * falls back to 1.0.
         */
        const val SPEED_0_5_X = "0,5×"
        const val SPEED_0_75_X = "0,75×"
        const val SPEED_1_X = "1×"
        const val SPEED_1_25_X = "1,25×"
        const val SPEED_1_5_X = "1,5×"
        const val SPEED_1_75_X = "1,75×"
        const val SPEED_2_X = "2×"
    }

    /**
     * Every view is looked up lazily in root, so none may be touched before the layout has been
     * inflated into root. toolbar is open and may be overridden by a subclass.
     */
    open val toolbar by lazy { root.findViewById<ElberexToolbar>(R_2.id.video_top_bar) }
    private val videoCenterControl by lazy { root.findViewById<PlayerControlCenterBarView>(R_2.id.video_center_control) }
    private val controlsCenter by lazy { root.findViewById<ConstraintLayout>(R_2.id.controls_center) }
    private val centerButtonFrame by lazy { root.findViewById<FrameLayout>(R_2.id.center_button_frame) }
    private val videoSeekForward by lazy { root.findViewById<ConstraintLayout>(R_2.id.video_seek_forward) }
    private val videoSeekPrev by lazy { root.findViewById<ConstraintLayout>(R_2.id.video_seek_prev) }
    private val videoBottomControl by lazy { root.findViewById<PlayerControlBottomBarView>(R_2.id.video_bottom_control) }
    private val videoVolumeControl by lazy { root.findViewById<PlayerControlVolumeBarView>(R_2.id.video_volume_control) }
    private val shadow by lazy { root.findViewById<LinearLayout>(R_2.id.shadow) }
    private val shadowForward by lazy { root.findViewById<View>(R_2.id.shadow_forward) }
    private val shadowPrev by lazy { root.findViewById<View>(R_2.id.shadow_prev) }
    private val videoBuffering by lazy { root.findViewById<FrameLayout>(R_2.id.video_buffering) }
    /**
     * The views ending in Sh form a separate seek overlay that showButtonPrev and
     * showButtonForward swap in for the normal centre controls.
     */
    private val controlsSh by lazy { root.findViewById<ConstraintLayout>(R_2.id.controls_sh) }
    private val videoView by lazy { root.findViewById<StyledPlayerView>(R_2.id.video_view) }
    private val gestureControlView by lazy { root.findViewById<View>(R_2.id.gesture_control) }
    private val seekPrevSh by lazy { root.findViewById<RewindInfinityView>(R_2.id.seek_prev_sh) }
    private val videoSeekPrevSh by lazy { root.findViewById<ConstraintLayout>(R_2.id.video_seek_prev_sh) }
    private val videoSeekForwardSh by lazy { root.findViewById<ConstraintLayout>(R_2.id.video_seek_forward_sh) }
    private val centerButtonFrameSh by lazy { root.findViewById<FrameLayout>(R_2.id.center_button_frame_sh) }
    private val seekForwardSh by lazy { root.findViewById<RewindInfinityView>(R_2.id.seek_forward_sh) }
    /**
     * Shown by showSeekCanNot. A progress tick hides it again once the player has playWhenReady
     * set.
     */
    protected val seekCanNot by lazy { root.findViewById<TextView>(R_2.id.seek_can_not) }

    /**
     * Fetched from the app-wide assembly at construction. This view registers with it in bindView
     * and unregisters in destroy, and its volume key events reach volumeChanged.
     */
    private val volumeStateChangeManager: VolumeStateChangeManager =
        BaseApp.getApplication().assembly.getInstance(VolumeStateChangeManager::class.java)
    /**
     * Stays null until bindView, and every volume path skips its work through the null-safe calls
     * until then.
     */
    var audioManager: AudioManager? = null

    /**
     * Time of the last finger lift. A touch-down within DOUBLE_CLICK_DELAY_MS of it is handled as
     * a double tap.
     */
    var initTouchTime: Long = 0L
    /**
     * Also set on each lift. The shadow overlay is hidden only on a progress tick that comes more
     * than DOUBLE_CLICK_DELAY_MS after it.
     */
    var lastTouchTime: Long = 0L
    var currentTouchTime: Long = 0L
    /**
     * initVolume and initY are captured on each touch-down, and a swipe computes its new volume
     * from both.
     */
    var initVolume = 0
    var initY = 0f

    /**
     * Created on first access, which needs context, and shared by the player view, both bars and
     * every playback call. The load control keeps the buffer between 50 000 and 50 000 ms, starts
     * playback after 2 500 ms and resumes after a rebuffer once 5 000 ms are buffered.
     */
    protected val player by lazy {
        ExoPlayer.Builder(context)
            .setTrackSelector(DefaultTrackSelector(context))
            .setLoadControl(DefaultLoadControl.Builder().setBufferDurationsMs(50_000, 50_000, 2_500, 5_000).build())
            .build()
    }

    /**
     * Label of the active speed, starting at 1×. Only changeSpeed and setSpeed change it, and only
     * for a recognised label. The speed sheet marks the row equal to it as selected.
     */
    private var currentSpeed = SPEED_1_X

    /**
     * Set while the quality dialog is open; either button clears it.
     */
    private var qualityDialog: AlertDialog? = null
    /**
     * Once set, showUnableToPlayAlert returns early. Nothing in this class clears it, so the alert
     * appears at most once for this view.
     */
    private var dialogNetworkGone: AlertDialog? = null

    /**
     * Window index that applySeekTo seeks in. Only pause updates it, so it stays 0 until the first
     * pause.
     */
    private var resumeWindow: Int = 0
    /**
     * Lets onVideoPrepared and onVideoEnd each fire once per source. It is set on the first
     * timeline with a known duration and cleared at the end of playback and by setSource.
     */
    private var prepared: Boolean = false
    /**
     * Holds the chooser shown most recently. Each new chooser replaces the reference, so
     * hideBottomSheet dismisses only that one.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Animations
     */
    val animationDisappearance = AlphaAnimation(1f, 0f).apply {
        duration = 500
        // fillAfter keeps the final alpha after the 500 ms run instead of returning to the start
        // value.
        fillAfter = true
    }
    val animationAppearance = AlphaAnimation(0f, 1f).apply {
        duration = 500
        fillAfter = true
    }

    /**
     * Used as a timer rather than to draw anything: each run goes from its current value to 0 over
     * 3 s, and the end listener hides the volume bar. The single value set here makes
     * animatedValue a Float before the first run, so the casts in the touch and key handlers
     * succeed.
     */
    val volumeControlAnimation = ValueAnimator().apply {
        duration = 3000
        setFloatValues(0f)
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) = videoVolumeControl.gone()
        })
    }

    /**
     * Fades all main controls together. hideControls and showControls restart it from the current
     * alpha toward 0 or 1 over 500 ms, so a reversal mid-fade continues from the alpha already
     * reached.
     */
    open val controlAnimation = ValueAnimator().apply {
        duration = 500
        interpolator = LinearInterpolator()
        setFloatValues(1f)
        addUpdateListener {
            val alpha = it.animatedValue as Float
            toolbar.alpha = alpha
            videoCenterControl.alpha = alpha
            videoBottomControl.alpha = alpha
            shadow.alpha = alpha
            controlsCenter.alpha = alpha
            centerButtonFrame.alpha = alpha
            videoSeekForward.alpha = alpha
            videoSeekPrev.alpha = alpha
            // The linear fade ends on exactly 0. Only then are the controls taken out of layout,
            // and the buffering frame becomes fully opaque while the controls are gone.
            if (alpha == 0f) {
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
     * Dispatches clicks by view id, and clicks on any other id are ignored. bindView sets it on
     * the bottom bar.
     */
    open val bottomControlClickListener = View.OnClickListener {
        when (it.id) {
            R_2.id.quality -> presenter.onQualityClick()
            R_2.id.speed -> presenter.onSpeedClick()
        }
    }

    /**
     * Passes the centre bar's seek and timer callbacks to the presenter, adding the player's
     * current playWhenReady to each seek.
     */
    private val playerControlCenterBarClickListener = object : PlayerControlCenterBarClickListener {
        override fun onSeekTo(timeMs: Long, direction: ScreenArea, isSeekByOneTap: Boolean) {
            presenter.onSeekTo(timeMs, direction, isSeekByOneTap, playWhenReady = player.playWhenReady)
        }

        override fun resetHideBarsTime() {
            presenter.resetHideBarsTime()
        }
    }

    open val bottomControlProgressChangeListener = object : OnVideoProgressChange {
        override fun onProgressChanged(timeMs: Long) {
            presenter.onProgressChanged(timeMs)
            // Loading is reported when the buffer has not moved ahead of the playhead. For
            // example, buffered 12 000 ms at position 12 000 ms counts as loading, while buffered
            // 15 000 ms does not.
            presenter.onLoadingChanged(player.bufferedPosition <= player.currentPosition)

            val showControlsChangeTime = System.currentTimeMillis()
            // The refused-seek message and its shadow are removed as soon as playback is
            // requested.
            if (player.playWhenReady && seekCanNot.visibility == View.VISIBLE) {
                seekCanNot?.invisible()
                shadow.invisible()
            }

            // The double-tap overlay is ended on the first tick more than 300 ms after the last
            // finger lift. A run of quick taps, each lifting within that window, keeps it up.
            if (showControlsChangeTime - lastTouchTime > DOUBLE_CLICK_DELAY_MS &&
                controlsSh.visibility == View.VISIBLE
            ) {
                hideButtonPrev()
                hideShadowPrev()
                hideButtonForward()
                hideShadowForward()
                controlsSh.invisible()
            }
        }

        override fun seekTo(timeMs: Long) {
            presenter.onSeekTo(timeMs, playWhenReady = player.playWhenReady)
        }

        // While the bar is dragged, it hides the toolbar, centre bar and shadow and asks the
        // presenter to restart its hide-bars timer.
        override fun onSeekInProcess() {
            toolbar.invisible()
            videoCenterControl.invisible()
            shadow.invisible()
            presenter.resetHideBarsTime()
        }

        // Brings the controls back and clears any refused-seek message once the drag ends.
        override fun onSeekFinish() {
            visibleControls()
            shadow.visible()
            hideSeekCanNot()
        }
    }

    private val playerEventListener = object : Player.Listener {
        // Each state change reports play state, position and loading to the presenter, then
        // updates the centre play or pause button.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            presenter.onPlayStateChanged(player.playWhenReady)
            presenter.onProgressChanged(player.currentPosition)
            presenter.onLoadingChanged(player.bufferedPosition <= player.currentPosition)

            // End is reported only when playback is in STATE_ENDED at or past the duration.
            // Clearing prepared stops a repeated ENDED callback from reporting again until a new
            // source is prepared.
            if (prepared && player.currentPosition >= player.duration && playbackState == Player.STATE_ENDED) {
                presenter.onVideoEnd()
                prepared = false
            }
            videoCenterControl.setPlayPauseButton(player.playWhenReady)
        }

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            super.onTimelineChanged(timeline, reason)
            // player.duration is C.TIME_UNSET, a negative value, until the length is known, so the
            // first timeline change with a real duration marks the source as prepared.
            if (!prepared && player.duration >= 0) {
                presenter.onVideoPrepared()
                prepared = true
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            presenter.onPlayError(error)
        }
    }

    /**
     * Always returns true, so the gesture view receives the whole touch sequence and not just the
     * touch-down.
     */
    open var gestureTouchListener = View.OnTouchListener { _, motionEvent ->
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            currentTouchTime = System.currentTimeMillis()
            // A touch-down more than 300 ms after the previous lift is a single tap for the
            // presenter. For example, a lift at 1 000 ms and a down at 1 200 ms is a double tap,
            // because 1 200 is not greater than 1 300. A double tap hides the controls at once and
            // seeks by side, and does nothing in the centre band.
            if (currentTouchTime > initTouchTime + DOUBLE_CLICK_DELAY_MS) {
                presenter?.onVideoClick()
            } else {
                hideControlsWithoutAnim()
                // x is converted to dp so it can be compared with the dp widths in
                // detectClickArea.
                val clickTap = detectClickArea(x = motionEvent.x.toInt().pxToDp())
                when (clickTap) {
                    ScreenArea.LEFT -> videoCenterControl.seekPrevDoubleTap(ScreenArea.LEFT)
                    ScreenArea.RIGHT -> videoCenterControl.seekForwardDoubleTap(ScreenArea.RIGHT)
                    else -> {}
                }
            }
            // The swipe baseline is taken on every touch-down, whether it is a tap or a double
            // tap.
            initY = motionEvent.y
            audioManager?.run {
                initVolume = getStreamVolume(AudioManager.STREAM_MUSIC)
            }
        }
        // On lift or cancel, the volume bar's 3 s hide timer starts from its current value, and
        // both tap timestamps are refreshed.
        if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
            (volumeControlAnimation.animatedValue as Float).let {
                volumeControlAnimation.setFloatValues(it, 0f)
            }
            volumeControlAnimation.start()
            initTouchTime = System.currentTimeMillis()
            lastTouchTime = System.currentTimeMillis()
        }
        if (motionEvent.action == MotionEvent.ACTION_MOVE) {
            with(motionEvent.y) {
                // Volume changes only for touches that start more than 80 dp down the view and
                // move more than 20 dp vertically. Smaller moves stay taps.
                if (initY > 80f.dpToPx() && abs(initY - this) > 20f.dpToPx()) {
                    // Moving up gives a positive delta. For example, with a view 800 px high,
                    // volumeSwipeHeight is 400, so moving up 200 px gives delta 0.5, half the
                    // volume range.
                    val delta = (initY - this) / volumeSwipeHeight
                    videoVolumeControl.visible()
                    audioManager?.run {
                        val volumeMax = getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
                        // Starts from the current volume as a fraction, adds delta and scales back
                        // to steps. With max 15, start 9 and delta 0.3 this gives
                        // (0.6 + 0.3) * 15 = 13. The result is not clamped here.
                        val newVolume = ((initVolume / volumeMax + delta) * volumeMax).toInt()
                        // Flags 0 sets the volume without showing the system volume panel.
                        setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0)
                        // The bar is refreshed from the volume read back from the AudioManager,
                        // not from newVolume.
                        val volumePercentage = videoVolumeControl.getCurrentVolumePercentage(this)
                        videoVolumeControl.setupVolumeIndicator(volumePercentage)
                        videoVolumeControl.setVolumeLevel(volumePercentage)
                        videoVolumeControl.currentVolumeState = videoVolumeControl.getVolumeState(volumePercentage)
                    }
                }
            }
        }
        true
    }

    /**
     * Shows the three bars only. The shadow and the seek buttons are left as they are.
     */
    open fun visibleControls() {
        toolbar.visible()
        videoCenterControl.visible()
        videoBottomControl.visible()
    }

    /**
     * Each key press moves the music stream one step, refreshes the bar from the resulting volume,
     * and restarts the 3 s hide timer from its current value.
     */
    override fun volumeChanged(type: VolumeChangeType) {
        when (type) {
            VolumeChangeType.VOLUME_UP -> {
                videoVolumeControl.visible()
                audioManager?.run {
                    adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, Int.MIN_VALUE
                    )
                    val volumePercentage = videoVolumeControl.getCurrentVolumePercentage(this)
                    videoVolumeControl.setupVolumeIndicator(volumePercentage)
                    videoVolumeControl.setVolumeLevel(volumePercentage)
                    videoVolumeControl.currentVolumeState = videoVolumeControl.getVolumeState(volumePercentage)
                }
                (volumeControlAnimation.animatedValue as Float).let {
                    volumeControlAnimation.setFloatValues(it, 0f)
                }
                volumeControlAnimation.start()
            }
            VolumeChangeType.VOLUME_DOWN -> {
                videoVolumeControl.visible()
                audioManager?.run {
                    adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, Int.MIN_VALUE
                    )
                    val volumePercentage = videoVolumeControl.getCurrentVolumePercentage(this)
                    videoVolumeControl.setupVolumeIndicator(volumePercentage)
                    videoVolumeControl.setVolumeLevel(volumePercentage)
                    videoVolumeControl.currentVolumeState = videoVolumeControl.getVolumeState(volumePercentage)
                }
                (volumeControlAnimation.animatedValue as Float).let {
                    volumeControlAnimation.setFloatValues(it, 0f)
                }
                volumeControlAnimation.start()
            }
        }
    }

    /**
     * Half the gesture view's height in px. A swipe of this length changes the volume by the whole
     * range.
     */
    val volumeSwipeHeight: Float
        get() = gestureControlView.height.toFloat() / 2f

    /**
     * Length in ms reported by the player. It is negative while still unknown.
     */
    val duration
        get() = player.duration

    /**
     * Registers for volume keys and gets the audio service first. It then gives the same player to
     * the view and both bars before adding the event listener and requesting playback, and sets up
     * touch, navigation and menu handling last.
     */
    override fun bindView(view: View) {
        volumeStateChangeManager.addListener(this)
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        videoView.player = player
        videoBottomControl.player = player
        videoBottomControl.setOnClickListener(bottomControlClickListener)
        videoBottomControl.setOnProgressChangeListener(bottomControlProgressChangeListener)
        videoCenterControl.setPlayerControlCenterBarHandler(playerControlCenterBarClickListener)
        videoCenterControl.player = player
        player.addListener(playerEventListener)
        // setSource sets playWhenReady back to false, so a source loaded after binding waits for
        // play().
        player.playWhenReady = true
        gestureControlView.setOnTouchListener(gestureTouchListener)

        toolbar.setNavigationOnClickListener {
            presenter.back()
        }

        inflateMenu(getMenuResourceId())
        toolbar.setOnMenuItemClickListener { item ->
            this@ExoPlayerVideoView.onMenuItemSelected(item)
        }
    }

    /**
     * The two side shadows are kept exclusive: showing one hides the other.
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
     * Swaps the centre area for the shadow overlay of a backward seek. The normal seek buttons and
     * centre frame are hidden, and only the backward overlay is shown. Its animation is started
     * only if it is not already running, so repeated taps do not restart it.
     */
    fun showButtonPrev() {
        videoCenterControl.visible()
        controlsCenter.invisible()

        controlsSh.visible()
        // The direction is set on every call before a possible start.
        seekPrevSh.isForward = false
        if (!seekPrevSh.isAnimateInProcess) {
            seekPrevSh.start()
        }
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
        if (!seekForwardSh.isAnimateInProcess) {
            seekForwardSh.start()
        }
        videoSeekForwardSh.visible()
        centerButtonFrameSh.invisible()
        videoSeekPrev.invisible()
        videoSeekForward.invisible()
        centerButtonFrame.invisible()
    }

    /**
     * Hides only the backward overlay; controlsSh and the normal buttons keep their state.
     */
    fun hideButtonPrev() {
        videoSeekPrevSh.invisible()
    }

    fun hideButtonForward() {
        videoSeekForwardSh.invisible()
    }

    override fun getLayoutId(): Int {
        return R_2.layout.screen_video_player_exo
    }

    override fun showed() {
        super.showed()
        // Fullscreen is turned on each time the screen is shown, and hided clears it.
        initFullScreenMode()
    }

    open fun initFullScreenMode() {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    private fun inflateMenu(@MenuRes menuRes: Int) {
        toolbar.inflateMenu(menuRes)
    }

    override fun hided() {
        super.hided()
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun fadeInProgress() {
        videoCenterControl.fadeInProgress()
    }

    override fun fadeOutProgress() {
        videoCenterControl.fadeOutProgress()
    }

    /**
     * Loads a progressive source for the given URI. The two false flags keep the current position
     * and player state. The source is left paused, and prepared is cleared so the next timeline
     * with a known duration calls onVideoPrepared again.
     */
    fun setSource(path: String) {
        val dataSourceFactory = DefaultDataSourceFactory(
            context,
            Util.getUserAgent(context, context.packageName)
        )

        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri(path))
        player.prepare(mediaSource, false, false)
        player.playWhenReady = false
        prepared = false
    }

    /**
     * The volume listener is removed before the player is released. Any later call that touches
     * player may fail once it is released.
     */
    override fun destroy() {
        super.destroy()
        volumeStateChangeManager.removeListener(this)
        player.release()
    }

    fun play() {
        player.playWhenReady = true
    }

    fun pause() {
        // Saves the current window for applySeekTo before pausing.
        resumeWindow = player.currentWindowIndex
        player.playWhenReady = false
    }

    /**
     * Splits the display into three bands in dp. For example, a display width of 360 dp and a root
     * width of 360 dp give a band of 60 dp on each side of 180. So x of 240 or more is RIGHT, x of
     * 120 or less is LEFT, and anything between or beyond the display width is CENTER.
     */
    fun detectClickArea(x: Float): ScreenArea {
        val display = activity.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x.pxToDp()
        // The centre band is root.width / 6 wide on each side of the middle. Root width is
        // converted from px to dp so it matches x and the display width.
        if (width / 2 + root.width.pxToDp() / 6 <= x && x <= width) return ScreenArea.RIGHT
        if (0f <= x && x <= width / 2f - root.width.pxToDp() / 6) return ScreenArea.LEFT
        return ScreenArea.CENTER
    }

    /**
     * Uses invisible rather than gone, so the controls keep their layout space and
     * controlAnimation's GONE check is not triggered.
     */
    open fun hideControlsWithoutAnim() {
        toolbar.invisible()
        videoCenterControl.invisible()
        videoBottomControl.invisible()
        shadow.invisible()
    }

    /**
     * Starts from the current alpha, so a call mid-fade turns the fade around without a jump. For
     * example, at alpha 0.4 it fades from 0.4 to 0 over the full 500 ms.
     */
    fun hideControls() {
        (controlAnimation.animatedValue as Float).let {
            controlAnimation.setFloatValues(it, 0f)
        }
        controlAnimation.start()
    }

    /**
     * Mirror of hideControls toward 1, which brings the controls back through the restore branch
     * of the fade listener.
     */
    fun showControls() {
        (controlAnimation.animatedValue as Float).let {
            controlAnimation.setFloatValues(it, 1f)
        }
        controlAnimation.start()
    }

    fun setSd() {
        videoBottomControl.setSd()
    }

    fun setHd() {
        videoBottomControl.setHd()
    }

    fun setSpeedText(speed: String) = videoBottomControl.setSpeed(speed)

    fun showQualityToggle() = videoBottomControl.showQualityToggle()

    fun hideQualityToggle() = videoBottomControl.hideQualityToggle()

    /**
     * Seeks in resumeWindow, which is 0 until pause has run.
     */
    fun applySeekTo(timeMs: Long) {
        player.seekTo(resumeWindow, timeMs)
    }

    /**
     * Cannot be cancelled, so the only way to close it is OK, which notifies the presenter before
     * dismissing.
     */
    fun showUnableToPlayAlert() {
        if (dialogNetworkGone != null) return
        dialogNetworkGone = MaterialAlertDialogBuilder(context)
            .setMessage(R_2.string.learn_video_unble_play_err_alert_title)
            .setPositiveButton(
                android.R.string.ok
            ) { dialog, _ ->
                presenter.onAlertDialogNetworkGone()
                dialog.dismiss()
            }
            .setCancelable(false)
            .show()
    }

    fun hideBuffering() {
        videoBottomControl.showBuffering(false)
    }

    fun showBuffering() {
        videoBottomControl.showBuffering(true)
    }

    open fun setToolbarTitle(title: String) {
        toolbar.title = title
    }

    /**
     * Builds two rows, HD then SD. Each row holds a title and a quality marker, and
     * IsSelectedComponent is added only to the row that matches currentQuality. The adapter
     * reports clicks to the presenter, which must implement OnComponentClickListener for the cast
     * to succeed.
     */
    fun showChooserQualityBottomSheet(currentQuality: Quality) {
        bottomSheetDialog = BottomSheetDialog(root.context, R_2.style.BottomSheetDialogRoundGray)
        val compAdapter = QualityPlayerAdapter(presenter as OnComponentClickListener)
        val bottomSheetView = LayoutInflater.from(root.context)
            .inflate(R_2.layout.dialog_player_chooser, root as ViewGroup, false)

        bottomSheetView.findViewById<TextView>(R_2.id.title)
            .setText(context.resources.getText(R_2.string.common_quality_text))

        val rvList = bottomSheetView.findViewById<RecyclerView>(R_2.id.list)
        rvList.adapter = compAdapter
        rvList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        val items = mutableListOf<ComponentData>()
        ComponentData().apply {
            + TitleComponent(context.string(R_2.string.learn_video_hd))
            + HdQualityComponent
            if (currentQuality == Quality.HD) {
                + IsSelectedComponent
            }
        }.also {
            items.add(it)
        }

        ComponentData().apply {
            + TitleComponent(context.string(R_2.string.learn_video_sd))
            + SdQualityComponent
            if (currentQuality == Quality.SD) {
                + IsSelectedComponent
            }
        }.also {
            items.add(it)
        }

        compAdapter.setItems(items)

        bottomSheetDialog?.setContentView(bottomSheetView)

        // The dialog places the content inside its own sheet container, so the behaviour is taken
        // from the parent after setContentView. Peek height is set to the content height once the
        // dialog shows and the content has been laid out.
        val behavior = BottomSheetBehavior.from(bottomSheetView.parent as View)
        bottomSheetDialog?.setOnShowListener {
            behavior.peekHeight = bottomSheetView.height
        }
        bottomSheetDialog?.show()
    }

    /**
     * Builds seven rows in label order, from 0,5× to 2×, and marks as selected the row whose label
     * equals currentSpeed.
     */
    fun showChooserSpeedBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(root.context, R_2.style.BottomSheetDialogRoundGray)
        val compAdapter = SpeedPlayerAdapter(presenter as OnComponentClickListener)
        val bottomSheetView = LayoutInflater.from(root.context)
            .inflate(R_2.layout.dialog_player_chooser, root as ViewGroup, false)

        bottomSheetView.findViewById<TextView>(R_2.id.title)
            .setText(context.resources.getText(R_2.string.common_speed_text))

        val rvList = bottomSheetView.findViewById<RecyclerView>(R_2.id.list)
        rvList.adapter = compAdapter
        rvList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        val items = mutableListOf<ComponentData>()

        val titles = listOf(
            SPEED_0_5_X,
            SPEED_0_75_X,
            SPEED_1_X,
            SPEED_1_25_X,
            SPEED_1_5_X,
            SPEED_1_75_X,
            SPEED_2_X
        )

        titles.forEach { speed ->
            ComponentData().apply {
                + TitleComponent(speed)
                if (currentSpeed == speed) {
                    + IsSelectedComponent
                }
            }.also { data ->
                items.add(data)
            }
        }

        compAdapter.setItems(items)

        bottomSheetDialog?.setContentView(bottomSheetView)

        val behavior = BottomSheetBehavior.from(bottomSheetView.parent as View)
        bottomSheetDialog?.setOnShowListener {
            behavior.peekHeight = bottomSheetView.height
        }
        bottomSheetDialog?.show()
    }

    fun hideBottomSheet() {
        bottomSheetDialog?.dismiss()
    }

    /**
     * Maps the clicked row's title to a rate. For example, 1,5× sets currentSpeed to that label
     * and the rate to 1.5. A missing or unknown title plays at 1.0 and leaves currentSpeed
     * unchanged.
     */
    fun changeSpeed(item: ComponentData) {
        val speedValue = when ((item.data[TitleComponent::class.java] as? TitleComponent)?.title) {
            SPEED_0_5_X -> {
                currentSpeed = SPEED_0_5_X
                0.5f
            }
            SPEED_0_75_X -> {
                currentSpeed = SPEED_0_75_X
                0.75f
            }
            SPEED_1_X -> {
                currentSpeed = SPEED_1_X
                1.0f
            }
            SPEED_1_25_X -> {
                currentSpeed = SPEED_1_25_X
                1.25f
            }
            SPEED_1_5_X -> {
                currentSpeed = SPEED_1_5_X
                1.5f
            }
            SPEED_1_75_X -> {
                currentSpeed = SPEED_1_75_X
                1.75f
            }
            SPEED_2_X -> {
                currentSpeed = SPEED_2_X
                2.0f
            }
            else -> 1.0f
        }
        val param = PlaybackParameters(speedValue)

        (item.data[TitleComponent::class.java] as? TitleComponent)?.title?.let { setSpeedText(it) }
        player.setPlaybackParameters(param)
        hideBottomSheet()
    }

    /**
     * The presenter decides what the chosen row means, and the sheet is closed afterwards.
     */
    fun changeQuality(item: ComponentData) {
        presenter.onQualityChanged(item)
        hideBottomSheet()
    }

    /**
     * Offers the other quality. With HD current, the message names HD as old and SD as new, accept
     * asks the presenter for SD, and cancel reports HD back. It cannot be cancelled, so one of the
     * two buttons must be pressed.
     */
    fun showQualityDialog(currentQuality: Quality) {
        val sd = context.getString(R_2.string.learn_video_sd)
        val hd = context.getString(R_2.string.learn_video_hd)
        val isHD = currentQuality == Quality.HD
        val quality = if (isHD) sd else hd
        val oldQuality = if (isHD) hd else sd
        val infoNewQuality = if (isHD) Quality.SD else Quality.HD

        qualityDialog = MaterialAlertDialogBuilder(context)
            .setCancelable(false)
            .setMessage(
                String.format(
                    context.getString(R_2.string.common_videoplay_dif_quality_alert_text),
                    oldQuality, quality
                )
            )
            .setPositiveButton(
                context.string(R_2.string.learn_player_quality_watch_button, quality)
            ) { _, _ ->
                presenter.onQualityDialogAcceptClick(infoNewQuality)
                qualityDialog = null
            }
            .setNegativeButton(
                context.string(R_2.string.learn_player_quality_watch_button, oldQuality)
            ) { _, _ ->
                presenter.onQualityDialogCancelClick(currentQuality)
                qualityDialog = null
            }
            .show()
    }

    /**
     * Shows the message over the shadow in place of the centre bar; hideSeekCanNot reverses each
     * of the three steps.
     */
    fun showSeekCanNot() {
        seekCanNot?.visible()
        shadow.visible()
        videoCenterControl.invisible()
    }

    fun hideSeekCanNot() {
        seekCanNot?.invisible()
        shadow.invisible()
        videoCenterControl.visible()
    }

    /**
     * Applies a saved label the same way changeSpeed does. Null or an unknown label plays at 1.0
     * without changing currentSpeed, and the bar text is updated for any label that is not null.
     */
    fun setSpeed(saveSpeed: String?) {
        val speedValue = when (saveSpeed) {
            SPEED_0_5_X -> {
                currentSpeed = SPEED_0_5_X
                0.5f
            }
            SPEED_0_75_X -> {
                currentSpeed = SPEED_0_75_X
                0.75f
            }
            SPEED_1_X -> {
                currentSpeed = SPEED_1_X
                1.0f
            }
            SPEED_1_25_X -> {
                currentSpeed = SPEED_1_25_X
                1.25f
            }
            SPEED_1_5_X -> {
                currentSpeed = SPEED_1_5_X
                1.5f
            }
            SPEED_1_75_X -> {
                currentSpeed = SPEED_1_75_X
                1.75f
            }
            SPEED_2_X -> {
                currentSpeed = SPEED_2_X
                2.0f
            }
            else -> 1.0f
        }
        val param = PlaybackParameters(speedValue)
        player.setPlaybackParameters(param)
        if (saveSpeed != null) {
            setSpeedText(saveSpeed)
        }
    }
}
