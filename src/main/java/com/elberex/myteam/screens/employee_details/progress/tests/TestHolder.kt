/*
 * Binds one Test into a MaterialComponentView inside a list row. refreshState turns the test's
 * integer flags into StatusMaterial badges, picks a placeholder icon, clears any image load and
 * hands the assembled MaterialDataDs to the view. Clicking the row reports the bound test's id to
 * the presenter.
 */
package com.elberex.myteam.screens.employee_details.progress.tests

import android.view.View
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.R_2 as CoreResources
import com.elberex.core.app.BaseApp
import com.elberex.core.data.MaterialDataDs
import com.elberex.core.data.MaterialDataTypeDs
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.view.MaterialComponentView
import com.elberex.core.view.results_widget.Test
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder

class TestHolder(view: View, presenter: BaseProfileMainPresenter<*, *, *, *, *>) :
        ScreenViewHolder<Test, BaseProfileMainPresenter<*, *, *, *, *>>(view, presenter) {

    private val contentIconProvider = BaseApp.getApplication()
            .assembly.getInstance(ContentIconProvider::class.java)

    /**
     * The view lookup is deferred until the first refreshState touches it.
     */
    private val materialView by lazy {
        itemView.findViewById<MaterialComponentView>(CoreResources.id.material_view)
    }

    init {
        // The listener is set once per holder, so it reads actualData at click time and sends the
        // id of whichever Test was bound last, under the "test" key.
        itemView.setOnClickListener {
            presenter.onWidgetClick(
                "test",
                actualData!!.id,
                null
            )
        }
    }

    override fun refreshState(test: Test) {
        val statuses: MutableList<StatusMaterial> = mutableListOf()

        // Flags are compared with 1 and 0. NEW and CHECKED never appear together, and NEW wins.
        // SUCCESS needs a completed test that is not being checked. ON_CHECKING is independent of
        // the others. For example, isNew=0, isChecked=1, completed=1 and isChecking=1 give
        // [CHECKED, ON_CHECKING].
        if (test.isNew == 1) {
            statuses.add(StatusMaterial.NEW)
        } else if (test.isChecked == 1) {
            statuses.add(StatusMaterial.CHECKED)
        }

        if (test.completed == 1 &&
            test.isChecking == 0) {
            statuses.add(StatusMaterial.SUCCESS)
        }

        if (test.isChecking == 1) {
            statuses.add(StatusMaterial.ON_CHECKING)
        }

        val data = MaterialDataDs(
            test.name, "",
            "",
            statuses,
            0,
            0,
            MaterialDataTypeDs.TESTS
        )

        // A test under checking shows a fixed checking stub; any other test uses the provider's
        // secondary icon for "tests".
        if (test.isChecking == 1) {
            materialView.setPlaceholder(CoreResources.drawable.ic_stub_checking_material_component)
        } else {
            materialView.setPlaceholder(contentIconProvider.getIconSecondary("tests"))
        }
        // cancel load image
        materialView.setImage(null, true)

        materialView.setMaterial(data)
    }
}
