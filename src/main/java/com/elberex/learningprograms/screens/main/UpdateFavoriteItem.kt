package com.elberex.learningprograms.screens.main

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent

/** Stores the favorite mark of a program row (by its IdComponent); a row without an id is skipped. */
internal suspend fun updateFavoriteItem(item: ComponentData, presenter: LearningProgramsPresenter, isFavorite: Boolean) {
    val id = (item.data[IdComponent::class.java] as? IdComponent)?.id ?: return
    presenter.interactor.setIsFavorite(id, isFavorite)
}
