/*
 * Shows one team member's avatar and name, and reports a tap as a "team" widget click carrying
 * that user's id. Its views are looked up lazily on first use. onBind calls super.onBind before it
 * fills them.
 */
package com.elberex.profile.screens.dashboard.adapter.myteam

import android.view.View
import android.widget.TextView
import com.elberex.commonresources.data.api.Image
import com.elberex.core.R_2
import com.elberex.core.view.image.ElberexImageView
import com.elberex.core.view.image.ErrorDesc
import com.elberex.core.view.results_widget.User
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class MyTeamItemHolder(
        val view: View,
        val clickListener: DashboardAdapter.WidgetClickListener
) : CommonWidgetHolder<User>(view) {

    private val imageView by lazy { itemView.findViewById<ElberexImageView>(R_2.id.user_image) }
    private val userName by lazy { itemView.findViewById<TextView>(R_2.id.user_name) }

    init {
        // The listener is set once per holder and reads actualData at tap time, so it reports
        // whichever user is bound then. When actualData is null, the tap does nothing.
        view.setOnClickListener {
            actualData?.let {
                clickListener.onWidgetClick("team", it.id, null)
            }
        }
    }

    override fun onBind(actualData: User) {
        super.onBind(actualData)

        // A user with id -1 gets its text cleared and its image hidden, so a reused holder
        // shows nothing the previous user left in these views.
        if (actualData.id != -1){
            // Visibility is restored on every bind because a reused holder may have been hidden by
            // an earlier id -1 user.
            imageView.visibility = View.VISIBLE
            userName.text = actualData.name
            imageView.setErrorDesc(ErrorDesc(R_2.color.stub, R_2.drawable.ic_avatar_without_circle))
            imageView.setImage(Image(actualData.image))
        } else {
            userName.text = null
            // INVISIBLE rather than GONE keeps the image's space, so the row keeps the same size.
            imageView.visibility = View.INVISIBLE
        }
    }
}
