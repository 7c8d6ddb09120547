/*
 * Handles the delete-downloads action. Every item of every group in presenter.materials that has a
 * downloadable gets removeDownloading called with its id and type, whatever its current status.
 */
package com.elberex.info.screens.materials

import com.elberex.core.data.ComponentData
import com.elberex.core.data.DownloadableComponent

/**
 * При нажатии на "Удалить загрузки" в меню удаляет все загрузки файлов
 */
private class MaterialsPresenterOnDeleteDownloadsClick(
    /**
     * Ссылка на использующий Presenter
     */
    private val presenter: MaterialsPresenter
) {
    fun run() {
        val allItems = mutableListOf<ComponentData>()

        for(items in presenter.materials.entries) {
            allItems.addAll(items.value)
        }

        for(data in allItems) {
            (data.data[DownloadableComponent::class.java] as? DownloadableComponent)?.getDownloadable()?.let {
                presenter.getIdAndType(data, { id, type ->
                    presenter.interactor.removeDownloading(id, type, it)
                })
            }
        }
    }
}
