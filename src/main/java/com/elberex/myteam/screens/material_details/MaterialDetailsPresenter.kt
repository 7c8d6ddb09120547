/*
 * Loads one material together with the team members in it, when the view is created and again on
 * refresh. The material's details fill the header, and the members, split by status by the
 * interactor, fill the list. Tapping a member's row opens a details screen chosen by the content
 * type in the screen's arguments. Both loading and tapping need arguments and a connection;
 * offline they show the connection error and stop.
 */
package com.elberex.myteam.screens.material_details

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.data.AttemptsComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.PointsComponent
import com.elberex.core.data.PointsFromMaxPointsComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.StatusStringWithTextComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.repository.runCoroutine
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.screens.android.screen.list.ListPresenter

/**
 * A material with the team's employees in it, grouped by their status. Opening an employee's row
 * shows his answers: a test's or a survey's once he finished it, a program's or a track's progress;
 * events have no per-employee details.
 */
class MaterialDetailsPresenter :
    ListPresenter<MyTeamAndroidRouter, MaterialDetailsView, MaterialDetailsInteractor, MaterialDetailsArgument>(),
    OnComponentClickListener {

    /**
     * The first load runs after the base class has set itself up.
     */
    override fun viewCreated() {
        super.viewCreated()
        load()
    }

    override fun onRefresh() {
        load()
    }

    private fun load() {
        // Without arguments there is nothing to ask for, so nothing is loaded.
        val arguments = arguments ?: return
        if (!interactor.isOnline()) {
            // The placeholder is hidden before the error so no loading view is left behind the
            // message.
            view.hidePlaceholder()
            view.showConnectionError()
            return
        }
        // The placeholder shown on start is hidden in onCompleted; a failure shows the connection
        // error.
        runCoroutine<ComponentData> {
            execute { interactor.getMaterialEmployees(arguments.contentType, arguments.id, arguments.parentId) }
            onStart { view.showPlaceholder() }
            onSuccess { data ->
                showHeader(data)
                // The members are the items of the response's ListComponent; without one an empty
                // list is split.
                val users = (data.data[ListComponent::class.java] as? ListComponent)?.items.orEmpty()
                view.setData(interactor.splitByStatus(users, arguments.contentType))
            }
            onError { view.showConnectionError() }
            onCompleted { view.hidePlaceholder() }
        }
    }

    private fun showHeader(data: ComponentData) {
        (data.data[TitleComponent::class.java] as? TitleComponent)?.let { view.setMaterialName(it.title) }
        val image = (data.data[ImageComponent::class.java] as? ImageComponent)?.image
        // The image wins, the placeholder drawable is used only without one, and with neither the
        // header image is left as it is.
        if (image != null) {
            view.setImage(image)
        } else {
            (data.data[ImageErrorComponent::class.java] as? ImageErrorComponent)?.let { view.setImagePlaceholder(it.drawableRes) }
        }
        (data.data[PointsFromMaxPointsComponent::class.java] as? PointsFromMaxPointsComponent)?.let {
            // Each header field is set only when its component is present, so a type without
            // points or attempts leaves those views untouched.
            view.setPassedUsers(it.earnPoints, it.maxPoints)
        }
        (data.data[PointsComponent::class.java] as? PointsComponent)?.let { view.setPoints(it.points) }
        (data.data[AttemptsComponent::class.java] as? AttemptsComponent)?.let { view.setAttempts(it.turnsCount) }
        (data.data[StatusStringWithTextComponent::class.java] as? StatusStringWithTextComponent)?.let {
            view.setDeadline(it.text)
        }
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        val arguments = arguments ?: return
        if (!interactor.isOnline()) {
            view.showConnectionError()
            return
        }
        // A row without an id is ignored.
        val userId = (item.data[IdComponent::class.java] as? IdComponent)?.id ?: return
        val statuses = (item.data[StatusComponent::class.java] as? StatusComponent)?.statusMaterials.orEmpty()
        // A member counts as finished when any of his statuses is SUCCESS or FAILURE; for example,
        // a row whose only status is neither is not finished.
        val isFinished = statuses.any { it == StatusMaterial.SUCCESS || it == StatusMaterial.FAILURE }
        // The content type strings must match exactly; any other type shows the generic no-details
        // message.
        when (arguments.contentType) {
            "tests" -> if (isFinished) {
                router.startTestAnswersScreen(arguments.id, arguments.contentType, userId, arguments.parentId)
            } else {
                view.showNotStartedTestToast()
            }
            "interviews" -> if (isFinished) {
                // Survey answers open with an empty title and a start date of 0; only the member's
                // name comes from the row.
                router.startSurveyAnswersScreen(
                    title = "",
                    name = (item.data[TitleComponent::class.java] as? TitleComponent)?.title.orEmpty(),
                    startDate = 0L,
                    materialId = arguments.id,
                    userId = userId,
                    parentId = arguments.parentId
                )
            } else {
                view.showCannotShowInterviewDetailsToast()
            }
            "events" -> view.showNotShowEventDetailsMessage()
            "learning_programs" -> router.startLearningProgramDetailsScreen(userId, arguments.parentId, arguments.id)
            "trajectory" -> router.navigate(MyTeamAndroidRouter.toTrackDetailsScreen(arguments.id, userId, arguments.parentId))
            else -> view.showNotShowDetailsMessage()
        }
    }
}
