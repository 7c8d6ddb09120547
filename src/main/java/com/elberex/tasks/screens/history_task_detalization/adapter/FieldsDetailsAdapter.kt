/*
 * Picks one of three holder classes for each detail row from its type components and creates that
 * holder with its layout. getItemViewType decides the view type and onCreateViewHolder maps it
 * back to a holder, so both must agree on the constants in the companion object. Every holder
 * receives the same OnComponentClickListener.
 */
package com.elberex.tasks.screens.history_task_detalization.adapter

import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TypeFieldComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter
import com.elberex.tasks.R

internal class FieldsDetailsAdapter(
    private val componentClickListener: OnComponentClickListener,
    private val isTablet: Boolean
) : ComponentAdapter() {
    companion object {
        const val ANSWER_COLLAPSED_LINES = 6
        const val fieldValue = 0
        const val typeFile = 1
        const val typeImage = 2
        const val typeMultipleChoice = 3
    }

    // Multiple choice is marked by TypeStringComponent, files and images by TypeFieldComponent
    override fun getItemViewType(position: Int): Int {
        // The multiple_choice check runs first, so it wins over any TypeFieldComponent; otherwise
        // "file" and "image" map to their own types, and anything else, including a row with
        // neither component, becomes a plain value field.
        return when {
            (getItem(position).data.get(TypeStringComponent::class.java) as? TypeStringComponent)?.type == "multiple_choice" -> typeMultipleChoice
            else -> {
                when ((getItem(position).data.get(TypeFieldComponent::class.java) as? TypeFieldComponent)?.type) {
                    "file" -> typeFile
                    "image" -> typeImage
                    else -> fieldValue
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        // typeFile and typeImage both fall into the else branch and share FieldFileHolder with one
        // layout; any other type value would also land there.
        return when (type) {
            fieldValue -> {
                FieldInputValueHolder(
                    inflateView(
                        parent,
                        R.layout.item_input_field
                    ), componentClickListener
                )
            }
            typeMultipleChoice -> {
                FieldMultipleChoiceHolder(
                    inflateView(
                        parent = parent,
                        layout = R.layout.item_multiple_field
                    ),
                    componentClickListener
                )
            }
            else -> {
                FieldFileHolder(
                    inflateView(
                        parent = parent,
                        layout = R.layout.item_file_field
                    ),
                    componentClickListener
                )
            }
        }
    }
}
