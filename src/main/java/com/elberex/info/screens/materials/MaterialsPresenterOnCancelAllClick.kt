/*
 * Handles the cancel-all action by walking every item of every material group. For items not
 * currently downloading or awaiting an update, it removes their download through the presenter's
 * interactor. Items marked with IsPreviousStatusNeedUpdate are also set back to "need_update" in
 * their status component, in the presenter's shown state and in the interactor's stored status.
 */
package com.elberex.info.screens.materials

import com.elberex.core.data.DownloadStatusStringComponent
import com.elberex.core.data.DownloadableComponent
import com.elberex.core.data.IsPreviousStatusNeedUpdate

/**
 * При нажатии на "Отменить загрузки" в меню удаляет все загрузки и обновляет их статусы
 */
private class MaterialsPresenterOnCancelAllClick(
    /**
     * Ссылка на использующий Presenter
     */
    private val presenter: MaterialsPresenter,

    /**
     * Индентификатор материала
     */
    private var idMaterial: Int,

    /**
     * Тип материала
     */
    private var typeMaterial: String
) {
    fun run() {
        // All groups of presenter.materials are merged into one list, so the group keys play no
        // part.
        val allItems = presenter.materials.values.flatten()

        for (data in allItems) {
            val downloadable = (data.data[DownloadableComponent::class.java] as? DownloadableComponent)?.getDownloadable()
            if (downloadable != null) {
                val status = presenter.interactor.getStatus(downloadable)
                // Items whose status is "download" or "need_update" are left untouched. Items
                // without a downloadable skip this check.
                if (
                    status == "download" ||
                    status == "need_update"
                ) {
                    continue
                }
            }

            // Even with no downloadable, a marked item still gets its status set to "need_update"
            // below.
            if (data.data[IsPreviousStatusNeedUpdate::class.java] is IsPreviousStatusNeedUpdate) {
                (data.data[DownloadableComponent::class.java] as? DownloadableComponent)?.getDownloadable()?.let {
                    presenter.getIdAndType(data, { id, type ->
                        idMaterial = id
                        // The id and type of the current item are stored in the fields.
                        typeMaterial = type

                        presenter.interactor.removeDownloading(id, type, it)
                    })
                }

                // сразу выставляем статус "need_update"
                (data.data[DownloadStatusStringComponent::class.java] as? DownloadStatusStringComponent)?.setStatus("need_update")

                // This refreshes the item's shown state after its status component has changed.
                presenter.updateDownloadableState(data)

                // обновим статус материала
                presenter.getIdAndType(data, { id, type ->
                    presenter.interactor.updateStatus(id, type, "need_update")
                })
            } else {
                (data.data[DownloadableComponent::class.java] as? DownloadableComponent)?.getDownloadable()?.let {
                    // Unmarked items only have their download removed.
                    presenter.getIdAndType(data, { id, type ->
                        presenter.interactor.removeDownloading(id, type, it)
                    })
                }
            }
        }
    }
}
