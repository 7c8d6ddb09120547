/*
 * Hosts a WrapperScreen: it picks the layout, constructs each child screen's view into
 * mainContainer, connects an optional custom toolbar to presenter.back(), and then attaches the
 * main screen's view. When told the content is empty, onEmpty replaces everything in the container
 * with the wrapper's empty screen. Phones are locked to portrait and tablets are not.
 */
package com.elberex.core.screens.wrapper_screen

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.elberex.core.R_2
import com.elberex.core.di.annotations.IsTablet
import com.elberex.screens.Screen
import com.elberex.screens.android.screen.base.AndroidView
import javax.inject.Inject

class WrapperAndroidView @Inject constructor(
    @IsTablet private val isTablet: Boolean
) : AndroidView<WrapperPresenter>(), EmptyWrapperListener {

    /**
     * A layoutId of -1 falls back to screen_container. Any other id is used as given and must
     * contain main_container.
     */
    override fun getLayoutId(): Int = (screen as WrapperScreen).layoutId.takeIf { it != -1 } ?: R_2.layout.screen_container

    override fun isForcePortrait(): Boolean = !isTablet

    override fun bindView(view: View) {
        val wrapperScreen = screen as WrapperScreen
        // Children are built before the main screen is attached. createView skips any screen that
        // is already constructed, so binding again does not initialise a screen twice.
        wrapperScreen.childScreens.forEach { createView(it) }

        if (wrapperScreen.isCustomToolbar) {
            // This runs only when isCustomToolbar is set, and the layout must then contain a
            // toolbar id.
            view.findViewById<Toolbar>(R_2.id.toolbar).setNavigationOnClickListener {
                presenter.back()
            }
        }

        wrapperScreen.mainScreen.view.addToContainer(mainContainer)
    }

    override fun setTitleView(title: String) {
        val wrapperScreen = screen as WrapperScreen
        if (wrapperScreen.isCustomToolbar) {
            // The title goes to the custom toolbar and also through super.setTitle.
            root.findViewById<Toolbar>(R_2.id.toolbar).title = title
        }
        super.setTitle(title)
    }

    /**
     * This is resolved from root on first access, so it must not be read before the root view
     * exists.
     */
    private val mainContainer: FrameLayout by lazy {
        root.findViewById<FrameLayout>(R_2.id.main_container)
    }

    private fun createView(screen: Screen<*, *, *, *, *>) {
        // created() is called only on the run that constructs the view.
        if (!screen.view.isConstructed) {
            screen.view.initAndroidView(mainContainer, progress, activity)
            screen.created()
        }
    }

    override fun onEmpty() {
        // The main screen's view and any child views are removed before the empty screen is shown.
        mainContainer.removeAllViews()
        (screen as? WrapperScreen)?.emptyScreen?.also { emptyScreen ->
            if (!emptyScreen.isConstructed) {
                emptyScreen.also {
                    createView(it)
                }
            }
            // The empty screen is attached whether it was just built or already existed.
            emptyScreen.view.addToContainer(mainContainer)
        }
    }
}
