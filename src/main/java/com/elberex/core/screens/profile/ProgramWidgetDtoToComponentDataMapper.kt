/*
 * Turns one learning-program item into a ComponentData of display components for a profile widget.
 * The components are added in a fixed order: id and wide image, title, optional markers, deadline,
 * progress and points, then module, statuses and the source item itself. A status list is built up
 * along the way and added as one StatusComponent near the end. The providers are resolved from the
 * application assembly when the mapper is constructed.
 */
package com.elberex.core.screens.profile

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.HasMaterialsComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageWideErrorResourceComponent
import com.elberex.core.data.InfoComponent
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.IsNecessarilyComponent
import com.elberex.core.data.IsTrajectoryComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.providers.AdditionalIconProvider
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.providers.ErrorDescProvider
import com.elberex.core.providers.ListLPColorSelector
import com.elberex.core.providers.StringProvider
import com.elberex.core.services.repository.Mapper
import com.elberex.core.view.results_widget.LearningProgramItem

class ProgramWidgetDtoToComponentDataMapper : Mapper<LearningProgramItem, ComponentData> {

    private val stringProvider: StringProvider =
        BaseApp.getApplication().assembly.getInstance(StringProvider::class.java)
    private val errorDescProvider: ErrorDescProvider =
        BaseApp.getApplication().assembly.getInstance(ErrorDescProvider::class.java)
    private val materialIconProvider: AdditionalIconProvider =
        BaseApp.getApplication().assembly.getInstance(AdditionalIconProvider::class.java)
    private val deadlineProvider: DeadlineProvider =
        BaseApp.getApplication().assembly.getInstance(DeadlineProvider::class.java)

    /**
     * A single selector instance is reused for the coloured deadline component on every map call.
     */
    private val statusColorSelector = ListLPColorSelector()

    override fun map(from: LearningProgramItem): ComponentData {
        return ComponentData {
            +IdComponent(from.id)
            +ImageWideErrorResourceComponent(
                from.imageWide,
                errorDescProvider.programStubResource,
                false
            )

            // A null name gives an empty title, so a DescriptionComponent is always present.
            val title = from.name ?: ""
            +DescriptionComponent(title)
            // Both entity types receive the same trajectory marker, and any other value receives
            // none.
            if (from.entityType == "learning_track" || from.entityType == "trajectory") {
                +IsTrajectoryComponent
            }

            if (from.isRequired) {
                +IsNecessarilyComponent
            }
            // The list always starts with exactly one of NEW or ASSIGNED. CHECKED and one status
            // from the status string may follow it, so a list can hold up to three entries.
            val statuses = ArrayList<StatusMaterial>()
            if (from.isNew) {
                statuses.add(StatusMaterial.NEW)
            } else {
                statuses.add(StatusMaterial.ASSIGNED)
            }

            if (from.isChecked) {
                +IsCheckedComponent
                statuses.add(StatusMaterial.CHECKED)
            }
            if (from.isOfflineAvailable) {
                +HasMaterialsComponent
            }

            // Unmatched status strings add nothing. An item that is not new with status
            // "appointed" ends up with ASSIGNED twice.
            when (from.status) {
                "appointed" -> {
                    statuses.add(StatusMaterial.ASSIGNED)
                }
                "completed" -> {
                    statuses.add(StatusMaterial.SUCCESS)
                }
                "in_progress" -> {
                    statuses.add(StatusMaterial.IN_PROGRESS)
                }
                "fail" -> {
                    statuses.add(StatusMaterial.FAILURE)
                }
                "checking" -> {
                    statuses.add(StatusMaterial.ON_CHECKING)
                }
            }

            // Elvis binds tighter than the comparison, so this is (deadline ?: 0) > 0. A null or
            // non-positive deadline therefore skips both deadline components.
            if (from.deadlineForPassingAt ?: 0 > 0) {
                +deadlineProvider.getComponent(
                    from.deadlineForPassingAt ?: 0,
                    from.deadlineForPassingNoticeForTime ?: 0,
                    from.endTime ?: 0,
                    type = "badge"
                )

                +deadlineProvider.getComponent(
                    from.deadlineForPassingAt ?: 0,
                    from.deadlineForPassingNoticeForTime ?: 0,
                    from.endTime ?: 0L,
                    colorSelector = statusColorSelector
                )
            }
            // A failed item still shows a bar at 0 percent. For example, percent 0 with status
            // "fail" adds ProgressComponent(0, 100). Percent is measured against a maximum of 100.
            if (from.percent > 0 || statuses.contains(StatusMaterial.FAILURE)) {
                +ProgressComponent(from.percent, 100.0f)
            }

            // The points line appears only when a maximum is set. For example, points 5 with
            // maxPoints 10 is formatted by the string provider.
            if (from.maxPoints > 0) {

                +InfoComponent(
                    stringProvider.getPointsFromPointsText(
                        from.points, from.maxPoints
                    ),
                    materialIconProvider.ratingIcon
                )
            }
            +ModuleComponent(
                id = from.moduleId, name = from.moduleName ?: ""
            )
            +StatusComponent(statuses)
            +ItemComponent(from)
        }
    }
}
