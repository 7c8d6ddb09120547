/*
 * Drives the details screen of one material. reloadData fetches it through the interactor, and
 * show fills the view; for a video, show also sets the available qualities and starts playback,
 * and the first success sends the view count. Player callbacks update isPlaying, controlsVisible
 * and currentPositionMs, which the main-thread handler uses to hide the bars after a delay. Each
 * view call goes to the full-screen or the frame variant according to isFullScreen, which
 * toFullScreen and toFrame maintain. Like, favorite and share act on the loaded material and do
 * nothing until it is set.
 */
package com.elberex.discover.screens.details

import android.os.Handler
import android.os.Looper
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.HdQualityComponent
import com.elberex.core.data.SdQualityComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.screens.details.BaseDetailsPresenter
import com.elberex.core.screens.videoplayer.exoPlayer.ExoPlayerVideoView
import com.elberex.core.screens.videoplayer.exoPlayer.ScreenArea
import com.elberex.core.screens.videoplayer.video_quality.Quality
import com.elberex.core.screens.videoplayer.video_quality.QualityController
import com.elberex.core.services.repository.runCoroutine
import com.elberex.core.view.adapters.tags.ChipListener
import com.elberex.discover.DiscoverRouter
import com.elberex.discover.data.beans.DiscoverBean
import com.elberex.discover.deeplinks.DiscoverFormatter
import com.elberex.discover.deeplinks.DiscoverFormatterArguments
import com.elberex.discover.services.DiscoverAnalyticService
import com.google.android.exoplayer2.PlaybackException

/**
 * A material of the discover feed: shows it (its video in the frame player, or its image), counts
 * the view, likes, favorites, shares, opens comments; drives the frame and the full-screen player
 * (bars hidden a while after the last touch, seeking, quality and speed).
 */
