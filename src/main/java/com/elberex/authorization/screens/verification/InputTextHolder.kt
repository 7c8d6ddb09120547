/*
 * Binds one input row of a ComponentData to an EditText and writes the user's typing back into the
 * row's UserInputComponent. refreshState fills the hint, input type and text while binding is set.
 * The TextWatcher ignores changes while binding is set or when actualData is null, so only real
 * typing changes the data and reaches the listener as "update".
 */
package com.elberex.authorization.screens.verification

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.elberex.authorization.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.UserInputComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener

/**
 * An input row: the hint from the DescriptionComponent, the text kept in the UserInputComponent
 * (a "password" row hides it). Each change is reported as "update".
 */
class InputTextHolder(
    view: View,
    clickListener: OnComponentClickListener,
) : ComponentHolder(view) {

    private val input: EditText = view.findViewById(R_2.id.input)
    /**
     * True only inside refreshState. setText there fires afterTextChanged at once, and without
     * this flag the row would report its own bound text as a user change.
     */
    private var binding = false

    init {
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                val data = actualData ?: return
                if (binding) return
                (data.data[UserInputComponent::class.java] as? UserInputComponent)?.input = s?.toString().orEmpty()
                clickListener.onComponentClick(data, "update")
            }
        })
    }

    override fun refreshState(actualData: ComponentData) {
        binding = true
        input.hint = (actualData.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description
        val isPassword = (actualData.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type == "password"
        input.inputType = if (isPassword) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        else InputType.TYPE_CLASS_TEXT
        val text = (actualData.data[UserInputComponent::class.java] as? UserInputComponent)?.input.orEmpty()
        // Text that is already equal is left alone, so rebinding the same text keeps the cursor
        // where it is.
        if (input.text.toString() != text) input.setText(text)
        binding = false
    }
}
