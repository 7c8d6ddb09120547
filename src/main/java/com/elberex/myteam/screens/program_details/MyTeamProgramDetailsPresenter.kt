/*
 * Shows one employee's progress in one learning program. load fetches the program when the view is
 * created and on refresh, fills the header and one row per material, and keeps the response in
 * program. A tap reads the id, type and status components back from the row, then either opens the
 * employee's answers to a finished test or shows a toast.
 */
package com.elberex.myteam.screens.program_details

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.data.ClickableComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.PointsFromMaxPointsComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.repository.runCoroutine
import com.elberex.core.toImage
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.services.dtos.material_details.ProgramDetailsResponse
import com.elberex.screens.types.base.presenter.Presenter

/**
 * An employee's progress in a learning program: the program's header and its materials with his
 * status in each. A finished test opens his answers to it; other materials have no details here.
 */
class MyTeamProgramDetailsPresenter :
    Presenter<MyTeamAndroidRouter, MyTeamProgramDetailsView, MyTeamProgramDetailsInteractor, MyTeamProgramDetailsArg>(),
    OnComponentClickListener {

    /**
     * The last loaded response. Taps are ignored until the first load succeeds, and its wide image
     * is passed on to the answers screen.
     */
    private var program: ProgramDetailsResponse? = null

    override fun viewCreated() {
        super.viewCreated()
        load()
    }

    fun onRefreshClick() = load()

    fun onAssignRewardClick() {
        router.startFabsScreen(arguments.userId, arguments.parentId)
    }

    private fun load() {
        // Without screen arguments nothing is loaded. When offline, the request is not sent at all
        // and the view shows its not-loaded state at once.
        val arguments = arguments ?: return
        if (!interactor.isOnline()) {
            view.onDataNotLoaded()
            return
        }
        runCoroutine<ProgramDetailsResponse> {
            execute { interactor.getProgram(arguments.userId, arguments.programId, arguments.parentId) }
            onStart { view.showPlaceHolder() }
            onSuccess { program ->
                this@MyTeamProgramDetailsPresenter.program = program
                view.setTitleHeader(program.name.orEmpty())
                view.setProgress("${program.percent ?: 0}%")
                view.setImage(program.imageWide?.toImage())
                // Server status strings map to the row's status: completed or success is SUCCESS,
                // fail or failed is FAILURE, and any other value, null included, is NONE.
                view.setData(program.materials.orEmpty().map { material ->
                    ComponentData {
                        +IdComponent(material.id)
                        +TitleComponent(material.name.orEmpty())
                        +TypeStringComponent(material.type.orEmpty())
                        +StatusComponent(
                            when (material.status) {
                                "completed", "success" -> StatusMaterial.SUCCESS
                                "fail", "failed" -> StatusMaterial.FAILURE
                                else -> StatusMaterial.NONE
                            }
                        )
                        // Points show only when maxPoints is above zero: maxPoints 10 with points
                        // null shows 0 of 10.
                        material.maxPoints?.takeIf { it > 0 }?.let { +PointsFromMaxPointsComponent(material.points ?: 0, it) }
                        +ClickableComponent()
                    }
                })
                view.onDataLoaded()
            }
            onError { view.onDataNotLoaded() }
            onCompleted { view.hidePlaceHolder() }
        }
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        val program = program ?: return
        val materialId = (item.data[IdComponent::class.java] as? IdComponent)?.id ?: return
        val type = (item.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type
        val status = (item.data[StatusComponent::class.java] as? StatusComponent)?.statusMaterials.orEmpty()
        // Only tests open answers. Other types get the unsupported toast, and a test whose status
        // is NONE gets the not-passed toast. A passed or failed test opens the answers screen,
        // with an empty Image if the program has no wide image.
        when {
            type != "tests" -> view.showMaterialUnsupportedToast()
            StatusMaterial.NONE in status -> view.showNotPassedTestToast()
            else -> router.startProgramTestAnswersScreen(
                arguments.userId,
                arguments.parentId,
                arguments.programId,
                program.imageWide?.toImage() ?: com.elberex.commonresources.data.api.Image(),
                materialId
            )
        }
    }
}
