/*
 * Keeps the player's bars, buffering indicator and quality marks in step with the playback events
 * the view passes on. Auto-hiding uses a single runnable on a main-thread handler. A touch, a seek
 * or the start of playback posts it again, while a pause, the video's end or destroy cancels it.
 * The quality is kept in the shared QualityController. A quality the user picks is stored there
 * and then handed to onQualitySwitched.
 */
package com.elberex.core.screens.videoplayer.exoPlayer

import android.os.Handler
import android.os.Looper
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.HdQualityComponent
import com.elberex.core.data.SdQualityComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.screens.videoplayer.video_quality.Quality
import com.elberex.core.screens.videoplayer.video_quality.QualityController
import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter
import com.google.android.exoplayer2.PlaybackException

/**
 * The presenter of the shared video player ([ExoPlayerVideoView]): it hides the bars a while
 * after the last touch, shows buffering, seeks, and switches quality and speed. Screens that play
 * a particular video extend it and start playback with [startVideo].
 */
abstract class ExoPlayerVideoPresenter<
        P : ExoPlayerVideoPresenter<P, R, V, I, A>,
        R,
        V : ExoPlayerVideoView<V, P>,
        I : Interactor,
        A : ScreenArguments> : Presenter<R, V, I, A>(), OnComponentClickListener {

    /**
     * Fetched from the app assembly the first time it is used.
     */
    protected val qualityController: QualityController by lazy {
        BaseApp.getApplication().assembly.getInstance(QualityController::class.java)
    }

    /**
     * The main looper makes the hide runnable touch the view on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val hideBarsRunnable = Runnable {
        controlsVisible = false
        view.hideControls()
    }

    /**
     * Starts true because the bars are shown when the player opens.
     */
    protected var controlsVisible: Boolean = true
    protected var isPlaying: Boolean = false
    protected var currentPositionMs: Long = 0L

    /** Starts [path] in the player, in the quality the user chose before when it is offered. */
    protected fun startVideo(path: String) {
        // isPlaying is still false at this point until onPlayStateChanged reports play. So the
        // timer reset below only clears a pending hide.
        view.fadeInProgress()
        view.setSource(path)
        view.play()
        resetHideBarsTime()
    }

    /**
     * Removing before posting keeps at most one hide pending. The hide is scheduled only while
     * playing, so a paused video keeps its bars.
     */
    fun resetHideBarsTime() {
        handler.removeCallbacks(hideBarsRunnable)
        if (isPlaying) {
            handler.postDelayed(hideBarsRunnable, ExoPlayerVideoView.RESET_TIME)
        }
    }

    /**
     * A tap toggles the bars. Hiding them by hand also drops the pending auto-hide.
     */
    open fun onVideoClick() {
        if (controlsVisible) {
            handler.removeCallbacks(hideBarsRunnable)
            controlsVisible = false
            view.hideControls()
        } else {
            controlsVisible = true
            view.showControls()
            resetHideBarsTime()
        }
    }

    /**
     * A pause cancels the auto-hide and brings the bars back.
     */
    open fun onPlayStateChanged(playWhenReady: Boolean) {
        isPlaying = playWhenReady
        if (playWhenReady) {
            resetHideBarsTime()
        } else {
            handler.removeCallbacks(hideBarsRunnable)
            controlsVisible = true
            view.showControls()
        }
    }

    open fun onProgressChanged(timeMs: Long) {
        currentPositionMs = timeMs
    }

    open fun onLoadingChanged(isLoading: Boolean) {
        // Buffering shows only when loading happens during play. Loading while paused hides it.
        if (isLoading && isPlaying) view.showBuffering() else view.hideBuffering()
    }

    open fun onSeekTo(
        timeMs: Long,
        direction: ScreenArea = ScreenArea.UNDEF,
        isSeekByOneTap: Boolean = false,
        playWhenReady: Boolean
    ) {
        // The position is stored before the view seeks, so later reads already see the target.
        currentPositionMs = timeMs
        view.applySeekTo(timeMs)
        resetHideBarsTime()
    }

    open fun onVideoPrepared() {
        view.fadeOutProgress()
        // The toggle is offered only when both HD and SD are available.
        if (qualityController.isAvailable(Quality.HD) && qualityController.isAvailable(Quality.SD)) {
            view.showQualityToggle()
        } else {
            view.hideQualityToggle()
        }
        // Any current quality other than HD is shown as SD.
        if (qualityController.getCurrentQuality() == Quality.HD) view.setHd() else view.setSd()
    }

    open fun onVideoEnd() {
        handler.removeCallbacks(hideBarsRunnable)
        controlsVisible = true
        view.showControls()
    }

    open fun onPlayError(error: PlaybackException) {
        view.fadeOutProgress()
        view.showUnableToPlayAlert()
    }

    /**
     * When the network-lost alert is dismissed, the screen is left.
     */
    open fun onAlertDialogNetworkGone() {
        back()
    }

    open fun onQualityClick() {
        view.showChooserQualityBottomSheet(qualityController.getCurrentQuality())
    }

    open fun onSpeedClick() {
        view.showChooserSpeedBottomSheet()
    }

    /** A quality picked in the chooser; the subclass reloads the video in it. */
    open fun onQualityChanged(item: ComponentData) {
        // The picked quality is read from the component the item carries. An item with neither
        // component returns before the sheet is hidden.
        val quality = when {
            item.data[HdQualityComponent::class.java] != null -> Quality.HD
            item.data[SdQualityComponent::class.java] != null -> Quality.SD
            else -> return
        }
        view.hideBottomSheet()
        // Picking the quality already in use only closes the sheet, with no reload.
        if (quality != qualityController.getCurrentQuality()) {
            qualityController.setQualityByUser(quality)
            if (quality == Quality.HD) view.setHd() else view.setSd()
            onQualitySwitched(quality)
        }
    }

    /**
     * Accepting in the dialog always stores, marks and reloads the quality, even when it is
     * unchanged.
     */
    open fun onQualityDialogAcceptClick(quality: Quality) {
        qualityController.setQualityByUser(quality)
        if (quality == Quality.HD) view.setHd() else view.setSd()
        onQualitySwitched(quality)
    }

    open fun onQualityDialogCancelClick(quality: Quality) {
        // Cancelling records the quality through setQuality, not setQualityByUser, and neither
        // updates the marks nor reloads.
        qualityController.setQuality(quality)
    }

    /** Called when the quality changed; the subclass plays the video again in [quality]. */
    protected open fun onQualitySwitched(quality: Quality) {}

    override fun onComponentClick(item: ComponentData, argument: String?) {
        // The argument tells which bottom sheet the item came from. Any other argument is ignored.
        when (argument) {
            ExoPlayerVideoView.QUALITY -> onQualityChanged(item)
            ExoPlayerVideoView.SPEED -> view.changeSpeed(item)
        }
    }

    override fun destroy() {
        // The pending hide is removed first, so it cannot run against the view after destroy.
        handler.removeCallbacks(hideBarsRunnable)
        super.destroy()
    }
}
