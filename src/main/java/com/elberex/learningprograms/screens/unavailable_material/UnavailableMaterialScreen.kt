/*
 * Shows a screen for material that cannot be opened, with a back arrow and an update button that
 * appears only while the view model reports an update. The view model is created lazily in a
 * private ViewModelStore, and a lifecycle listener clears that store on destroy. onCreate wires
 * the toolbar and button clicks to navigation. It then asks the view model to check for an update
 * and collects the answer in the lifecycle scope.
 */
package com.elberex.learningprograms.screens.unavailable_material

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.experemental.screens.AndroidScreen
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.FeatherDiViewModelFactory
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.gone
import com.elberex.core.screens.BaseRouter
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.visible
import com.elberex.learning_programs.R_2
import com.elberex.learningprograms.screens.details_trajectory.TrajectoryDetailsViewModel
import com.elberex.screens.Screen
import kotlinx.coroutines.launch

class UnavailableMaterialScreen : ElberexScreen() {

    // The view model lives in its own store, which is cleared when the screen is destroyed.
    private val viewModel: TrajectoryDetailsViewModel by lazy {
        // The screen is cast to AndroidScreen because the lifecycle listener that clears the store
        // is registered on that type.
        val screen = this as AndroidScreen
        // The inner lazy is read at once through value, so the store, the model and the listener
        // are created together, once, on the first access of viewModel.
        val model = lazy {
            val store = ViewModelStore()
            val model = ViewModelProvider(store, FeatherDiViewModelFactory())
                .get(TrajectoryDetailsViewModel::class.java)
            screen.addLifecycleListener(object : Screen.LifecycleListener {
                override fun onDestroy() {
                    super.onDestroy()
                    store.clear()
                }
            })
            model
        }.value
        // The model is passed to withViewModel before the outer lazy returns it, so the screen
        // gets it on that same first access.
        withViewModel(model)
        model
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup) =
        layoutInflater.inflate(R_2.layout.screen_unavailable_material, container, false)

    override fun onCreate() {
        super.onCreate()

        val toolbar = root.findViewById<ElberexToolbar>(R_2.id.toolbar)
        val updateBtn = root.findViewById<ElberexButtonView>(R_2.id.update_btn)

        with(toolbar) {
            setNavigationIcon(R_2.drawable.ic_arrow_back)
            setNavigationOnClickListener { navigate(Navigation.Back()) }
        }

        with(updateBtn) {
            setOnClickListener { navigate(BaseRouter.toUpdateScreen()) }
        }

        // The check is requested before collection starts; every emitted true shows the button and
        // every false sets it to gone, and collection stops with lifeCycleScope.
        viewModel.requestHasUpdate()
        lifeCycleScope.launch {
            viewModel.getHasUpdateFlow().collect { updateAva ->
                if (updateAva) updateBtn.visible() else updateBtn.gone()
            }
        }
    }

}
