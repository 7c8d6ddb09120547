/*
 * Presents a material's details screen around one ExoPlayer that is shown either in an inline
 * frame player or in a full-screen player, along with likes, comments, tags, a web-view
 * description and a favorite, tags and share menu. Every control exists twice, as a frame set and
 * a full-screen set, each with its own listeners, and both sets feed the same presenter. bindView
 * wires both sets to the player and leaves the screen in frame mode. toFullScreen and toFrame move
 * the player between the two StyledPlayerViews and flip isFullScreen, which routes volume keys and
 * progress fades. setSource must come before play, and destroy releases the player.
 */
package com.elberex.discover.screens.details

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.media.AudioManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.MenuRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.app.BaseApp
import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.data.HdQualityComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.SdQualityComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.gone
import com.elberex.core.invisible
import com.elberex.core.screens.details.BaseDetailsView
import com.elberex.core.screens.videoplayer.OnVideoProgressChange
import com.elberex.core.screens.videoplayer.PlayerControlBottomBarView
import com.elberex.core.screens.videoplayer.PlayerControlCenterBarClickListener
import com.elberex.core.screens.videoplayer.PlayerControlCenterBarView
import com.elberex.core.screens.videoplayer.PlayerControlVolumeBarView
import com.elberex.core.screens.videoplayer.exoPlayer.ScreenArea
import com.elberex.core.screens.videoplayer.exoPlayer.adapter.QualityPlayerAdapter
import com.elberex.core.screens.videoplayer.exoPlayer.adapter.SpeedPlayerAdapter
import com.elberex.core.screens.videoplayer.video_quality.Quality
import com.elberex.core.screens.videoplayer.volume_chahge_manager.VolumeChangeListener
import com.elberex.core.screens.videoplayer.volume_chahge_manager.VolumeChangeType
import com.elberex.core.screens.videoplayer.volume_chahge_manager.VolumeStateChangeManager
import com.elberex.core.services.Notifier
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.tint
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.RewindInfinityView
import com.elberex.core.view.adapters.tags.ChipsAdapter
import com.elberex.core.view.image.ElberexImageView
import com.elberex.core.view.webview.FullScreenChromeClient
import com.elberex.core.visible
import com.elberex.core.string
import com.elberex.discover.R_2
import com.elberex.discover.data.beans.DiscoverBean
import com.elberex.discover.screens.details.frame_player.FramePlayerControlBottomBarView
import com.elberex.discover.screens.details.frame_player.FramePlayerControlCenterBarView
import com.elberex.discover.screens.details.frame_player.FramePlayerHelper
import com.elberex.discover.screens.details.full_screen_player.FullScreenPlayerHelper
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

/**
 * Also receives hardware volume-key events as a VolumeChangeListener, registered in bindView and
 * removed in destroy.
 */
