/*
 * Binds one test to a material component view. It derives status badges from the test's flags,
 * packs them with the name into a MaterialDataDs of type TESTS, and picks a placeholder icon. A
 * click on the row reports "test" with the bound test's id.
 */
package com.elberex.profile.screens.dashboard.adapter.tests

import android.view.View
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.data.MaterialDataDs
import com.elberex.core.data.MaterialDataTypeDs
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.view.MaterialComponentView
import com.elberex.core.view.results_widget.Test
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

internal class TestsItemHolder(view: View, clickListener: DashboardAdapter.WidgetClickListener) : CommonWidgetHolder<Test>(view) {

    private val contentIconProvider: ContentIconProvider = BaseApp.application.assembly.getInstance(ContentIconProvider::class.java)
    /**
     * Looked up on first use and then kept for the holder's lifetime.
     */
    private val materialView: MaterialComponentView by lazy {
        itemView.findViewById(R_2.id.material_view)
    }

    init {
        itemView.setOnClickListener {
            // A click before the first bind reports nothing, because actualData is still null.
            actualData?.let {
                clickListener.onWidgetClick(
                    "test", it.id, null
                )
            }
        }
    }

    override fun onBind(actualData: Test) {
        super.onBind(actualData)
        val statuses = mutableListOf<StatusMaterial>()
        // NEW and CHECKED never appear together, and NEW takes precedence when both flags are 1.
        if (actualData.isNew() == 1) {
            statuses.add(StatusMaterial.NEW)
        } else if (actualData.isChecked() == 1) {
            statuses.add(StatusMaterial.CHECKED)
        }
        // While the test is being checked, ON_CHECKING replaces SUCCESS. For example, completed=1
        // with isChecking=1 yields ON_CHECKING but no SUCCESS.
        if (actualData.completed == 1 && actualData.isChecking() == 0) {
            statuses.add(StatusMaterial.SUCCESS)
        }
        if (actualData.isChecking() == 1) {
            statuses.add(StatusMaterial.ON_CHECKING)
        }
        val material = MaterialDataDs(
            actualData.name,
            "",
            "",
            statuses,
            0,
            0,
            MaterialDataTypeDs.TESTS
        )
        // A test under checking gets a fixed checking stub. Any other test gets the secondary icon
        // for the "tests" content type.
        if (actualData.isChecking() == 1) {
            materialView.setPlaceholder(R_2.drawable.ic_stub_checking_material_component)
        } else {
            materialView.setPlaceholder(contentIconProvider.getIconSecondary("tests"))
        }
        materialView.setImage(null, true)
        materialView.setMaterial(material)
    }
}
