/*
 * Shows a vertical list of password rules inside one component row. The list's adapter is built
 * once when the holder is created, and each refreshState call hands it the rules carried by the
 * row's PasswordRulesComponent.
 */
package com.elberex.authorization.screens.verification

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.authorization.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.PasswordRulesComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.view.password_rules.PasswordRulesAdapter
import com.elberex.screens.types.base.presenter.Presenter

class PasswordRulesHolder(view: View) : ComponentHolder(view) {

    /**
     * The view is looked up on first access, which happens in init, so the lookup runs during
     * construction.
     */
    private val passwordRules: RecyclerView by lazy {
        view.findViewById(R_2.id.password_rules_list)
    }

    init {
        val presenter = presenter
        val adapter = PasswordRulesAdapter(presenter)
        passwordRules.adapter = adapter
        passwordRules.setHasFixedSize(true)
        passwordRules.layoutManager = LinearLayoutManager(view.context).apply { orientation = RecyclerView.VERTICAL }
    }

    override fun refreshState(actualData: ComponentData) {
        // The component is looked up by its class key. A missing entry or one of another type
        // gives null, and then the list keeps the items it already shows.
        val passwordRulesComponent = actualData.data[PasswordRulesComponent::class.java] as? PasswordRulesComponent
        passwordRulesComponent?.let {
            val items = passwordRulesComponent.rules
            // The cast holds because init always installs a PasswordRulesAdapter. Null rules also
            // leave the list unchanged.
            items?.let { (passwordRules.adapter as PasswordRulesAdapter<*>).setItems(items) }
        }
    }
}
