/*
 * Binds one team member cell to a User. It shows the name and avatar, with a stub color and a
 * fallback avatar icon for when the image fails. Tapping the cell reports a "team" click with that
 * user's id. Each view is looked up in itemView on its first access.
 */
package com.elberex.myteam.screens.employee_details.progress.my_team

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.elberex.commonresources.data.api.Image
import com.elberex.core.R_2
import com.elberex.core.view.image.ElberexImageView
import com.elberex.core.view.image.ErrorDesc
import com.elberex.core.view.results_widget.User
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.myteam.screens.employee_details.profile.WidgetClick
import com.elberex.screens.android.screen.list.ScreenViewHolder

class MyTeamItemHolder(
    view: View, presenter: BaseProfileMainPresenter<*, *, *, *, *>
) : ScreenViewHolder<User, BaseProfileMainPresenter<*, *, *, *, *>>(view, presenter) {
    private val imageView: ElberexImageView by lazy { itemView.findViewById<ElberexImageView>(R_2.id.user_image) }
    private val userName: TextView by lazy { itemView.findViewById<TextView>(R_2.id.user_name) }
    private val myTeamWidgetItem: RelativeLayout by lazy { itemView.findViewById<RelativeLayout>(R_2.id.my_team_widget_item) }

    /**
     * The listener is attached once, but it reads actualData only when tapped, so a recycled
     * holder reports the user bound last.
     */
    init {
        myTeamWidgetItem.setOnClickListener {
            (presenter as WidgetClick).onWidgetClick("team", actualData.id, null)
        }
    }

    override fun refreshState(actualData: User) {
        // An id of -1 clears the name and hides the image, so nothing bound before stays.
        if (actualData.id != -1) {
            // The image must be made visible again because an earlier bind with id -1 may have
            // left it invisible.
            imageView.visibility = View.VISIBLE
            userName.text = actualData.name
            imageView.setErrorDesc(
                ErrorDesc(
                    R_2.color.stub,
                    R_2.drawable.ic_avatar_without_circle
                )
            )
            imageView.setImage(Image(actualData.image))
        } else {
            userName.text = null
            // INVISIBLE keeps the image's space in the layout, unlike GONE, so an empty cell keeps
            // its size.
            imageView.visibility = View.INVISIBLE
        }
    }
}
