/*
 * Fills one list row from a MaterialAttemptModel: the views are looked up once per holder and bind
 * rewrites them on every reuse, while a click reports the holder itself so its owner can find the
 * item.
 */
package com.elberex.myteam.screens.materials_tab.material_attempts_list.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.gone
import com.elberex.core.view.image.ElberexImageView
import com.elberex.core.visible
import com.elberex.myteam.MyTeamResources
import com.elberex.myteam.data.models.MaterialAttemptModel
import okhttp3.internal.format

class MaterialAttemptViewHolder(
    view: View,
    clickListener: (MaterialAttemptViewHolder) -> Unit
) : RecyclerView.ViewHolder(view) {
    private val name = view.findViewById<TextView>(MyTeamResources.id.name)
    private val avatar = view.findViewById<ElberexImageView>(MyTeamResources.id.avatar)
    private val date = view.findViewById<TextView>(MyTeamResources.id.date)
    private val arrow = view.findViewById<View>(MyTeamResources.id.arrow)

    init {
        view.setOnClickListener {
            // The holder is passed instead of an item, since the position it is bound to can
            // change after it is created.
            clickListener(this)
        }
    }

    fun bind(item: MaterialAttemptModel) {
        name.text = item.userName

        // An empty date hides both the date and the arrow; the visible() calls below bring them
        // back on reused rows.
        if (item.date.isEmpty()) {
            date.gone()
            arrow.gone()
        } else {
            date.text = format(
                itemView.context.getString(MyTeamResources.string.myteam_tasks_data),
                item.date
            )
            date.visible()
            arrow.visible()
        }

        avatar.setImage(item.avatar)
    }
}
