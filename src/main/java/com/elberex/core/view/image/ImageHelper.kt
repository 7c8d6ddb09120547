/*
 * Picks the URL the same way as ElberexImageView and calls onStart. With no URL it ends at once
 * with onError. Otherwise Glide loads the URL, and its request listener turns the result into
 * onProgressUpdate(1, 1) plus onComplete, or into onError. Only the icon of errorPlaceholder is
 * used here; its colour is ignored.
 */
package com.elberex.core.view.image

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.elberex.commonresources.data.api.Image
import javax.inject.Inject

/**
 * Loads an [Image] into any image view (also zoomable ones) in the size the options ask for,
 * reporting the progress of the load to a [LoadingListener].
 */
class ImageHelper @Inject constructor() {

    fun displayImage(imageView: ImageView, image: Image?, options: ImageOptions, listener: LoadingListener? = null) {
        val url = image?.let { if (it.hasSize(options.size)) it.getApiFile(options.size)?.url else it.getAnySizeUrl(options.size) }
        listener?.onStart()
        if (url.isNullOrEmpty()) {
            cancel(imageView)
            // With no URL, the view shows only the error icon.
            options.errorPlaceholder?.let { imageView.setImageResource(it.iconRes) }
            listener?.onError()
            return
        }
        var request = Glide.with(imageView.context)
            .load(url)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    listener?.onError()
                    // Returning false lets Glide go on to show the error drawable on the view.
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    // No partial progress is reported; a finished load counts as one step of one.
                    listener?.onProgressUpdate(1, 1)
                    listener?.onComplete()
                    return false
                }
            })
        options.errorPlaceholder?.let { request = request.error(it.iconRes) }
        if (options.roundCorner > 0) {
            val radius = (options.roundCorner * imageView.resources.displayMetrics.density).toInt()
            // Only rounding is applied, with no CenterCrop, unlike in ElberexImageView.
            request = request.transform(RoundedCorners(radius))
        }
        request.into(imageView)
    }

    fun cancel(imageView: ImageView) {
        // Clearing through the view cancels its pending request and releases the resource loaded
        // into it.
        Glide.with(imageView.context).clear(imageView)
    }
}
