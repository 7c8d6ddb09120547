package com.elberex.learningprograms.screens.video

import com.elberex.core.app.BaseApp
import com.elberex.core.providers.FileDownloadStateProvider
import com.elberex.core.screens.videoplayer.exoPlayer.ExoPlayerVideoPresenter
import com.elberex.core.screens.videoplayer.video_quality.Quality
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import java.io.File
import javax.inject.Inject

/**
 * Plays a video material of a program (the downloaded file when there is one) and records how
 * long it was watched; a video watched to its end completes the material.
 */
class ProgramVideoPresenter @Inject constructor() :
    ExoPlayerVideoPresenter<ProgramVideoPresenter, LearningProgramsRouter, ProgramVideoAndroidView, ProgramVideoInteractor, ProgramVideoArguments>() {

    private val fileDownloadStateProvider =
        BaseApp.getApplication().assembly.getInstance(FileDownloadStateProvider::class.java)

    private var material: LearningProgramMaterial? = null
    private val startTime = System.currentTimeMillis() / 1000L
    private var isEnded = false
    private var isSaved = false

    override fun viewCreated() {
        super.viewCreated()
        val material = interactor.getMaterial(arguments.materialId)
        if (material == null) {
            view.showUnableToPlayAlert()
            return
        }
        this.material = material
        view.setToolbarTitle(material.name)
        // The material keeps no interactions of its own: the timeline has no marks.
        view.setMarkers(emptyList())
        view.hideMenuInteractions()
        qualityController.setDownloadedQualityMap(
            listOfNotNull(
                material.video["sd"]?.let { Quality.SD to isDownloaded(it.url) },
                material.video["hd"]?.let { Quality.HD to isDownloaded(it.url) }
            ).toMap()
        )
        play()
    }

    /** The file of the chosen quality (the other one when it is missing), local when downloaded. */
    private fun videoPath(): String? {
        val video = material?.video ?: return null
        val sd = video["sd"]?.url?.takeIf { it.isNotEmpty() }
        val hd = video["hd"]?.url?.takeIf { it.isNotEmpty() }
        val url = (if (qualityController.getCurrentQuality() == Quality.HD) hd ?: sd else sd ?: hd) ?: return null
        return if (isDownloaded(url)) fileDownloadStateProvider.getLocalFile(url) else url
    }

    private fun isDownloaded(url: String?) =
        !url.isNullOrEmpty() && File(fileDownloadStateProvider.getLocalFile(url)).exists()

    private fun play() {
        val path = videoPath()
        if (path == null) view.showUnableToPlayAlert() else startVideo(path)
    }

    override fun onQualitySwitched(quality: Quality) {
        val position = currentPositionMs
        play()
        if (position > 0) view.applySeekTo(position)
    }

    override fun onVideoEnd() {
        super.onVideoEnd()
        isEnded = true
        saveStatistic()
    }

    fun onShowMenuClick() {
        router.startListInteractionsScreen(arguments.materialId, arguments.programId, arguments.analyticData)
    }

    /** An interaction chosen in a popup: [type] "video" plays its video, another type asks its question, null skips it. */
    fun onStartInteraction(interactionId: Int, type: String?) {
        when (type) {
            null -> Unit
            "video" -> router.startMaterialInteractionVideo(arguments.materialId, interactionId, arguments.analyticData)
            else -> router.startMaterialInteractionMcq(arguments.materialId, interactionId, false)
        }
    }

    private fun saveStatistic() {
        val material = material ?: return
        if (isSaved && !isEnded) return
        isSaved = true
        interactor.addVideoStatistic(material, startTime, System.currentTimeMillis() / 1000L - startTime, isEnded)
    }

    override fun destroy() {
        if (!isEnded) saveStatistic()
        super.destroy()
    }
}
