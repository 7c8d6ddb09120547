/*
 * Loads a material's interactions once the screen is shown and hands them to the view. It also
 * turns item clicks into navigation. Locked items only bring up a dialog. Question-type items open
 * the MCQ screen, and video items open the video screen, both keyed by the item's IdComponent id.
 * Every coroutine runs on the main dispatcher under one Job, which destroy cancels.
 */
package com.elberex.learningprograms.screens.interactions

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.types.base.presenter.Presenter

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ListInteractionsPresenter: Presenter<LearningProgramsRouter, ListInteractionsAndroidView, ListInteractionsInteractor, ListInteractionsScreenArguments>(),
        CoroutineScope {
    /**
     * One Job for the presenter's life: launched coroutines share it as their parent, and destroy
     * cancels them.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + Job()

    override fun showed() {
        super.showed()
        // Runs on Dispatchers.Main, so setData is called on the main thread once getInteractions
        // returns.
        launch {
            val data = interactor.getInteractions(arguments.materialId, arguments.programId)
            view.setData(data)
        }
    }

    fun onComponentClick(item: ComponentData) {
        if (item.contains(IsLockComponent)) {
            view.showInteractionIsLockedDialog()
            return
        }
        // An item with no TypeStringComponent or no IdComponent is ignored without any message.
        val typeString = item.data[TypeStringComponent::class.java] as? TypeStringComponent ?: return
        // A type other than the five listed below matches no branch of the when, so the click does
        // nothing.
        val id = (item.data[IdComponent::class.java] as? IdComponent)?.id ?: return

        // All question-like interactions share the MCQ screen; video has its own.
        when (typeString.type) {
            "select_image", "dnd", "select_sequence", "mcq" -> {
                router.startMaterialInteractionMcq(
                    arguments.materialId,
                    id,
                    true
                )
            }

            "video" -> {
                // Only the video route receives the analytics data from the screen arguments.
                router.startMaterialInteractionVideo(
                    arguments.materialId,
                    id,
                    arguments.analyticData
                )
            }
        }
    }

    /**
     * Calling cancel after super.destroy stops a load that is still running, so setData is never
     * called on a view that has been torn down.
     */
    override fun destroy() {
        super.destroy()
        cancel()
    }

}
