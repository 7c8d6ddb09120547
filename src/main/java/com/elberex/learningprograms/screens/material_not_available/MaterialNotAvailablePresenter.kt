package com.elberex.learningprograms.screens.material_not_available

import com.elberex.auth_api.usecase.HasUpdateUseCase
import com.elberex.core.app.BaseApp
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * Tells which case the sheet shows: whether a newer app version (that can show the material) is
 * available, for a tapped material or for a program being downloaded.
 */
class MaterialNotAvailablePresenter @Inject constructor() :
    Presenter<LearningProgramsRouter, MaterialNotAvailableView, Interactor, MaterialNotAvailableArguments>(),
    CoroutineScope {

    override val coroutineContext = Dispatchers.Main + SupervisorJob()

    override fun viewCreated() {
        super.viewCreated()
        // The sheet keeps its content hidden until the case is known.
        view.fadeInProgress()
        launch {
            // A failed check counts as "no update".
            val hasUpdate = runCatching {
                BaseApp.getApplication().assembly.getInstance(HasUpdateUseCase::class.java).execute(Unit)
            }.getOrDefault(false)
            when {
                arguments.fromMaterial && hasUpdate -> view.initUpdateAvailableFields()
                arguments.fromMaterial -> view.initUpdateNotAvailableFields()
                hasUpdate -> view.initUpdateAvailableOnDownloadMaterialsFields()
                else -> view.initUpdateNotAvailableOnDownloadMaterialsFields()
            }
            view.fadeOutProgress()
        }
    }

    fun onUpdateClick() {
        router.back()
        router.startUpdateScreen()
    }

    /** The user downloads what this version can show. */
    fun onDownloadClick() {
        arguments.listener.onResult(Unit)
        router.back()
    }

    override fun destroy() {
        super.destroy()
        cancel()
    }
}
