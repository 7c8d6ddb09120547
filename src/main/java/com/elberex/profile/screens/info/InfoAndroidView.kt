/*
 * Shows the profile info widgets in a vertical list. The adapter is built in bindView, so setItems
 * works only after bindView has run. Messages and group paths appear as long notifications on the
 * root view, and an intent that no app can handle shows the not-set message.
 */
package com.elberex.profile.screens.info

import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.services.Notifier
import com.elberex.core.view.results_widget.Widget
import com.elberex.profile.R_2
import com.elberex.profile.screens.info.adapter.InfoAdapter
import com.elberex.screens.android.screen.base.AndroidView
import javax.inject.Inject

/** The info page: a section per kind of personal data; forms and groups show a few rows first. */
class InfoAndroidView @Inject constructor(
    private val profileKeys: InfoProfileKeys
) : AndroidView<InfoPresenter>() {

    /**
     * Set in bindView; setItems fails with an error if it is called before.
     */
    private lateinit var adapter: InfoAdapter

    override fun getLayoutId(): Int = R_2.layout.screen_profile_info

    override fun getTitle(): String = context.getString(R_2.string.profile_info_title)

    override fun bindView(view: View) {
        // MIN_COUNT is the number of rows the adapter is given for forms and groups before they
        // are expanded.
        adapter = InfoAdapter(presenter, profileKeys, MIN_COUNT)
        view.findViewById<RecyclerView>(R_2.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            // The qualified name is needed because inside apply a bare adapter would refer to the
            // RecyclerView's own property.
            adapter = this@InfoAndroidView.adapter
        }
    }

    fun setItems(widgets: List<Widget>) {
        // Hands the widgets to the adapter, which redraws the list.
        adapter.items = widgets
    }

    fun showNotSet() {
        Notifier.notify(root, R_2.string.profile_info_not_set_text, Notifier.Length.LONG)
    }

    fun showGroupPath(path: String) {
        Notifier.notify(root, path, Notifier.Length.LONG)
    }

    fun open(intent: Intent) {
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showNotSet()
        }
    }

    private companion object {
        /**
         * The first count of rows shown for each form or group.
         */
        const val MIN_COUNT = 3
    }
}
