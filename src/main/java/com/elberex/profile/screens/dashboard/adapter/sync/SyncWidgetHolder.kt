/*
 * Dashboard widget holder whose sync image reports a "sync" click to the listener and spins a full
 * turn about its own centre for 1.5 seconds. Rebinding the holder cancels any spin in progress.
 */
package com.elberex.profile.screens.dashboard.adapter.sync

import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import com.elberex.core.R_2
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

internal class SyncWidgetHolder(view: View, listener: DashboardAdapter.WidgetClickListener) : CommonWidgetHolder<WidgetData>(view) {

    private var rotation: Animation? = null

    private val syncImage = itemView.findViewById<View>(R_2.id.sync_image)

    init {
        syncImage.setOnClickListener {
            listener.onWidgetClick("sync", null, null)
            // The animation is built once, on the first click, when the view already has its
            // measured size; later clicks restart the same instance.
            if (rotation == null) {
                val anim = RotateAnimation(
                    0f, 360f, it.width / 2f, it.height / 2f
                )
                anim.duration = 1500
                rotation = anim
            }
            it.startAnimation(rotation)
        }
    }

    override fun onBind(actualData: WidgetData) {
        super.onBind(actualData)
        rotation?.cancel()
    }
}
