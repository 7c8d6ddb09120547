/*
 * Provides the shared base for the data source of a hierarchical selection screen. Subclasses load
 * the parent chain and pages of child items, while the protected helpers build the ComponentData
 * rows that the presenter later inspects for id, title, group and selectable markers. The network
 * state is checked through isOnline.
 */
package com.elberex.core.screens.select_screen

import com.elberex.core.app.BaseApp
import com.elberex.core.data.CategoryTitleComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.IsHeaderComponent
import com.elberex.core.data.IsLastComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.api.Meta
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.screens.types.base.interactor.Interactor

abstract class SelectComponentInteractor() : Interactor() {

    /**
     * Lazy, so the provider is looked up only on the first isOnline call, not when the interactor
     * is created.
     */
    private val networkStateProvider: NetworkStateProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java)
    }

    fun isOnline() = networkStateProvider.isConnected

    abstract suspend fun getParents(id: Int): List<ComponentData>

    abstract suspend fun getItems(
        id: Int,
        parentId: Int,
        page: Int,
        query: String
    ): Pair<List<ComponentData>, Meta>

    protected fun mapParent(id: Int, title: String) = ComponentData {
        +IdComponent(id)
        +TitleComponent(title)
    }

    /**
     * A header is a child row with hasChild set to true and no description, which makes it carry
     * IsGroupComponent. It is additionally marked as a header.
     */
    protected fun mapHeader(
        id: Int,
        title: String,
        canSelect: Boolean,
        isRoot: Boolean
    ) = mapChild(id, title, null, canSelect, true).apply {
        +IsHeaderComponent
        // Only non-root headers get the "... / " prefix, which signals that more levels exist
        // above them.
        if (!isRoot) {
            +CategoryTitleComponent("... / ")
        }
    }

    protected fun mapChild(
        id: Int,
        title: String,
        description: String?,
        canSelect: Boolean,
        hasChild: Boolean
    ) = ComponentData {
        +IdComponent(id)
        +TitleComponent(title)
        // A null description adds no component at all.
        description?.let { +DescriptionComponent(it) }
        // IsLastComponent marks the row as choosable. The presenter enables submit only for rows
        // that carry it.
        if (canSelect) {
            +IsLastComponent
        }
        if (hasChild) {
            +IsGroupComponent
        }
    }
}
