/*
 * Shows the image from FullScreenImageArguments in a zoomable PhotoView, loaded through Glide.
 */
package com.elberex.core.screens

import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.elberex.commonresources.data.api.Image
import com.elberex.core.experemental.screens.AndroidScreen
import com.github.chrisbanes.photoview.PhotoView

/**
 * Shows a picture over the whole screen, in its largest size, with pinch-to-zoom.
 */
class FullImageScreen : AndroidScreen() {

    override fun onCreate() {
        super.onCreate()
        val photoView = PhotoView(context).apply {
            setBackgroundColor(Color.BLACK)
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // The black view is set before the arguments are read, so without FullScreenImageArguments
        // the screen stays black and empty.
        setView(photoView)
        val image = (arguments as? FullScreenImageArguments)?.image ?: return
        val url = image.getAnySizeUrl(Image.Size.ORIGIN)
        // Glide.with(photoView) ties the request to the lifecycle of whatever hosts photoView.
        Glide.with(photoView).load(url).into(photoView)
    }
}
