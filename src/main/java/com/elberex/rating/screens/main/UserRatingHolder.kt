/*
 * Binds one rating row, a place number, an avatar, a name and a point score, and shapes its
 * background by where the row sits in the list. Views are looked up once when the holder is built
 * and reused on every bind. A click passes the holder itself back, so the adapter reads the
 * position at click time.
 */
package com.elberex.rating.screens.main

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.background
import com.elberex.core.gone
import com.elberex.core.setImage
import com.elberex.core.visible
import com.elberex.rating.R_2
import com.elberex.rating.data.models.RatingUserModel
import com.google.android.material.imageview.ShapeableImageView

class UserRatingHolder(
    view: View,
    private val clickListener: (UserRatingHolder) -> Unit
) : RecyclerView.ViewHolder(view) {

    val order: TextView = itemView.findViewById(R_2.id.order)
    val avatar: ShapeableImageView = itemView.findViewById(R_2.id.avatar)
    val name: TextView = itemView.findViewById(R_2.id.name)
    val score: TextView = itemView.findViewById(R_2.id.score)
    val border: View = itemView.findViewById(R_2.id.border)

    init {
        // The listener is set once per holder. It hands over the holder rather than a position,
        // because a reused holder shows different rows over time.
        itemView.setOnClickListener {
            clickListener(this)
        }
    }

    fun onBind(item: RatingUserModel) {
        order.text = item.order.toString()

        // Only places 1 to 3 get a medal icon. Other places yield null, which clears an icon left
        // over from an earlier bind of this holder.
        val drawable = when (item.order) {
            1 -> ContextCompat.getDrawable(itemView.context, R_2.drawable.ic_rating_first)

            2 -> ContextCompat.getDrawable(itemView.context, R_2.drawable.ic_rating_second)

            3 -> ContextCompat.getDrawable(itemView.context, R_2.drawable.ic_rating_third)

            else -> null
        }

        order.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

        avatar.setImage(item.image, R_2.drawable.ic_avatar_dark)

        name.text = item.name

        score.text = item.points.toString()
    }

    fun updateBackground(totalCount: Int, position: Int) {
        // Branch order matters. A single row is both first and last, so it is checked first. With
        // totalCount 3, position 0 gets the top-rounded shape, 1 gets the plain colour and 2 gets
        // the bottom-rounded shape.
        when {
            (totalCount == 1) -> {
                itemView.background(R_2.drawable.bg_rect_round_12dp)
                border.gone()
            }

            (position == 0) -> {
                itemView.background(R_2.drawable.bg_rect_top_round_12dp)
                // The border shows on every row that has another row after it, and is hidden on
                // the last row and on a single row.
                border.visible()
            }

            (position == totalCount - 1) -> {
                itemView.background(R_2.drawable.bg_rect_bottom_round_12dp)
                border.gone()
            }

            else -> {
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R_2.color.surface))
                border.visible()
            }
        }
    }
}
