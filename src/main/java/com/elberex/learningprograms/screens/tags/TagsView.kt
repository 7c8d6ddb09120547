/*
 * Shows the tag list as rows and adjusts the screen's chrome by device type. On a tablet the
 * screen is transparent, and both the close button and a tap on the root view go back through the
 * presenter. On a phone, the toolbar's back icon is turned into a close icon each time the menu is
 * prepared and each time the screen is shown. The presenter fills the adapter through showTags or
 * reports a failure through showConnectionError.
 */
package com.elberex.learningprograms.screens.tags

import android.view.Menu
import android.view.View
import androidx.appcompat.app.ActionBar
import com.elberex.core.data.ComponentData
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.screens.ElberexListView
import com.elberex.core.services.Notifier
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.adapters.rows.RowAdapter
import com.elberex.learning_programs.R_2
import com.elberex.screens.android.view.ToolbarController
import javax.inject.Inject

class TagsView @Inject constructor(
    @IsTablet private val isTablet: Boolean,
    private val toolbarController: ToolbarController
) :  ElberexListView<TagsPresenter, RowAdapter<TagsPresenter>>(),
        HorizontalScrollListener.ScrollEventListener {

    override fun createAdapter(): RowAdapter<TagsPresenter> {
        // The view passes itself as the third argument, since it implements
        // HorizontalScrollListener.ScrollEventListener.
        return RowAdapter(
            presenter,
            isTablet,
            this
        )
    }

    override fun setActionBar(actionBar: ActionBar?) {
        super.setActionBar(actionBar)
        // The same action bar is handed to the toolbar controller, which prepareMenu and showed
        // later use to set the close icon.
        toolbarController.setActionBar(actionBar)
    }

    override fun prepareMenu(menu: Menu?) {
        super.prepareMenu(menu)
        if (!isTablet) toolbarController.setBackIconToClose()
    }

    override fun bindView(view: View) {
        super.bindView(view)

        if (isTablet) {
            view.findViewById<View>(R_2.id.close_button).setOnClickListener { presenter.onBackPressed() }
            // On a tablet, the root view itself acts as a dismiss area, in addition to the close
            // button.
            view.setOnClickListener { presenter.onBackPressed() }
        }
    }

    override fun showed() {
        super.showed()
        // Repeated here as well as in prepareMenu, so the close icon is set again whenever the
        // screen is shown.
        if (!isTablet) toolbarController.setBackIconToClose()
    }

    override fun isTransparent(): Boolean = isTablet

    override fun getLayoutId(): Int = R_2.layout.screen_tags

    override fun getTitle(): String = getActivity().getString(R_2.string.common_tags_text)

    fun showTags(tags: List<ComponentData>) {
        // Replaces the adapter's rows with the tag items delivered by the presenter.
        adapter.setData(tags)
    }

    fun showConnectionError() {
        // Shows the connection error text as a long notification anchored to the root view.
        Notifier.notify(root, R_2.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }
}
