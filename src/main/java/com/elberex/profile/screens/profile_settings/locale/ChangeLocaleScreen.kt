/*
 * Shows locales as a single-choice list. The view model's locale flow fills a list that is shared
 * with LocaleAdapter, and its loading flow toggles the progress overlay. A tap passes the chosen
 * locale back to the view model. Subclasses supply the view model, and request() is called only
 * after both collectors are launched.
 */
package com.elberex.profile.screens.profile_settings.locale

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.view.ElberexToolbar
import com.elberex.profile.R
import kotlinx.coroutines.launch

abstract class ChangeLocaleScreen : ElberexScreen() {
    abstract val viewModel: ChangeLocaleViewModel

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup
    ): View = layoutInflater.inflate(R.layout.screen_profile_settings_locale, container, false)

    override fun onCreate() {
        super.onCreate()

        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        val list = root.findViewById<RecyclerView>(R.id.list)

        toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }

        // The adapter keeps a reference to this same list, so the collector below changes it in
        // place and must call notifyDataSetChanged for the new rows to appear.
        val listAdapter: MutableList<LocaleItem> = mutableListOf()
        val adapter = LocaleAdapter(listAdapter) { item, _ ->
            view.fadeInProgress()
            viewModel.onSelectLocale(item.locale)
            view.fadeOutProgress()
        }

        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter

        // localesFlow is a StateFlow, so this collector first receives the current value, which is
        // an empty list until request() emits.
        lifeCycleScope.launch {
            viewModel.localesFlow.collect { locales ->
                listAdapter.clear()
                listAdapter.addAll(locales.map { LocaleItem(it) })
                adapter.notifyDataSetChanged()
            }
        }
        lifeCycleScope.launch {
            viewModel.loading.collect { isLoading ->
                if (isLoading) view.fadeInProgress() else view.fadeOutProgress()
            }
        }
        viewModel.request()
    }
}
