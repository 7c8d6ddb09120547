/*
 * Builds each info-category row as a frame holding a three-part material view and a badge. The
 * left part holds an icon, the middle a title and status text, and the right an arrow and a
 * download control. Each row is wrapped in a CategoryHolder, which binds the data and passes
 * clicks on to the listener given to the adapter.
 */
package com.elberex.info.screens.main.adapters

import android.view.ViewGroup

import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.info.screens.main.holders.CategoryHolder
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter
import com.elberex.viewdsl.downloadView
import com.elberex.viewdsl.frame
import com.elberex.viewdsl.iconBadge
import com.elberex.viewdsl.materialIcon
import com.elberex.viewdsl.materialView
import com.elberex.viewdsl.statusText
import com.elberex.viewdsl.titleHigh
import com.elberex.viewdsl.verticalArrow

class InfoCategoriesAdapter(
    private val clickListener: OnComponentClickListener
) : ComponentAdapter() {

    init {
        // Enabled in the constructor, so the setting is in place before any holder is created.
        setHasStableIds(true)
    }

    /**
     * The view type and the presenter are not used here, so every row gets the same layout and the
     * same holder class.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        return CategoryHolder(
            parent.frame {
                materialView {
                    left {
                        materialIcon()
                    }
                    middle {
                        titleHigh()
                        statusText()
                    }
                    right {
                        verticalArrow()
                        downloadView()
                    }
                }
                // The badge sits beside the material view inside the frame, not within one of its
                // three parts.
                iconBadge()
            },
            clickListener
        )
    }
}
