/*
 * Shows a tappable sync icon in the employee progress list. Each tap reports a "sync" click to the
 * presenter and spins the icon once; binding new data stops the spin.
 */
package com.elberex.myteam.screens.employee_details.progress

import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import com.elberex.core.R_2
import com.elberex.core.view.results_widget.Widget
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder

class SyncHolder(
  view: View,
  presenter: BaseProfileMainPresenter<*, *, *, *, *>
) : ScreenViewHolder<Widget, BaseProfileMainPresenter<*, *, *, *, *>>(view, presenter) {

  private val syncImage: View = itemView.findViewById(R_2.id.sync_image)
  /**
   * Created on the first tap and reused after that, so its pivot keeps the icon size measured at
   * that first tap.
   */
  private var rotation: Animation? = null

  init {
    syncImage.setOnClickListener {
      presenter.onWidgetClick("sync", null, null)
      if (rotation == null) {
        rotation = RotateAnimation(
          0f,
          360f,
          it.width / 2f,
          it.height / 2f
        ).apply {
          // One full turn around the icon centre takes 1.5 seconds.
          duration = 1500L
        }
      }
      it.startAnimation(rotation)
    }
  }

  override fun refreshState(actualData: Widget) {
    // A bind that arrives mid-spin stops the rotation, so the spin lasts only until the next
    // refresh.
    rotation?.cancel()
  }
}
