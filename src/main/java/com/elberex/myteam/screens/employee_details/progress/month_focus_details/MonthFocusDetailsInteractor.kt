/*
 * Turns a month-focus response into a list of display rows. There is one row per response item, in
 * the same order. Each row is a ComponentData built up by adding components. Every row gets a
 * title, a click marker, an error icon and an image. Progress, requirement, rating, new and status
 * markers depend on each item's fields and entity type. Likes and views are added only for
 * "discover" items.
 */
package com.elberex.myteam.screens.employee_details.progress.month_focus_details

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ClickableComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.InRatingComponent
import com.elberex.core.data.IsNecessarilyComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.LikeComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.ViewsComponent
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.view.results_widget.ResponseMonthFocus
import com.elberex.screens.types.base.interactor.Interactor

class MonthFocusDetailsInteractor : Interactor() {

    /**
     * Resolved once from the application's assembly when the interactor is constructed, so the
     * application must already be set up at that point.
     */
    private val iconProvider: ContentIconProvider =
            BaseApp.getApplication().assembly.getInstance(ContentIconProvider::class.java)

    /**
     * Builds a new ArrayList on each call. An empty items list gives an empty result, and no item
     * is ever skipped.
     */
    fun getItems(response: ResponseMonthFocus): List<ComponentData> {
        return arrayListOf<ComponentData>().apply {
            response.items.forEach { item ->
                add(ComponentData().apply {
                    // A null name still produces a row, with an empty title.
                    plusAssign(TitleComponent(item.name ?: ""))
                    plusAssign(ClickableComponent())
                    // A percent of 0 adds no progress component. For example, a percent of 45
                    // becomes ProgressComponent(45, 100f).
                    if (item.percent != 0) plusAssign(ProgressComponent(item.percent, 100f))
                    if (item.isRequired) plusAssign(IsNecessarilyComponent)
                    if (item.isRating) plusAssign(InRatingComponent)
                    // Информационные материалы: непросмотренные помечаются как новые,
                    // просмотренные — статусом "назначено"
                    if (item.entityType == "info") {
                        // Any viewed value other than 0 gives the ASSIGNED status. For "info"
                        // items, isNew and status are never read.
                        if (item.viewed == 0) {
                            plusAssign(IsNewComponent)
                        } else {
                            plusAssign(StatusComponent(StatusMaterial.ASSIGNED))
                        }
                    } else {
                        // For other types, the new marker and the status are independent, so one
                        // row can carry both.
                        if (item.isNew) {
                            plusAssign(IsNewComponent)
                        }
                        // A null status adds no status component. An unrecognized string such as
                        // "archived" still adds one, with NONE.
                        if (item.status != null) {
                            when (item.status) {
                                "appointed" -> plusAssign(StatusComponent(StatusMaterial.ASSIGNED))
                                "completed" -> plusAssign(StatusComponent(StatusMaterial.SUCCESS))
                                "progress" -> plusAssign(StatusComponent(StatusMaterial.IN_PROGRESS))
                                "fail" -> plusAssign(StatusComponent(StatusMaterial.FAILURE))
                                "checking" -> plusAssign(StatusComponent(StatusMaterial.ON_CHECKING))
                                else -> plusAssign(StatusComponent(StatusMaterial.NONE))
                            }
                        }
                    }
                    // Every other entity type, including "info" and "discover", passes an empty
                    // name to the icon provider.
                    val iconName = when(item.entityType) {
                        "test" -> "tests"
                        "interview" -> "interviews"
                        "learning_program" -> "learning_programs"
                        else -> ""
                    }
                    plusAssign(
                            ImageErrorComponent(
                                    iconProvider.getIconSecondary(iconName)
                            )
                    )
                    // The wide image is used only when hasAnySize() is true. Otherwise the row
                    // falls back to image, and then to an empty Image(). For example, a wide image
                    // with no sizes and a null image gives Image().
                    plusAssign(
                            ImageComponent(
                                    item.imageWide?.takeIf { it.hasAnySize() } ?: item.image ?: Image()
                            )
                    )

                    if (item.entityType == "discover") {
                        plusAssign(
                                LikeComponent(
                                        isLiked = item.liked,
                                        likes = item.likes
                                )
                        )

                        plusAssign(
                                ViewsComponent(
                                        isViewed = item.viewed,
                                        views = item.views
                                )
                        )
                    }
                })
            }
        }
    }
}
