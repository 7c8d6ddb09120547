/*
 * Builds the rows of an expandable list of materials: group items become header rows bound by
 * SubCategoryComponentHolder, all other items become material rows bound by
 * MaterialComponentHolder, and any other view type goes back to the base adapter. getItemViewType
 * picks the type for each position, and onCreateViewHolder builds the matching layout through the
 * view DSL. The two methods must therefore agree on the constants in the companion object.
 */
package com.elberex.info.screens.materials.adapters

import android.view.ViewGroup
import android.widget.LinearLayout
import com.elberex.core.dp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.components.ExpandableComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.info.screens.materials.holders.MaterialComponentHolder
import com.elberex.info.screens.materials.holders.SubCategoryComponentHolder
import com.elberex.screens.types.base.presenter.Presenter
import com.elberex.viewdsl.countBadge
import com.elberex.viewdsl.downloadView
import com.elberex.viewdsl.favoriteButton
import com.elberex.viewdsl.frame
import com.elberex.viewdsl.headerView
import com.elberex.viewdsl.iconBadge
import com.elberex.viewdsl.linearLayout
import com.elberex.viewdsl.materialIconSquare
import com.elberex.viewdsl.materialView
import com.elberex.viewdsl.statusText
import com.elberex.viewdsl.text
import com.elberex.viewdsl.titleBadge
import com.elberex.viewdsl.titleHigh

open class MaterialComponentAdapter(
    val listener: OnComponentClickListener,
    val favoriteListener: OnFavoriteClick,
    maxVisibleElements: Int
) : ExpandableComponentAdapter() {

    init {
        minimalVisibleItems = maxVisibleElements
        // Stable ids must be switched on before the adapter has observers, so this is done in
        // init. RecyclerView throws if the setting changes after the adapter is attached.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>?
    ): ExpandableViewHolder<Presenter<*, *, *, *>> {
        val holder = when (type) {
            // The header holder receives the adapter itself as its expand click listener.
            TYPE_HEADER -> SubCategoryComponentHolder(parent.frame {
                headerView {
                    left {
                        titleBadge {
                            right {
                                countBadge()
                            }
                        }
                    }
                    right {
                        text()
                    }
                }
            }, this)
            TYPE_MATERIAL -> MaterialComponentHolder(parent.frame {
                materialView { ->
                    left {
                        materialIconSquare()
                    }
                    middle {
                        // The middle and right columns share the same 96dp height, so the text
                        // block lines up with the favorite and download column. dp converts using
                        // the parent's context.
                        height(parent.dp(96f))
                        paddingVertical(parent.dp(12f))
                        paddingHorizontal(parent.dp(16f))
                        titleHigh()
                        statusText(maxLines = 3)
                    }
                    right {
                        height(parent.dp(96f))
                        linearLayout(orientation = LinearLayout.VERTICAL) {
                            favoriteButton()
                            downloadView()
                        }
                    }
                }
                iconBadge {
                    width(parent.dp(112f))
                }
            }, listener, favoriteListener)
            else -> super.onCreateViewHolder(parent, type, presenter)
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position) as ComponentData
        // Group items keep the base class's view type, and they reach the header layout only if
        // that type equals TYPE_HEADER. Every other item becomes a material row. The item is cast
        // without a check, so each item must be a ComponentData.
        return if ((item.data[IsGroupComponent::class.java] is IsGroupComponent)) {
            super.getItemViewType(position)
        } else {
            TYPE_MATERIAL
        }
    }

    companion object {
        const val TYPE_HEADER = 1
        const val TYPE_MATERIAL = 2
    }
}
