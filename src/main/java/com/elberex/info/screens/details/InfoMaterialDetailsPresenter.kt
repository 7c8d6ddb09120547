/*
 * viewCreated shows the stored copy, then fetches when online and shows the result again. show
 * keeps the latest material for onOpenClick and starts markViewed only on the first call.
 * Coroutines run on a main scope that destroy cancels.
 */
package com.elberex.info.screens.details

import com.elberex.core.getModuleConfiguration
import com.elberex.core.screens.BaseRouter
import com.elberex.info.InfoAndroidRouter
import com.elberex.info.data.local.InfoMaterial
import com.elberex.info.screens.materials.MaterialsArguments
import com.elberex.info.screens.materials.MaterialsInteractor
import com.elberex.screens.types.base.presenter.Presenter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * A material's details: shown as stored, fetched anew when online; opening it records the view
 * and clears its new mark. Its file opens in the PDF viewer (PDF), full screen (image) or outside
 * the app (anything else), a link with the integration token when the material says so.
 */
class InfoMaterialDetailsPresenter @Inject constructor() :
    Presenter<InfoAndroidRouter, InfoMaterialDetailsAndroidView, MaterialsInteractor, MaterialsArguments>() {

    /**
     * MainScope dispatches on the main thread, so view calls made after a suspension stay on the
     * UI thread.
     */
    private val scope = MainScope()
    private var material: InfoMaterial? = null

    override fun viewCreated() {
        val id = arguments.materialId
        // The stored copy comes first, so an offline open still shows content.
        interactor.getMaterial(id)?.let { show(it) }
        if (!interactor.isOnline()) return
        view.fadeInProgress()
        scope.launch {
            try {
                interactor.fetchMaterial(id)
                interactor.getMaterial(id)?.let { show(it) }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling in destroy ends the coroutine instead of being
                // handled as a fetch failure.
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                // The error appears only when nothing is shown; a stored copy stays on screen
                // without a message.
                if (material == null) view.showConnectionError()
            } finally {
                view.fadeOutProgress()
            }
        }
    }

    private fun show(material: InfoMaterial) {
        // True only on the first call, so the view is recorded once, although show may run twice
        // (stored, then fetched).
        val first = this.material == null
        this.material = material
        view.setMaterial(material)
        if (first) scope.launch { interactor.markViewed(getModuleConfiguration().id, material) }
    }

    fun onOpenClick() {
        val material = material ?: return
        if (material.isLink) {
            router.openLink(material.url)
            return
        }
        val url = material.file?.url ?: return
        // The display name is preferred for the extension. "Report.PDF" gives "pdf" and opens the
        // PDF screen; a name without a dot gives "" and opens outside the app.
        val name = material.file.name ?: material.file.fileName
        when (name.substringAfterLast('.', "").lowercase()) {
            "pdf" -> router.navigate(BaseRouter.toPdfScreen(material.name, url, material.isPdfShareEnabled))
            "png", "jpg", "jpeg", "gif", "webp", "bmp" -> router.startImageScreen(url)
            else -> router.openLink(url)
        }
    }

    override fun destroy() {
        scope.cancel()
        super.destroy()
    }
}