class DiscoverMaterialDetailsPresenter :
    BaseDetailsPresenter<DiscoverRouter, DiscoverMaterialDetailsView, DiscoverMaterialDetailsInteractor, DiscoverMaterialDetailsArguments>(),
    OnComponentClickListener, ChipListener {

    private val qualityController by lazy { BaseApp.getApplication().assembly.getInstance(QualityController::class.java) }
    private val analyticService by lazy { BaseApp.getApplication().assembly.getInstance(DiscoverAnalyticService::class.java) }

    /**
     * Uses the main looper, so the hide runnable touches the view on the UI thread; destroy
     * removes any pending post.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Hides whichever controls the current mode shows and records that they are hidden.
     */
    private val hideBarsRunnable = Runnable {
        controlsVisible = false
        if (isFullScreen) view.hideControls() else view.frameHideControls()
    }

    /**
     * Null until the first successful load. loadData returns true while it is null, and
     * receiveData redraws it once it is set.
     */
    var material: DiscoverBean? = null
        private set
    private var isFullScreen = false
    private var controlsVisible = true
    /**
     * Mirrors the player's playWhenReady; the hide timer is only posted while this is true.
     */
    private var isPlaying = false
    /**
     * The last known position, updated by progress and seek callbacks, so that a quality change
     * restarts from it.
     */
    private var currentPositionMs = 0L

    override fun loadData(): Boolean = material == null

    override fun receiveData() {
        material?.let { show(it) }
    }

    override fun reloadData() {
        runCoroutine<DiscoverBean> {
            execute { interactor.getMaterial(arguments.materialId, arguments.categoryId) }
            onSuccess { bean, _ ->
                material = bean
                show(bean)
                onReceiveSuccess()
                // The view is counted after the screen is filled, and only on a fetch, never on
                // receiveData.
                sendView(bean)
            }
            // Any failure, a server CodeException included, shows the same network toast.
            onError {
                view.showErrorNetworkToast()
                onDataInvalid()
            }
        }
    }

    private fun show(bean: DiscoverBean) {
        view.frameSetToolbarTitle(bean.name)
        view.fullScreenSetToolbarTitle(bean.name)
        // Each tag becomes a ComponentData holding one title; null tags stay null, so the tags
        // button is hidden.
        val tags = bean.tags?.map { ComponentData { +TitleComponent(it) } }
        view.setMaterialInfo(bean, tags, bean.hasVideo())
        if (tags.isNullOrEmpty()) view.hideTagsButton() else view.showTagsButton()
        if (bean.isFavorite) view.setFavoriteIconActive() else view.showFavoriteIconDefault()
        if (bean.hasVideo()) {
            val video = bean.video
            // Only non-empty links count as qualities, each marked with false. For example, a set
            // sd link with an empty hd link gives a map with SD alone.
            qualityController.setDownloadedQualityMap(
                listOfNotNull(
                    video?.sd?.takeIf { it.isNotEmpty() }?.let { Quality.SD to false },
                    video?.hd?.takeIf { it.isNotEmpty() }?.let { Quality.HD to false }
                ).toMap()
            )
            // A newly shown material always starts from position 0.
            startVideo(0L)
        }
    }

    private fun sendView(bean: DiscoverBean) {
        runCoroutine<Unit> {
            execute { interactor.sendView(bean) }
            // Once the view is counted, the info is redrawn from the same bean, with no tags
            // passed.
            onSuccess { _, _ -> view.setMaterialInfo(bean, null, bean.hasVideo()) }
        }
    }

    /** The link of the material in the quality chosen (the other one when it is missing). */
    private fun videoPath(): String? {
        val video = material?.video ?: return null
        val sd = video.sd?.takeIf { it.isNotEmpty() }
        val hd = video.hd?.takeIf { it.isNotEmpty() }
        // For example, HD chosen with an empty hd link falls back to sd. The result is null when
        // the material has no video or both links are empty.
        return if (qualityController.getCurrentQuality() == Quality.HD) hd ?: sd else sd ?: hd
    }

    private fun startVideo(fromMs: Long) {
        // Does nothing without a playable link. Otherwise the progress indicator stays up until
        // onVideoPrepared or onPlayError fades it out.
        val path = videoPath() ?: return
        view.fadeInProgress()
        view.setSource(path)
        // A start position of zero means the beginning, so no seek is issued.
        if (fromMs > 0) view.applySeekTo(fromMs)
        view.play()
        resetHideBarsTime()
    }

    fun resetHideBarsTime() {
        // Cancels any pending hide and re-posts it RESET_TIME ms ahead only while playing; while
        // paused the bars stay up.
        handler.removeCallbacks(hideBarsRunnable)
        if (isPlaying) handler.postDelayed(hideBarsRunnable, ExoPlayerVideoView.RESET_TIME)
    }

    private fun showControls() {
        controlsVisible = true
        if (isFullScreen) view.showControls() else view.frameShowControls()
    }

    fun onVideoClick() {
        // A tap toggles the bars: hiding cancels the timer, and showing restarts it.
        if (controlsVisible) {
            handler.removeCallbacks(hideBarsRunnable)
            controlsVisible = false
            if (isFullScreen) view.hideControls() else view.frameHideControls()
        } else {
            showControls()
            resetHideBarsTime()
        }
    }

    fun onPlayStateChanged(playWhenReady: Boolean) {
        isPlaying = playWhenReady
        // Pausing cancels the timer and shows the bars until play resumes.
        if (playWhenReady) {
            resetHideBarsTime()
        } else {
            handler.removeCallbacks(hideBarsRunnable)
            showControls()
        }
    }

    fun onProgressChanged(timeMs: Long) {
        currentPositionMs = timeMs
    }

    fun onLoadingChanged(isLoading: Boolean) {
        // Buffering is shown on both players only while playing; a load while paused hides it.
        if (isLoading && isPlaying) {
            view.showBuffering()
            view.frameShowBuffering()
        } else {
            view.hideBuffering()
            view.frameHideBuffering()
        }
    }

    fun onSeekTo(
        timeMs: Long,
        direction: ScreenArea = ScreenArea.UNDEF,
        isSeekByOneTap: Boolean = false,
        playWhenReady: Boolean
    ) {
        // The target is stored before seeking so that a later quality change resumes there.
        currentPositionMs = timeMs
        view.applySeekTo(timeMs)
        if (playWhenReady) view.play()
        resetHideBarsTime()
    }

    fun onVideoPrepared() {
        view.fadeOutProgress()
        // The toggle shows only when both qualities are available. The current quality is then
        // marked on both players.
        if (qualityController.isAvailable(Quality.HD) && qualityController.isAvailable(Quality.SD)) {
            view.showQualityToggle()
            view.frameShowQualityToggle()
        } else {
            view.hideQualityToggle()
            view.frameHideQualityToggle()
        }
        if (qualityController.getCurrentQuality() == Quality.HD) setHd() else setSd()
    }

    fun onVideoEnd() {
        // At the end of the video the bars stay visible, with no hide timer.
        handler.removeCallbacks(hideBarsRunnable)
        showControls()
    }

    fun onPlayError(error: PlaybackException) {
        // Any playback error ends the progress indicator and shows the alert in the current mode.
        view.fadeOutProgress()
        if (isFullScreen) view.showUnableToPlayAlert() else view.frameShowUnableToPlayAlert()
    }

    fun onAlertDialogNetworkGone() {
        back()
    }

    fun toFullScreen() {
        isFullScreen = true
        view.toFullScreen()
        // Restarts the hide timer so that the bars also hide after the switch.
        resetHideBarsTime()
    }

    fun toFrame() {
        isFullScreen = false
        view.toFrame()
        resetHideBarsTime()
    }

    fun onQualityClick() {
        view.showChooserQualityBottomSheet(qualityController.getCurrentQuality())
    }

    fun onSpeedClick() {
        view.fullScreenShowChooserSpeedBottomSheet()
    }

    /** A quality picked in the chooser: the video goes on in it from where it was. */
    fun onQualityChanged(item: ComponentData) {
        // An item with neither quality component is ignored.
        val quality = when {
            item.data[HdQualityComponent::class.java] != null -> Quality.HD
            item.data[SdQualityComponent::class.java] != null -> Quality.SD
            else -> return
        }
        // Picking the current quality again does nothing. Any other pick restarts playback from
        // currentPositionMs in the new quality.
        if (quality != qualityController.getCurrentQuality()) {
            qualityController.setQualityByUser(quality)
            if (quality == Quality.HD) setHd() else setSd()
            startVideo(currentPositionMs)
        }
    }

    fun onQualityDialogAcceptClick(quality: Quality) {
        // Unlike onQualityChanged, accepting in the dialog always restarts the video, even when
        // the quality is unchanged.
        qualityController.setQualityByUser(quality)
        if (quality == Quality.HD) setHd() else setSd()
        startVideo(currentPositionMs)
    }

    fun onQualityDialogCancelClick(quality: Quality) {
        // Cancel sets the quality through setQuality rather than setQualityByUser, and playback is
        // not restarted.
        qualityController.setQuality(quality)
    }

    private fun setHd() {
        view.setHd()
        view.frameSetHd()
    }

    private fun setSd() {
        view.setSd()
        view.frameSetSd()
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        // The quality sheet is closed after a pick, and a speed pick goes to the player of the
        // current mode; any other argument is ignored.
        when (argument) {
            ExoPlayerVideoView.QUALITY -> {
                onQualityChanged(item)
                view.hideBottomSheet()
            }
            ExoPlayerVideoView.SPEED -> if (isFullScreen) view.fullScreenChangeSpeed(item) else view.frameChangeSpeed(item)
        }
    }

    fun onLikeClick() {
        val bean = material ?: return
        // Likes need a connection; offline, the click only shows the toast.
        if (!interactor.isOnline()) {
            view.showErrorNetworkToast()
            return
        }
        // The view is updated before the server call. For example, 10 likes while not liked
        // becomes liked with 11, and 11 likes while liked becomes not liked with 10.
        bean.isLiked = !bean.isLiked
        bean.likes = bean.likes + if (bean.isLiked) 1 else -1
        view.updateLikes(bean)
        analyticService.sendVideolLikeEvent()
        // The bean already holds the new state when setLiked sends and stores it.
        runCoroutine<Unit> { execute { interactor.setLiked(bean) } }
    }

    fun onFavoriteClick() {
        val bean = material ?: return
        // Favorites are not gated on the connection. The toggle, icon and message come first, and
        // the service call comes after.
        bean.isFavorite = !bean.isFavorite
        if (bean.isFavorite) {
            view.setFavoriteIconActive()
            view.showFavoriteAddedMessage()
            analyticService.sendAddToFavoriteEvent()
        } else {
            view.showFavoriteIconDefault()
            view.showFavoriteRemovedMessage()
        }
        runCoroutine<Unit> { execute { interactor.setFavorite(bean) } }
    }

    fun onCommentsClick() {
        val bean = material ?: return
        // Comments need a connection, as likes do.
        if (!interactor.isOnline()) {
            view.showErrorNetworkToast()
            return
        }
        analyticService.sendSeeCommentsEvent()
        router.startCommentsScreen(bean.id)
    }

    fun onMaterialImageClick() {
        router.startImageScreen(material?.image)
    }

    fun onShareClick() {
        val bean = material ?: return
        analyticService.sendShareClickEvent()
        // Shares the public web page of the material, for example "/discovers/42", built with the
        // module id from the interactor.
        router.shareLink(DiscoverFormatter().formatWebUrl(DiscoverFormatterArguments(interactor.moduleId, bean.id)))
    }

    /** The tags menu item: the material's tags are the chips under its text. */
    fun onTagsClick() {
        view.showTagsButton()
    }

    override fun onTagClick(tagData: ComponentData) {}

    override fun destroy() {
        // Cancels a pending hide so that it cannot reach the view after teardown.
        handler.removeCallbacks(hideBarsRunnable)
        super.destroy()
    }
}
