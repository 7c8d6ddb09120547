/*
 * Plays the interaction's video from the material's stored files once the view is created, or
 * shows an alert when no file is stored. Reaching the end records the interaction as passed with
 * zero points and the seconds elapsed since the presenter was created. It then shows the end
 * dialog, whose continue button goes back.
 */
package com.elberex.learningprograms.screens.interactions.video

import com.elberex.core.screens.videoplayer.exoPlayer.ExoPlayerVideoPresenter
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.screens.interactions.ProgramMaterialInteractionArguments
import com.elberex.learningprograms.screens.interactions.ProgramMaterialInteractionInteractor
import javax.inject.Inject

/**
 * A video interaction inside a video material: watched to its end it is passed (its result kept)
 * and the end dialog leads back to the material.
 */
class ProgramMaterialInteractionVideoPresenter @Inject constructor() :
    ExoPlayerVideoPresenter<ProgramMaterialInteractionVideoPresenter, LearningProgramsRouter, ProgramMaterialInteractionVideoAndroidView, ProgramMaterialInteractionInteractor, ProgramMaterialInteractionArguments>() {

    private val startTime = System.currentTimeMillis() / 1000L

    override fun viewCreated() {
        super.viewCreated()
        val material = interactor.getMaterial(arguments.materialId)
        material?.name?.let { view.setToolbarTitle(it) }
        val path = interactor.getInteractionVideo(arguments.materialId, arguments.interactionId)
        // A null path means the material has no non-empty url stored under this interaction's id.
        // The player is not started, and nothing is saved.
        if (path == null) view.showUnableToPlayAlert() else startVideo(path)
    }

    override fun onVideoEnd() {
        super.onVideoEnd()
        // The video counts as passed with 0 points; saveResult keeps the points of an earlier
        // passed record and adds this duration to its stored one.
        interactor.saveResult(
            arguments.materialId, arguments.interactionId, "video", true, 0,
            System.currentTimeMillis() / 1000L - startTime
        )
        view.showVideoEndDialog()
    }

    fun onDialogContinueClick() {
        router.back()
    }
}
