/*
 * Collects title and button rows as ComponentData and shows them as a list in a Material
 * BottomSheetDialog. Rows keep their insertion order, and each carries a TypeIdComponent that
 * CommonDialogAdapter uses to pick its holder. show() creates the dialog, attaches the adapter,
 * sizes the sheet and window, and then forwards row clicks to the caller.
 */
package com.elberex.core.dialogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ButtonComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IndicatorComponent
import com.elberex.core.data.IsDialogComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.di.annotations.IsTablet
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class BottomSheetDialogBuilder {

    private val isTablet: Boolean by lazy {

        BaseApp.getApplication().assembly.getNamedInstance(
            Boolean::class.javaObjectType,
            IsTablet::class.java
        )
    }

    /**
     * Rows in display order, handed to the adapter as its items at the end of show().
     */
    private val data = mutableListOf<ComponentData>()
    private var cancelable = true


    fun title(title: String, description: String?): BottomSheetDialogBuilder {
        data.add(ComponentData {
            +TypeIdComponent(CommonDialogAdapter.TYPE_TITLE)
            +TitleComponent(title)
            description?.let {
                +DescriptionComponent(description)
            }
        })
        return this
    }

    /**
     * The state is stored as an IndicatorComponent, and the type, when given, as a
     * TypeStringComponent. Every button row is also tagged with IsDialogComponent.
     */
    fun button(
        value: String,
        type: String? = null,
        state: String = "positive"
    ): BottomSheetDialogBuilder {

        data.add(ComponentData {
            +TypeIdComponent(CommonDialogAdapter.TYPE_TEXT_BTN)
            +ButtonComponent(value)
            +IndicatorComponent(state)
            type?.let { +TypeStringComponent(it) }
            +IsDialogComponent
        })
        return this
    }

    fun cancelable(can: Boolean): BottomSheetDialogBuilder {

        cancelable = can
        return this
    }

    fun show(view: View, listener: (Int, ComponentData) -> Unit): BottomSheetDialog {

        val context = view.context
        val dialog = BottomSheetDialog(context, R_2.style.BottomSheetDialogRound)
        // Inflated with the passed view as parent for layout params but not attached. The cast
        // throws ClassCastException if view is not a ViewGroup.
        val v = LayoutInflater.from(context).inflate(R_2.layout.dialog_quality_chooser, view as ViewGroup, false)
        val recycler = v.findViewById<RecyclerView>(R_2.id.list)

        // Counts title rows. The click lambda compares the reported type id against this count:
        // with one title, count is 1, so a click reporting id 0 dismisses and one reporting id 1
        // does not.
        val count = data.count {

            (it.data[TypeIdComponent::class.java] as? TypeIdComponent)?.typeId ==
                    CommonDialogAdapter.TYPE_TITLE
        }

        val adapter = CommonDialogAdapter(
            clickListener = { type: Int, data: ComponentData ->
                if (type < count) dialog.dismiss()
                listener.invoke(type, data)
            }
        )
        recycler.adapter = adapter

        dialog.setContentView(v)
        // v.parent is the frame that BottomSheetDialog wraps content in, so this only works after
        // setContentView.
        val behavior = BottomSheetBehavior.from(v.parent as View)
        // The peek height takes v's height at the moment the dialog is shown.
        dialog.setOnShowListener {
            behavior.peekHeight = v.height
        }

        dialog.setCancelable(cancelable)
        dialog.show()

        // The tablet width is applied after show(), narrowing the window while keeping its full
        // height.
        if (isTablet) {
            dialog.window?.setLayout(
                context.resources.getDimensionPixelSize(R_2.dimen.tablet_dialog_width),
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        // Items are assigned last, while the dialog is already showing.
        adapter.items = data

        return dialog
    }
}
