/*
 * Turns one EntitiesWithPassingDateDto into a ComponentData of display components for an entry in
 * a deadline widget. The providers are fetched from the application assembly once, when the mapper
 * is built, and reused by every map call. Inside the builder, flags become marker components. The
 * new flag and the progress status are collected into a single status list, which is added near
 * the end. A positive deadline produces two deadline components.
 */
package com.elberex.core.screens.profile

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageWideErrorResourceComponent
import com.elberex.core.data.InfoComponent
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.IsNecessarilyComponent
import com.elberex.core.data.IsTrajectoryComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.providers.AdditionalIconProvider
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.providers.ErrorDescProvider
import com.elberex.core.providers.ListLPColorSelector
import com.elberex.core.services.repository.Mapper
import com.elberex.core.toBoolean
import com.elberex.core.view.results_widget.EntitiesWithPassingDateDto

/**
 * Holds only the providers and one color selector, all created at construction, which reads
 * BaseApp.application.
 */
class DeadlineWidgetDtoToComponentDataMapper : Mapper<EntitiesWithPassingDateDto, ComponentData> {
    private val errorDescProvider = BaseApp.application.assembly.getInstance(ErrorDescProvider::class.java)
    private val materialIconProvider = BaseApp.application.assembly.getInstance(AdditionalIconProvider::class.java)
    private val deadlineProvider = BaseApp.application.assembly.getInstance(DeadlineProvider::class.java)
    private val statusColorSelector = ListLPColorSelector()

    override fun map(from: EntitiesWithPassingDateDto): ComponentData =
        ComponentData {
            // The id, name, module id and entity type go through ifNotEmpty. The wide image and
            // the InfoComponent for the module name are added unconditionally.
            from.entityId.ifNotEmpty { IdComponent(it) }
            +ImageWideErrorResourceComponent(
                from.imageWide,
                errorDescProvider.programStubResource
            )

            from.name.ifNotEmpty { DescriptionComponent(it) }

            // Only the exact entity type "learning_track" marks the entry as a trajectory.
            if (from.entityType == "learning_track") +IsTrajectoryComponent
            if (from.isRequired.toBoolean()) +IsNecessarilyComponent

            // NEW is added first, so isNew true with progressStatus "completed" gives the list
            // [NEW, SUCCESS].
            val statusList = mutableListOf<StatusMaterial>().apply {
                if (from.isNew.toBoolean()) add(StatusMaterial.NEW)
            }

            if (from.isChecked.toBoolean()) +IsCheckedComponent

            if (from.progressStatus != null) {
                // Both "in_progress" and "progress" map to IN_PROGRESS. Any other string adds
                // nothing to the list.
                when (from.progressStatus) {
                    "in_progress", "progress" -> statusList.add(StatusMaterial.IN_PROGRESS)
                    "completed" -> statusList.add(StatusMaterial.SUCCESS)
                    "checking" -> statusList.add(StatusMaterial.ON_CHECKING)
                    "appointed" -> statusList.add(StatusMaterial.ASSIGNED)
                    "fail" -> statusList.add(StatusMaterial.FAILURE)
                }
            }

            // A null deadline counts as 0, so both deadline components appear only for a positive
            // value. A null notice time or end time is passed as 0.
            if ((from.deadlineForPassingAt ?: 0) > 0) {
                +deadlineProvider.getComponent(
                    from.deadlineForPassingAt ?: 0,
                    from.deadlineForPassingNoticeForTime ?: 0,
                    from.endTime ?: 0,
                    type = "badge"
                )

                +deadlineProvider.getComponent(
                    from.deadlineForPassingAt ?: 0,
                    from.deadlineForPassingNoticeForTime ?: 0,
                    from.endTime ?: 0,
                    colorSelector = statusColorSelector
                )
            }

            +InfoComponent(from.moduleName.orEmpty())
            from.moduleId.ifNotEmpty {
                ModuleComponent(
                    it,
                    modulePlural = from.moduleName.orEmpty()
                )
            }

            // An entry that is neither new nor in a known progress state gets no StatusComponent.
            if (statusList.isNotEmpty()) {
                +StatusComponent(statusList)
            }

            from.entityType.ifNotEmpty { TypeStringComponent(it) }
        }
}