class DiscoverMaterialDetailsView :
    BaseDetailsView<DiscoverMaterialDetailsPresenter>(),
    VolumeChangeListener {
    /**
     * Frame-mode view work is delegated here: control visibility, seek shadows, speed and quality
     * labels, description, likes, views and comments. It is built on first use from root and
     * activity, so both must be available by then.
     */
    private val framePlayerHelper by lazy { FramePlayerHelper(root, activity) }
    /**
     * Full-screen counterpart of framePlayerHelper. It also owns the appearance animation started
     * by toFullScreen and the controls animation used by hideControls and showControls.
     */
    private val fullScreenPlayerHelper by lazy { FullScreenPlayerHelper(root, activity) }

    /**
     * Source of volume-key events. This view adds itself as a listener in bindView and removes
     * itself in destroy.
     */
    private val frameVolumeStateChangeManager =
        BaseApp.getApplication().assembly.getInstance(VolumeStateChangeManager::class.java)
    override fun getMenuResourceId(): Int = R_2.menu.menu_discover_details
    override fun getLayoutId(): Int = R_2.layout.screen_material_details

    /**
     * In full-screen mode, changes the music stream by one step, shows the volume bar with the new
     * level and restarts the hide timer. In frame mode, only the stream volume changes and no
     * on-screen bar appears.
     */
    override fun volumeChanged(type: VolumeChangeType) {
        if (isFullScreen) {
            when (type) {
                VolumeChangeType.VOLUME_UP -> {
                    videoVolumeControl.visible()
                    audioManager?.run {
                        adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE,
                            Int.MIN_VALUE
                        )
                        // Reads the applied level back from the AudioManager instead of computing
                        // it, so the indicator, the level and the state all match what the system
                        // set.
                        videoVolumeControl.getCurrentVolumePercentage(this).also {
                            videoVolumeControl.setupVolumeIndicator(it)
                            videoVolumeControl.setVolumeLevel(it)
                            videoVolumeControl.currentVolumeState = videoVolumeControl.getVolumeState(it)
                        }
                    }
                    (volumeControlAnimation.animatedValue as Float).also { value ->
                        volumeControlAnimation.setFloatValues(value, 0f)
                    }.also {
                        // Runs from the current animated value to 0 over 3 s. Its only listener
                        // hides the volume bar at the end, so each key press restarts a 3 s hide
                        // timer.
                        volumeControlAnimation.start()
                    }
                }
                VolumeChangeType.VOLUME_DOWN -> {
                    videoVolumeControl.visible()
                    audioManager?.run {
                        adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER,
                            Int.MIN_VALUE
                        )
                        videoVolumeControl.getCurrentVolumePercentage(this).also {
                            videoVolumeControl.setupVolumeIndicator(it)
                            videoVolumeControl.setVolumeLevel(it)
                            videoVolumeControl.currentVolumeState = videoVolumeControl.getVolumeState(it)
                        }
                    }
                    (volumeControlAnimation.animatedValue as Float).also { value ->
                        volumeControlAnimation.setFloatValues(value, 0f)
                    }.also {
                        volumeControlAnimation.start()
                    }
                }
            }
        } else {
            // Uses frameAudioManager, which bindView takes from the same audio system service as
            // audioManager.
            when (type) {
                VolumeChangeType.VOLUME_UP -> {
                    frameAudioManager?.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        Int.MIN_VALUE
                    )
                }
                VolumeChangeType.VOLUME_DOWN -> {
                    frameAudioManager?.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        Int.MIN_VALUE
                    )
                }
            }
        }
    }

    /**
     * Holds whichever chooser sheet, quality or speed, was shown last, so hideBottomSheet can
     * dismiss it. Each show replaces it.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Tapping it switches to full-screen mode; see bindView.
     */
    private val frameMinimize: ElberexImageComponentView by lazy { root.findViewById(R_2.id.frame_minimize) }
    private val minimize: ElberexImageComponentView by bind(R_2.id.minimize)
    /**
     * While this is visible and the player wants to play, each progress tick hides frameShadow.
     */
    private val frameSeekCanNot: TextView by bind(R_2.id.frame_seek_can_not)
    private val frameShadow: LinearLayout by bind(R_2.id.frame_shadow)
    /**
     * Container of the frame seek buttons and shadows. The progress listener hides it once more
     * than 300 ms have passed since the last finger up.
     */
    private val frameControlsSh: ConstraintLayout by bind(R_2.id.frame_controls_sh)
    private val shadow: LinearLayout by bind(R_2.id.shadow)
    private val seekCanNot: TextView by bind(R_2.id.seek_can_not)
    private val controlsSh: ConstraintLayout by bind(R_2.id.controls_sh)
    private val frameVideoCenterControl:
            FramePlayerControlCenterBarView by bind(R_2.id.frame_video_center_control)
    /**
     * Full-screen volume bar. It is shown on volume keys or vertical swipes and hidden when
     * volumeControlAnimation ends.
     */
    private val videoVolumeControl: PlayerControlVolumeBarView by bind(R_2.id.video_volume_control)
    private val videoCenterControl: PlayerControlCenterBarView by bind(R_2.id.video_center_control)
    private val frameSeekForwardSh: RewindInfinityView by bind(R_2.id.frame_seek_forward_sh)
    private val frameSeekPrevSh: RewindInfinityView by bind(R_2.id.frame_seek_prev_sh)
    private val frameLikes: AppCompatTextView by bind(R_2.id.frame_likes)
    private val frameMaterialImage: ElberexImageView by bind(R_2.id.frame_material_image)
    private val frameComments: AppCompatTextView by bind(R_2.id.frame_comments)
    /**
     * Created on first use with the presenter as its handler, and filled with the tags passed to
     * setMaterialInfo.
     */
    private val frameTagsAdapter by lazy { ChipsAdapter(presenter) }
    private val frameToolbar: ElberexToolbar by bind(R_2.id.frame_toolbar)
    private val frameVideoBottomControl:
            FramePlayerControlBottomBarView by bind(R_2.id.frame_video_bottom_control)
    private val frameMainContainer: FrameLayout by bind(R_2.id.frame_main_container)
    private val mainContainer: FrameLayout by bind(R_2.id.main_container)
    private val videoBottomControl: PlayerControlBottomBarView by bind(R_2.id.video_bottom_control)
    /**
     * Both player views bind to the same player, but only one holds it at a time: bindView and
     * toFrame give it to frameVideoView, and toFullScreen gives it to videoView.
     */
    private val frameVideoView: StyledPlayerView by bind(R_2.id.frame_video_view)
    private val videoView: StyledPlayerView by bind(R_2.id.video_view)
    /**
     * bindView and toFrame make this visible and hide fullVideoContent.
     */
    private val frameVideoContent: View by bind(R_2.id.frame_video_content)
    private val fullVideoContent: View by bind(R_2.id.full_video_content)
    /**
     * toFullScreen translates it vertically and toFrame moves it back to 0, both over
     * ANIM_DURATION_TO_FROM_FRAME.
     */
    private val frameVideoLayout: ConstraintLayout by bind(R_2.id.frame_video_layout)
    /**
     * Shown only while toFrame's translation runs.
     */
    private val shadowTransition: View by bind(R_2.id.shadow_transition)
    /**
     * Description web view. Its settings are applied once in bindView through initWebViewSettings.
     */
    private val frameDescription: WebView by bind(R_2.id.frame_description)

    /**
     * True in full-screen mode. It decides which controls receive volume keys and progress fades.
     * bindView, the frame minimize tap, toFullScreen and toFrame set it.
     */
    private var isFullScreen: Boolean = false
    private var frameInitY = 0f
    private var frameInitVolume = 0
    /**
     * Frame touch timing. frameInitTouchTime and frameLastTouchTime are set on each finger up. A
     * finger down within 300 ms of frameInitTouchTime counts as a double tap. The progress
     * listener hides the seek controls once 300 ms have passed after frameLastTouchTime.
     */
    private var frameCurrentTouchTime = 0L
    var frameLastTouchTime = 0L
    private var frameInitTouchTime = 0L
    /**
     * The same touch state for the full-screen container. initY and initVolume record where a
     * swipe started, and ACTION_MOVE computes the volume from them.
     */
    var initY = 0f
    var initVolume = 0
    var currentTouchTime = 0L
    var lastTouchTime = 0L
    var initTouchTime = 0L
    private var favoriteMenuItem: MenuItem? = null

    /**
     * Set while the quality dialog is open, and cleared by either of its buttons.
     */
    private var qualityDialog: AlertDialog? = null

    /**
     * Handles frame bottom bar clicks, matched by view id; any other id is ignored.
     */
    private val frameBottomControlClickListener = View.OnClickListener {
        when (it.id) {
            R_2.id.frame_quality -> presenter.onQualityClick()
            R_2.id.frame_speed -> presenter.onSpeedClick()
        }
    }

    private val hapticsService =
        BaseApp.getApplication().assembly.getInstance(HapticsService::class.java)

    /**
     * The same routing for the full-screen bottom bar, whose ids come from the core module's
     * resources.
     */
    private val bottomControlClickListener = View.OnClickListener {
        when (it.id) {
            com.elberex.core.R_2.id.quality -> presenter.onQualityClick()
            com.elberex.core.R_2.id.speed -> presenter.onSpeedClick()
        }
    }

    /**
     * Forwards frame center-bar seeks to the presenter together with the current playWhenReady
     * value.
     */
    private val framePlayerControlCenterBarClickListener = object : PlayerControlCenterBarClickListener {
        override fun resetHideBarsTime() {
            presenter.resetHideBarsTime()
        }

        override fun onSeekTo(timeMs: Long, direction: ScreenArea, isSeekByOneTap: Boolean) {
            presenter.onSeekTo(
                timeMs,
                direction,
                isSeekByOneTap,
                player.playWhenReady
            )
        }
    }

    /**
     * Both bottom bars share this listener, so each progress tick runs both the frame and the
     * full-screen hide checks, whatever the mode.
     */
    private val bottomControlProgressChangeListener = object : OnVideoProgressChange {
        override fun onProgressChanged(timeMs: Long) {
            presenter.onProgressChanged(timeMs)
            // Reports loading when the buffered position is behind the playhead, with the playhead
            // capped at contentDuration. Example: buffered 8000, position 9000, duration 60000
            // gives true. At the end, with position 60000 and buffered 60000, it gives false.
            presenter.onLoadingChanged(
                player.bufferedPosition < player.currentPosition
                    .coerceAtMost(player.contentDuration)
            )
            with(System.currentTimeMillis()) {
                // A visibility of 0 is View.VISIBLE.
                if (player.playWhenReady && frameSeekCanNot.visibility == 0) {
                    frameShadow.invisible()
                }
                // Example: the last finger up was at 10000 ms and the tick comes at 10350 ms.
                // Since 350 > 300, the visible seek buttons, their shadows and the container are
                // hidden.
                if (this - frameLastTouchTime > 300 && frameControlsSh.visibility == 0) {
                    frameHideButtonPrev()
                    frameHideShadowPrev()
                    frameHideButtonForward()
                    frameHideShadowForward()
                    frameControlsSh.invisible()
                }
            }
            // The same checks for the full-screen controls, timed from lastTouchTime.
            with(System.currentTimeMillis()) {
                if (player.playWhenReady && seekCanNot.visibility == 0) {
                    shadow.invisible()
                }
                if (this - lastTouchTime > 300 && controlsSh.visibility == 0) {
                    hideButtonPrev()
                    hideShadowPrev()
                    hideButtonForward()
                    hideShadowForward()
                    controlsSh.invisible()
                }
            }
        }

        // Seek from the bottom bar's scrubber; the current playWhenReady is kept.
        override fun seekTo(timeMs: Long) {
            presenter.onSeekTo(timeMs, playWhenReady = player.playWhenReady)
        }

        // While the scrubber is dragged, hides the center bars and shadows of both modes and the
        // full-screen toolbar. onSeekFinish shows them again.
        override fun onSeekInProcess() {
            frameVideoCenterControl.invisible()
            frameShadow.invisible()
            presenter.resetHideBarsTime()
            toolbar.invisible()
            videoCenterControl.invisible()
            shadow.invisible()
        }

        override fun onSeekFinish() {
            frameVisibleControls()
            frameShadow.visible()
            visibleControls()
            shadow.visible()
        }
    }

    /**
     * Both this listener and playerEventListener are added to the same player in bindView, and
     * both forward every state change to the presenter. framePrepared gates this listener's
     * prepared and end reports.
     */
    private val framePlayerEventListener = object : Player.Listener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            presenter.onPlayStateChanged(player.playWhenReady)
            presenter.onProgressChanged(player.currentPosition)
            presenter.onLoadingChanged(
                player.bufferedPosition < player.currentPosition
                    .coerceAtMost(player.contentDuration)
            )
            // The end is reported only when preparation has been reported, the position has
            // reached the duration and the state is STATE_ENDED. Clearing framePrepared keeps the
            // end report to one until a later timeline change sets the flag again.
            if (framePrepared && player.currentPosition >= player.duration && playbackState == Player.STATE_ENDED) {
                presenter.onVideoEnd()
                framePrepared = false
            }
            frameVideoCenterControl.setPlayPauseButton(player.playWhenReady)
        }

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            // ExoPlayer reports a negative duration while it is unknown. So the first timeline
            // change with a known duration marks the video as prepared.
            if (!framePrepared && player.duration >= 0) {
                presenter.onVideoPrepared()
                framePrepared = true
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            presenter.onPlayError(error)
        }
    }

    /**
     * A finger down more than 300 ms after the previous finger up is a single tap and calls
     * presenter.onVideoClick. A quicker one is a double tap: it hides the controls at once and
     * seeks back or forward by the tapped side. Example: up at 5000 ms and down at 5200 ms; since
     * 5200 > 5300 is false, it is a double tap. Returning true consumes every event.
     */
    var frameMainTouchListener = View.OnTouchListener { _, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                frameCurrentTouchTime = System.currentTimeMillis()
                if (frameCurrentTouchTime > frameInitTouchTime + 300) {
                    presenter?.onVideoClick()
                } else {
                    frameHideControlsWithoutAnim()
                    // Taps in the center fall into the empty branch, so a center double tap only
                    // hides the controls.
                    when (frameDetectClickArea(pxToDp(event.x.toInt()))) {
                        ScreenArea.LEFT -> frameVideoCenterControl.seekPrevDoubleTap(ScreenArea.LEFT)
                        ScreenArea.RIGHT -> frameVideoCenterControl.seekForwardDoubleTap(ScreenArea.RIGHT)
                        else -> {}
                    }
                }
                frameInitY = event.y
                frameAudioManager?.run { frameInitVolume = getStreamVolume(AudioManager.STREAM_MUSIC) }
            }
            // Only finger up or cancel sets these times. This container has no
            // swipe-to-change-volume handling.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                frameInitTouchTime = System.currentTimeMillis()
                frameLastTouchTime = System.currentTimeMillis()
            }
        }
        true
    }

    /**
     * Full-screen toolbar from the core layout, looked up on first use.
     */
    val toolbar by lazy {
        root.findViewById<ElberexToolbar>(com.elberex.core.R_2.id.video_top_bar)
    }
    private var frameAudioManager: AudioManager? = null
    var audioManager: AudioManager? = null
    // Player
    val player: ExoPlayer by lazy {
        // Built on first use and shared by both player views. The load control keeps 50 s as both
        // the minimum and maximum buffer, starts playback once 2.5 s are buffered, and resumes
        // after a rebuffer once 5 s are buffered.
        ExoPlayer.Builder(context)
            .setTrackSelector(DefaultTrackSelector(context))
            .setLoadControl(
                DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                        50_000,
                        50_000,
                        2_500,
                        5_000
                    ).build()
            ).build()
    }

    /**
     * Window index saved by pause and used by applySeekTo; it is 0 until the first pause.
     */
    private var resumeWindow = 0

    /**
     * Guards against a second full-screen unable-to-play alert. Nothing here resets it, so that
     * alert shows at most once per instance.
     */
    private var dialogNetworkGone: AlertDialog? = null

    /**
     * The same one-time guard for the frame alert.
     */
    private var frameDialogNetworkGone: AlertDialog? = null

    /**
     * Prepared flag of framePlayerEventListener. Only a reported end clears it.
     */
    private var framePrepared = false
    /**
     * Prepared flag of playerEventListener. It is cleared by a reported end and by setSource.
     */
    private var prepared = false
    /**
     * Label of the current speed, written with a decimal comma and ×. It selects the checked row
     * in the speed sheet and refills both speed labels on every mode switch.
     */
    private var currentSpeed = "1×"

    companion object {
        /**
         * Duration in ms of the frame layout translation, used by both toFullScreen and toFrame.
         */
        const val ANIM_DURATION_TO_FROM_FRAME = 350L
    }

    /**
     * Hide timer for the full-screen volume bar: 3 s from the current animated value to 0, then
     * gone(). Each caller restarts it from animatedValue.
     */
    val volumeControlAnimation = ValueAnimator().apply {
        duration = 3_000
        setFloatValues(0f)
        addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator) {
                videoVolumeControl.gone()
            }
        })
    }
    /**
     * Full-screen counterpart of framePlayerControlCenterBarClickListener.
     */
    private val playerControlCenterBarClickListener = object : PlayerControlCenterBarClickListener {
        override fun resetHideBarsTime() {
            presenter.resetHideBarsTime()
        }

        override fun onSeekTo(timeMs: Long, direction: ScreenArea, isSeekByOneTap: Boolean) {
            presenter.onSeekTo(
                timeMs,
                direction,
                isSeekByOneTap,
                player.playWhenReady
            )
        }
    }

    /**
     * Full-screen counterpart of framePlayerEventListener, gated by prepared. setSource clears
     * prepared, so a new source reports onVideoPrepared again.
     */
    private val playerEventListener = object : Player.Listener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            presenter.onPlayStateChanged(player.playWhenReady)
            presenter.onProgressChanged(player.currentPosition)
            presenter.onLoadingChanged(
                player.bufferedPosition < player.currentPosition
                    .coerceAtMost(player.contentDuration)
            )
            if (prepared && player.currentPosition >= player.duration && playbackState == Player.STATE_ENDED) {
                presenter.onVideoEnd()
                prepared = false
            }
            videoCenterControl.setPlayPauseButton(player.playWhenReady)
        }

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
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
     * Uses the same single and double tap timing as frameMainTouchListener. It adds vertical
     * swipes that set the volume, and a finger up or cancel restarts the volume bar hide timer.
     */
    var mainTouchListener = View.OnTouchListener { _, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                currentTouchTime = System.currentTimeMillis()
                if (currentTouchTime > initTouchTime + 300) {
                    presenter?.onVideoClick()
                } else {
                    hideControlsWithoutAnim()
                    when (detectClickArea(pxToDp(event.x.toInt()))) {
                        ScreenArea.LEFT -> videoCenterControl.seekPrevDoubleTap(ScreenArea.LEFT)
                        ScreenArea.RIGHT -> videoCenterControl.seekForwardDoubleTap(ScreenArea.RIGHT)
                        else -> {}
                    }
                }
                initY = event.y
                audioManager?.run { initVolume = getStreamVolume(AudioManager.STREAM_MUSIC) }
            }
            // Restarts the hide timer first, then records the up time for the next double-tap
            // check and for the progress auto-hide.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                (volumeControlAnimation.animatedValue as Float).also {
                    volumeControlAnimation.setFloatValues(it, 0f)
                }.also {
                    volumeControlAnimation.start()
                }
                initTouchTime = System.currentTimeMillis()
                lastTouchTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_MOVE -> {
                // The swipe is measured against volumeSwipeHeight, and an upward swipe gives a
                // positive delta. A gesture that starts within 80 dp of the top, or moves less
                // than 20 dp, returns without changing anything.
                val newY = event.y
                // Vertical swipe below the top area changes the volume
                val swipeDelta = if (initY > dpToPx(80f) && Math.abs(initY - newY) > dpToPx(20f))
                    (initY - newY) / volumeSwipeHeight else
                    return@OnTouchListener true
                videoVolumeControl.visible()
                audioManager?.run {
                    val max = getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                    // New level is (start fraction + swipe fraction) * max, truncated.
                    // Example: max 15, initVolume 6, swipe up a quarter of the half height gives
                    // (0.4 + 0.25) * 15 = 9.75, so 9.
                    setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        ((initVolume / max.toFloat() + swipeDelta) * max).toInt(),
                        0
                    )
                    // Flags 0 above keep the system volume panel hidden, so only
                    // videoVolumeControl shows the change, and it uses the level read back from
                    // the system.
                    videoVolumeControl.getCurrentVolumePercentage(this).also {
                        videoVolumeControl.setupVolumeIndicator(it)
                        videoVolumeControl.setVolumeLevel(it)
                        videoVolumeControl.currentVolumeState = videoVolumeControl.getVolumeState(it)
                    }
                }
            }
        }
        true
    }

    /**
     * Wires both the frame and the full-screen controls to the one player, then settles in frame
     * mode. Near the end the player is taken off videoView before frameVideoView gets it.
     */
    override fun bindView(view: View) {
        // Marks full-screen mode before asking the presenter to switch.
        frameMinimize.setOnClickListener {
            isFullScreen = true
            presenter.toFullScreen()
        }
        frameSeekForwardSh.icon = R_2.drawable.ic_play_triangle_frame
        frameSeekPrevSh.icon = R_2.drawable.ic_play_triangle_frame
        frameToolbar.setOnMenuItemClickListener { onMenuItemSelected(it) }
        frameLikes.setOnClickListener {
            hapticsService.trigger(frameLikes)
            presenter.onLikeClick()
        }
        frameComments.setOnClickListener {
            presenter.onCommentsClick()
        }
        frameMaterialImage.setOnClickListener {
            presenter.onMaterialImageClick()
        }

        // The frame toolbar gets the discover menu and the full-screen toolbar gets
        // menu_details_player below. Both route to onMenuItemSelected.
        inflateMenu(getMenuResourceId())
        frameVolumeStateChangeManager.addListener(this)
        // Both audio manager fields hold the audio system service. Volume keys use
        // frameAudioManager in frame mode and audioManager in full-screen mode.
        frameAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        frameVideoBottomControl.setPlayer(player)
        frameVideoBottomControl.setOnClickListener(frameBottomControlClickListener)
        frameVideoBottomControl.setOnProgressChangeListener(bottomControlProgressChangeListener)
        frameVideoCenterControl.setPlayerControlCenterBarHandler(
            framePlayerControlCenterBarClickListener
        )
        frameVideoCenterControl.setPlayer(player)
        // The second player listener is added at 531, so the presenter hears each player event
        // from both.
        player.addListener(framePlayerEventListener)
        player.playWhenReady = true
        frameMainContainer.setOnTouchListener(frameMainTouchListener)
        frameToolbar.setNavigationOnClickListener { presenter.back() }
        frameToolbar.setOnMenuItemClickListener { onMenuItemSelected(it) }
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        videoView.setPlayer(player)
        videoBottomControl.setPlayer(player)
        videoBottomControl.setOnClickListener(bottomControlClickListener)
        videoBottomControl.setOnProgressChangeListener(bottomControlProgressChangeListener)
        videoCenterControl.setPlayerControlCenterBarHandler(playerControlCenterBarClickListener)
        videoCenterControl.setPlayer(player)
        player.addListener(playerEventListener)
        player.playWhenReady = true
        mainContainer.setOnTouchListener(mainTouchListener)
        toolbar.setNavigationOnClickListener { presenter.back() }
        toolbar.inflateMenu(R_2.menu.menu_details_player)
        toolbar.setOnMenuItemClickListener { onMenuItemSelected(it) }
        minimize.visible()
        minimize.setOnClickListener { presenter.toFrame() }
        // The final state is frame mode: the full-screen view is detached, the frame view is
        // attached, the window is not full-screen, the frame content is visible and the full
        // content is gone.
        isFullScreen = false
        frameShowControlsWithoutAnim()
        videoView.setPlayer(null)
        frameVideoView.setPlayer(player)
        // Both speed labels start from currentSpeed, which is 1× unless setSpeed has run.
        setSpeedText(currentSpeed)
        frameSetSpeedText(currentSpeed)
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        player.playWhenReady = true
        frameVideoContent.visible()
        fullVideoContent.gone()
        initWebViewSettings(frameDescription)
    }

    private fun inflateMenu(@MenuRes resId: Int) {
        frameToolbar.inflateMenu(resId)
    }

    /**
     * Always returns true, so every item click counts as handled, including ids not listed.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R_2.id.favorite -> {
                hapticsService.trigger(root)
                presenter.onFavoriteClick()
            }
            R_2.id.tags -> {
                presenter.onTagsClick()
            }
            R_2.id.share -> presenter.onShareClick()
        }

        return true
    }

    override fun prepareMenu(menu: Menu) {}

    /**
     * The frame toolbar gets a tinted active icon, while the full-screen toolbar gets the plain
     * active icon.
     */
    fun setFavoriteIconActive() {
        frameToolbar.menu?.findItem(R_2.id.favorite)?.setIcon(
            tint(
                R_2.drawable.ic_bookmark_active,
                R_2.color.favoriteActive
            )
        )
        toolbar.menu.findItem(R_2.id.favorite)?.setIcon(R_2.drawable.ic_bookmark_active)
    }

    /**
     * The frame icon is tinted with navBarElement, while the full-screen toolbar uses the light
     * variant.
     */
    fun showFavoriteIconDefault() {
        frameToolbar.menu?.findItem(R_2.id.favorite)?.setIcon(
            tint(
                R_2.drawable.ic_bookmark,
                R_2.color.navBarElement
            )
        )
        toolbar.menu?.findItem(R_2.id.favorite)?.setIcon(R_2.drawable.ic_bookmark_light)
    }

    fun showFavoriteAddedMessage() {
        FavoriteAddedSnackBar(root)
    }

    fun showFavoriteRemovedMessage() {
        FavoriteRemovedSnackBar(root).show()
    }

    /**
     * A null name leaves the current title unchanged.
     */
    fun frameSetToolbarTitle(name: String?) {
        name?.let { frameToolbar.setTitle(it) }
    }

    /**
     * Tags are applied only when non-null, so null keeps the previous chips. Then the description,
     * likes, views and comments are filled, in that order.
     */
    fun setMaterialInfo(material: DiscoverBean, tags: List<ComponentData>?, isVideo: Boolean) {
        updateDescription(material, tags, isVideo)
        updateLikes(material)
        updateViews(material)
        updateComment(material)
    }

    fun showErrorNetworkToast() {
        Notifier.notify(
            root,
            R_2.string.common_internet_connect_error_alert_text,
            Notifier.Length.LONG
        )
    }

    private fun updateDescription(material: DiscoverBean, tags: List<ComponentData>?, isVideo: Boolean) {
        tags?.let { frameTagsAdapter.set(it) }
        framePlayerHelper.updateDescription(material, isVideo)
    }

    private fun updateComment(bean: DiscoverBean) {
        framePlayerHelper.updateComment(bean)
    }

    private fun frameHideControlsWithoutAnim() {
        framePlayerHelper.frameHideControlsWithoutAnim()
    }

    private fun frameShowControlsWithoutAnim() = framePlayerHelper.frameShowControlsWithoutAnim()
    fun frameVisibleControls() = framePlayerHelper.frameVisibleControls()

    private fun updateViews(bean: DiscoverBean) {
        framePlayerHelper.updateViews(bean)
    }

    fun updateLikes(bean: DiscoverBean) {
        framePlayerHelper.updateLikes(bean)
    }

    fun frameShowShadowForward() = framePlayerHelper.frameShowShadowForward()

    fun frameHideShadowForward() = framePlayerHelper.frameHideShadowForward()

    fun frameShowShadowPrev() = framePlayerHelper.frameShowShadowPrev()

    fun frameHideShadowPrev() = framePlayerHelper.frameHideShadowPrev()

    fun frameShowButtonPrev() = framePlayerHelper.frameShowButtonPrev()

    fun frameShowButtonForward() = framePlayerHelper.frameShowButtonForward()

    fun frameHideButtonPrev() = framePlayerHelper.frameHideButtonPrev()

    fun frameHideButtonForward() = framePlayerHelper.frameHideButtonForward()

    /**
     * Clears the full-screen window flag, so hiding the screen while in full-screen mode leaves
     * the window in its normal state.
     */
    override fun hided() {
        super.hided()
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * Sends the fade to the center bar of the current mode.
     */
    override fun fadeInProgress() {
        if (isFullScreen) {
            videoCenterControl.fadeInProgress()
        } else {
            frameVideoCenterControl.fadeInProgress()
        }
    }

    override fun fadeOutProgress() {
        if (isFullScreen) {
            videoCenterControl.fadeOutProgress()
        } else {
            frameVideoCenterControl.fadeOutProgress()
        }
    }

    /**
     * Unregisters the volume listener and releases the player. A released ExoPlayer can't be used
     * again, so no player call may follow.
     */
    override fun destroy() {
        super.destroy()
        frameVolumeStateChangeManager.removeListener(this)
        player.release()
    }

    fun frameDetectClickArea(x: Float): ScreenArea = framePlayerHelper.frameDetectClickArea(x)

    /**
     * Animates the helper's frame controls animation from where it stands to 0. Example: called at
     * 0.6 during a show, it runs from 0.6 to 0 instead of jumping.
     */
    fun frameHideControls() = framePlayerHelper.frameControlAnimation.apply {
        (animatedValue as Float).also { setFloatValues(it, 0f) }
    }.start()

    /**
     * The same as frameHideControls but toward 1, so the controls fade in from their current
     * level.
     */
    fun frameShowControls() = framePlayerHelper.frameControlAnimation.apply {
        (animatedValue as Float).also { setFloatValues(it, 1f) }
    }.start()

    fun frameSetSd() = framePlayerHelper.frameSetSd()

    fun frameSetHd() = framePlayerHelper.frameSetHd()

    fun frameSetSpeedText(speed: String) = framePlayerHelper.frameSetSpeedText(speed)

    fun frameShowQualityToggle() = framePlayerHelper.frameShowQualityToggle()

    fun frameHideQualityToggle() = framePlayerHelper.frameHideQualityToggle()

    /**
     * Returns early once a dialog exists. The OK button reports to the presenter and dismisses the
     * dialog. Back presses and outside taps can't cancel it.
     */
    fun frameShowUnableToPlayAlert() {
        frameDialogNetworkGone?.also { return }

        frameDialogNetworkGone = MaterialAlertDialogBuilder(context)
            .setMessage(R_2.string.learn_video_unble_play_err_alert_title)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                presenter.onAlertDialogNetworkGone()
                dialog.dismiss()
            }
            .setCancelable(false)
            .show()
    }

    fun frameHideBuffering() = framePlayerHelper.frameHideBuffering()

    fun frameShowBuffering() = framePlayerHelper.frameShowBuffering()

    /**
     * Builds a two-row sheet, HD then SD; the row equal to currentQuality gets
     * IsSelectedComponent. Row clicks reach the presenter through QualityPlayerAdapter.
     */
    fun showChooserQualityBottomSheet(currentQuality: Quality) {
        bottomSheetDialog = BottomSheetDialog(root.context, R_2.style.BottomSheetDialogRoundGray)
        val qualityAdapter = QualityPlayerAdapter(presenter)

        // Inflated with root as the parent for layout params but not attached; setContentView
        // places it in the sheet.
        val view = LayoutInflater.from(root.context)
            .inflate(R_2.layout.dialog_player_chooser, root as ViewGroup, false)
        val title: TextView = view.findViewById<TextView>(R_2.id.title)
        title.text = context.resources.getText(R_2.string.common_quality_text)
        val list: RecyclerView = view.findViewById<RecyclerView>(R_2.id.list)
        list.setAdapter(qualityAdapter)
        list.setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        val bs = ArrayList<ComponentData>()

        val bData1 = ComponentData().apply {
            +TitleComponent(context.string(R_2.string.learn_video_hd))
            +HdQualityComponent
            if (currentQuality === Quality.HD) {
                +IsSelectedComponent
            }
        }
        bs.add(bData1)

        val bData2 = ComponentData().apply {
            +TitleComponent(context.string(R_2.string.learn_video_sd))
            +SdQualityComponent
            if (currentQuality === Quality.SD) {
                +IsSelectedComponent
            }
        }
        bs.add(bData2)
        qualityAdapter.setItems(bs)
        bottomSheetDialog?.setContentView(view)
        // After setContentView, the view's parent is the dialog's sheet container. Its behavior is
        // fetched so that, on show, the peek height matches the laid-out content and the whole
        // list is visible.
        val parent = view.parent
        val bottomSheet: BottomSheetBehavior<*> = BottomSheetBehavior.from(parent as View)
        bottomSheetDialog?.setOnShowListener(DialogInterface.OnShowListener {
            bottomSheet.setPeekHeight(view.height)
        })
        bottomSheetDialog?.show()
    }

    /**
     * Maps the tapped speed label to a rate and stores it in currentSpeed; for example, "1,25×"
     * gives 1.25f. An unknown label plays at 1× and leaves currentSpeed unchanged. Only the frame
     * label is updated here; the full-screen label catches up from currentSpeed on the next mode
     * switch.
     */
    fun frameChangeSpeed(item: ComponentData) {
        val speed = when ((item.data.get(TitleComponent::class.java) as? TitleComponent)?.title) {
            "0,5×" -> {
                currentSpeed = "0,5×"
                0.5f
            }
            "0,75×" -> {
                currentSpeed = "0,75×"
                0.75f
            }
            "1×" -> {
                currentSpeed = "1×"
                1f
            }
            "1,25×" -> {
                currentSpeed = "1,25×"
                1.25f
            }
            "1,5×" -> {
                currentSpeed = "1,5×"
                1.5f
            }
            "1,75×" -> {
                currentSpeed = "1,75×"
                1.75f
            }
            "2×" -> {
                currentSpeed = "2×"
                2f
            }
            else -> 1f
        }
        val playbackParameters = PlaybackParameters(speed)
        (item.data.get(TitleComponent::class.java) as? TitleComponent)?.title?.also {
            // The label is shown as given, even when it fell into the else branch.
            frameSetSpeedText(it)
        }
        player.playbackParameters = playbackParameters
        hideBottomSheet()
    }

    /**
     * The presenter applies the quality; this only closes the sheet afterward.
     */
    fun frameChangeQuality(item: ComponentData) {
        presenter.onQualityChanged(item)
        hideBottomSheet()
    }


    /**
     * Negative until the player knows the duration.
     */
    fun getDuration() = player.duration

    /**
     * Hands the player to the full-screen view, makes the window full-screen and starts the
     * helper's appearance animation. It then slides the frame layout so the video sits at the
     * middle of the frame content. Example: content 1000 px and video 400 px move it 500 - 200 =
     * 300 px down.
     */
    fun toFullScreen() {
        isFullScreen = true
        showControlsWithoutAnim()
        frameVideoView.setPlayer(null)
        videoView.setPlayer(player)
        setSpeedText(currentSpeed)
        frameSetSpeedText(currentSpeed)
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        fullScreenPlayerHelper.animationAppearance.start()
        frameVideoLayout.animate()
            .translationY((frameVideoContent.height / 2 - frameVideoView.height / 2).toFloat())
            .setDuration(ANIM_DURATION_TO_FROM_FRAME).setListener(null).start()
    }

    /**
     * The reverse of toFullScreen: the player goes back to the frame view, the window flag is
     * cleared, and the layout slides back to 0 with shadowTransition shown during the slide. The
     * content swap below happens at once, not after the slide.
     */
    fun toFrame() {
        isFullScreen = false
        frameShowControlsWithoutAnim()
        videoView.setPlayer(null)
        frameVideoView.setPlayer(player)
        setSpeedText(currentSpeed)
        frameSetSpeedText(currentSpeed)
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        frameVideoLayout.animate().translationY(0f).setDuration(ANIM_DURATION_TO_FROM_FRAME)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    shadowTransition.visible()
                }

                override fun onAnimationEnd(animation: Animator) {
                    shadowTransition.gone()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            }).start()
        frameVideoContent.visible()
        fullVideoContent.gone()
    }

    fun visibleControls() = fullScreenPlayerHelper.visibleControls()

    fun showShadowForward() = fullScreenPlayerHelper.showShadowForward()

    fun hideShadowForward() = fullScreenPlayerHelper.hideShadowForward()

    fun showShadowPrev() = fullScreenPlayerHelper.showShadowPrev()

    fun hideShadowPrev() = fullScreenPlayerHelper.hideShadowPrev()

    fun showButtonPrev() = fullScreenPlayerHelper.showButtonPrev()

    fun showButtonForward() = fullScreenPlayerHelper.showButtonForward()

    fun hideButtonPrev() = fullScreenPlayerHelper.hideButtonPrev()

    fun hideButtonForward() = fullScreenPlayerHelper.hideButtonForward()

    /**
     * Builds a progressive source from the URI and prepares it without resetting position or
     * state, then leaves it paused until play(). Clearing prepared lets the next timeline change
     * report onVideoPrepared for this source.
     */
    fun setSource(path: String) {
        val dataSourceFactory = DefaultDataSourceFactory(
            context,
            Util.getUserAgent(context, context.packageName)
        )
        val source =
            ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(path))
        player.prepare(source, false, false)
        player.playWhenReady = false
        prepared = false
    }

    fun play() {
        player.playWhenReady = true
    }

    /**
     * Saves the window index so that a later applySeekTo seeks within the same window.
     */
    fun pause() {
        resumeWindow = player.currentWindowIndex
        player.playWhenReady = false
    }

    /**
     * Half the root height; a swipe across this distance moves the volume through its whole range.
     */
    val volumeSwipeHeight
        get() = root.height / 2f

    fun detectClickArea(x: Float): ScreenArea = fullScreenPlayerHelper.detectClickArea(x)

    fun hideControlsWithoutAnim() = fullScreenPlayerHelper.hideControlsWithoutAnim()

    fun showControlsWithoutAnim() = fullScreenPlayerHelper.showControlsWithoutAnim()

    /**
     * The full-screen version of frameHideControls: it animates from the current value to 0.
     */
    fun hideControls() = fullScreenPlayerHelper.controlAnimation.apply {
        (animatedValue as Float).also { setFloatValues(it, 0f) }
    }.start()

    /**
     * The full-screen version of frameShowControls: it animates from the current value to 1.
     */
    fun showControls() = fullScreenPlayerHelper.controlAnimation.apply {
        (animatedValue as Float).also { setFloatValues(it, 1f) }
    }.start()

    fun setSd() = fullScreenPlayerHelper.setSd()

    fun setHd() = fullScreenPlayerHelper.setHd()

    fun setSpeedText(speed: String) = fullScreenPlayerHelper.setSpeedText(speed)

    fun showQualityToggle() = fullScreenPlayerHelper.showQualityToggle()

    fun hideQualityToggle() = fullScreenPlayerHelper.hideQualityToggle()

    /**
     * Seeks to timeMs in the window last saved by pause, or window 0 before any pause.
     */
    fun applySeekTo(timeMs: Long) {
        player.seekTo(
            resumeWindow,
            timeMs
        )
    }

    /**
     * The full-screen version of frameShowUnableToPlayAlert. It has its own guard field, so each
     * mode can show its alert once.
     */
    fun showUnableToPlayAlert() {
        dialogNetworkGone?.also { return }

        dialogNetworkGone = MaterialAlertDialogBuilder(context)
            .setMessage(com.elberex.core.R_2.string.learn_video_unble_play_err_alert_title)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                presenter.onAlertDialogNetworkGone()
                dialog.dismiss()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Affects only the full-screen bar; frame buffering goes through frameShowBuffering and
     * frameHideBuffering.
     */
    fun hideBuffering() {
        videoBottomControl.showBuffering(false)
    }

    fun showBuffering() {
        videoBottomControl.showBuffering(true)
    }

    /**
     * A null title is ignored; otherwise the title is set in white.
     */
    fun fullScreenSetToolbarTitle(title: String?) {
        title?.also {
            fullScreenPlayerHelper.setTitleColor(Color.WHITE)
            fullScreenPlayerHelper.setTitle(it)
        }
    }

    /**
     * Builds seven rows from 0,5× to 2×, and marks as selected the row whose label equals
     * currentSpeed. These labels must match the ones the change-speed methods map, or a pick falls
     * back to 1×.
     */
    fun fullScreenShowChooserSpeedBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(root.context, com.elberex.core.R_2.style.BottomSheetDialogRoundGray)
        val speedAdapter = SpeedPlayerAdapter(presenter)

        val view = LayoutInflater.from(root.context)
            .inflate(com.elberex.core.R_2.layout.dialog_player_chooser, root as ViewGroup, false)
        val title: TextView = view.findViewById<TextView>(com.elberex.core.R_2.id.title)
        title.text = context.resources.getText(com.elberex.core.R_2.string.common_speed_text)
        val list: RecyclerView = view.findViewById<RecyclerView>(com.elberex.core.R_2.id.list)
        list.setAdapter(speedAdapter)
        list.setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        val bs = ArrayList<ComponentData>()

        val bData1 = ComponentData().apply {
            +TitleComponent("0,5×")
            if (currentSpeed == "0,5×") {
                +IsSelectedComponent
            }
        }
        bs.add(bData1)

        val bData2 = ComponentData().apply {
            +TitleComponent("0,75×")
            if (currentSpeed == "0,75×") {
                +IsSelectedComponent
            }
        }
        bs.add(bData2)

        val bData3 = ComponentData().apply {
            +TitleComponent("1×")
            if (currentSpeed == "1×") {
                +IsSelectedComponent
            }
        }
        bs.add(bData3)

        val bData4 = ComponentData().apply {
            +TitleComponent("1,25×")
            if (currentSpeed == "1,25×") {
                +IsSelectedComponent
            }
        }
        bs.add(bData4)

        val bData5 = ComponentData().apply {
            +TitleComponent("1,5×")
            if (currentSpeed == "1,5×") {
                +IsSelectedComponent
            }
        }
        bs.add(bData5)

        val bData6 = ComponentData().apply {
            +TitleComponent("1,75×")
            if (currentSpeed == "1,75×") {
                +IsSelectedComponent
            }
        }
        bs.add(bData6)

        val bData7 = ComponentData().apply {
            +TitleComponent("2×")
            if (currentSpeed == "2×") {
                +IsSelectedComponent
            }
        }
        bs.add(bData7)

        speedAdapter.setItems(bs)
        // The same sheet setup as the quality chooser: when shown, the peek height is set to the
        // content height.
        bottomSheetDialog?.setContentView(view)
        val parent = view.parent
        val bottomSheet: BottomSheetBehavior<*> = BottomSheetBehavior.from(parent as View)
        bottomSheetDialog?.setOnShowListener(DialogInterface.OnShowListener {
            bottomSheet.setPeekHeight(view.height)
        })
        bottomSheetDialog?.show()
    }

    /**
     * Does nothing when no sheet is held. Clearing the field means a later call does not dismiss
     * an old sheet again.
     */
    fun hideBottomSheet() {
        bottomSheetDialog?.dismiss()
        bottomSheetDialog = null
    }

    /**
     * The same mapping as frameChangeSpeed, but only the full-screen label is updated.
     */
    fun fullScreenChangeSpeed(item: ComponentData) {
        val speed = when ((item.data.get(TitleComponent::class.java) as? TitleComponent)?.title) {
            "0,5×" -> {
                currentSpeed = "0,5×"
                0.5f
            }
            "0,75×" -> {
                currentSpeed = "0,75×"
                0.75f
            }
            "1×" -> {
                currentSpeed = "1×"
                1f
            }
            "1,25×" -> {
                currentSpeed = "1,25×"
                1.25f
            }
            "1,5×" -> {
                currentSpeed = "1,5×"
                1.5f
            }
            "1,75×" -> {
                currentSpeed = "1,75×"
                1.75f
            }
            "2×" -> {
                currentSpeed = "2×"
                2f
            }
            else -> 1f
        }
        val playbackParameters = PlaybackParameters(speed)
        (item.data.get(TitleComponent::class.java) as? TitleComponent)?.title?.also { setSpeedText(it) }
        player.playbackParameters = playbackParameters
        hideBottomSheet()
    }

    fun changeQuality(item: ComponentData) {
        presenter.onQualityChanged(item)
        hideBottomSheet()
    }

    /**
     * Offers a switch to the other quality. Example: with HD current, the message names HD then
     * SD, the positive button watches SD and the negative button keeps HD. Both buttons clear
     * qualityDialog, and nothing else can cancel the dialog.
     */
    fun showQualityDialog(currentQuality: Quality) {
        val sd = context.getString(com.elberex.core.R_2.string.learn_video_sd)
        val hd = context.getString(com.elberex.core.R_2.string.learn_video_hd)
        val isSelectedHd = currentQuality == Quality.HD
        val currentQualityString = if (isSelectedHd) hd else sd
        val newQualityString = if (isSelectedHd) sd else hd
        val newQuality = if (isSelectedHd) Quality.SD else Quality.HD
        qualityDialog = MaterialAlertDialogBuilder(context)
            .setMessage(
                String.format(
                    context.getString(com.elberex.core.R_2.string.common_videoplay_dif_quality_alert_text),
                    currentQualityString,
                    newQualityString
                )
            )
            .setPositiveButton(
                context.string(com.elberex.core.R_2.string.learn_player_quality_watch_button, newQualityString)
            ) { _: DialogInterface?, _: Int ->
                presenter.onQualityDialogAcceptClick(newQuality)
                qualityDialog = null
            }
            .setNegativeButton(
                context.string(com.elberex.core.R_2.string.learn_player_quality_watch_button, currentQualityString)
            ) { _: DialogInterface?, _: Int ->
                presenter.onQualityDialogCancelClick(currentQuality)
                qualityDialog = null
            }
            .setCancelable(false).show()
    }

    /**
     * Applies a speed label. A null or unknown label plays at 1× without touching currentSpeed.
     * Only a non-null label is written to both speed texts, even one that matched no case.
     */
    fun setSpeed(savedSpeed: String?) {
        val speed = when (savedSpeed) {
            "0,5×" -> {
                currentSpeed = "0,5×"
                0.5f
            }
            "0,75×" -> {
                currentSpeed = "0,75×"
                0.75f
            }
            "1×" -> {
                currentSpeed = "1×"
                1f
            }
            "1,25×" -> {
                currentSpeed = "1,25×"
                1.25f
            }
            "1,5×" -> {
                currentSpeed = "1,5×"
                1.5f
            }
            "1,75×" -> {
                currentSpeed = "1,75×"
                1.75f
            }
            "2×" -> {
                currentSpeed = "2×"
                2f
            }
            else -> 1f
        }
        val playbackParameters = PlaybackParameters(speed)
        player.playbackParameters = playbackParameters
        savedSpeed?.also {
            setSpeedText(it)
            frameSetSpeedText(it)
        }
    }

    /**
     * Reflects the requested play state, which stays true while the player is buffering.
     */
    fun isPlayReady(): Boolean {
        return player.playWhenReady
    }


    /**
     * Enables JavaScript and DOM storage for the description, pins text zoom at 100 percent and
     * turns off pinch and control zooming.
     */
    private fun initWebViewSettings(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.textZoom = 100
        webView.settings.builtInZoomControls = false
        webView.settings.displayZoomControls = false
        webView.settings.setSupportZoom(false)
        webView.webChromeClient =
            FullScreenChromeClient(root as ViewGroup, webView as ViewGroup)
    }

    /**
     * Updates both toolbars; a toolbar whose menu lacks the tags item is skipped.
     */
    fun hideTagsButton() {
        frameToolbar.menu?.findItem(R_2.id.tags)?.isVisible = false
        toolbar.menu?.findItem(R_2.id.tags)?.isVisible = false
    }

    fun showTagsButton() {
        frameToolbar.menu?.findItem(R_2.id.tags)?.isVisible = true
        toolbar.menu?.findItem(R_2.id.tags)?.isVisible = true
    }
}
