/*
 * Binds the phone-entry row: a phone field, an enter button and a help link. refreshState fills
 * the hint, the button text and the help link's visibility from the bound ComponentData. User
 * actions go to the listener tagged with PhoneLoginPresenter's argument constants. A login click
 * carries a fresh ComponentData that holds only the typed text.
 */
package com.elberex.authorization.screens.login.login_sms.phone_screen

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.elberex.authorization.R_2
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.core.data.ButtonComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IsHelpComponent
import com.elberex.core.data.UserInputComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.gone
import com.elberex.core.visible
import com.elberex.core.view.ElberexButtonView

class PhoneLoginViewHolder(itemView: View, val listener: OnComponentClickListener) : ComponentHolder(itemView) {

    private val phone = itemView.findViewById<ElberexEditText>(R_2.id.login)
    private val enter = itemView.findViewById<ElberexButtonView>(R_2.id.enter)
    private val loginHelp = itemView.findViewById<TextView>(R_2.id.login_help)

    /**
     * Enables the enter button only while the field has at least one character, so clearing the
     * field disables the button.
     */
    private val enterButtonTextWatcher = object: TextWatcher {
        override fun afterTextChanged(s: Editable) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            enter.isEnabled = phone.getText().toString().isNotEmpty()
        }
    }

    init {
        // The login click sends a new ComponentData built from the current text instead of the
        // bound data, which is why the presenter reads the phone from UserInputComponent.
        enter.setOnClickListener { listener.onComponentClick(ComponentData { +UserInputComponent(phone.getText().toString()) }, PhoneLoginPresenter.ARG_LOGIN_CLICK) }
        phone.addTextChangedListener(enterButtonTextWatcher)
        // The help click passes the bound data from getActualData() instead.
        loginHelp.setOnClickListener { listener.onComponentClick(getActualData(), PhoneLoginPresenter.ARG_HELP_CLICK) }
    }

    override fun refreshState(actualData: ComponentData) {
        // If the component is missing or has another type, the hint is set to null, and the button
        // text below behaves the same way.
        phone.hint = (actualData.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description
        enter.text = (actualData.data[ButtonComponent::class.java] as? ButtonComponent)?.text
        // The help link is visible only when the data contains IsHelpComponent; otherwise it is
        // gone and takes no space.
        if (actualData.contains(IsHelpComponent)) loginHelp.visible() else loginHelp.gone()
    }

}
