/*
 * Reports a view of one discover material and updates the bean in place. view must run first to
 * store the module id and bean. execute then posts the id, records it with the is-new repository,
 * marks the bean changed and no longer new, and bumps its view count once.
 */
package com.elberex.discover.actions

import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.discover.data.beans.DiscoverBean
import com.elberex.discover.services.DiscoverRetrofitService

import javax.inject.Inject

internal class ViewAction @Inject constructor(private val api: DiscoverRetrofitService,
                                              private val isNewService: IsNewEntityRepository) : Action<Unit>() {

    private var moduleId = -1

    private var viewedMaterialId = -1

    private lateinit var tempMaterial: DiscoverBean

    override suspend fun execute() {
        // A value of -1 means view has not been called yet, so nothing is sent.
        if (viewedMaterialId == -1) return

        // The call is skipped only when a view was already sent and the material is no longer new.
        if (tempMaterial.viewWasSent && !tempMaterial.isNew) {
            return
        }

        api.sendViews(listOf(viewedMaterialId))

        isNewService.addIsNew(
            moduleId = moduleId,
            entityId = viewedMaterialId,
            entityType = "discover"
        )
        tempMaterial.changed = true
        tempMaterial.isNew = false

        // isViewed guards the counter so that repeated executions add at most one view.
        if (!tempMaterial.isViewed) {
            tempMaterial.views++
            tempMaterial.isViewed = true
        }
    }

    fun view(moduleId: Int, bean: DiscoverBean) {
        this.moduleId = moduleId
        this.tempMaterial = bean
        viewedMaterialId = bean.id
    }
}
