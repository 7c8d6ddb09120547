/*
 * Picks a URL from the Image and builds a placeholder drawable from errorDesc, then hands both to
 * Glide. When no URL results, it shows only the placeholder. Options passed to the three-argument
 * setImage are stored, so the shorter overloads reuse the last size, radius and placeholder.
 * errorDesc is read at load time, so it must be set before setImage for its placeholder to be
 * used.
 */
package com.elberex.core.view.image

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.elberex.commonresources.data.api.Image
import com.elberex.downloadable.Downloadable

/**
 * An image view that loads an [Image] (the size variant the options ask for, else the nearest
 * one) and shows the [errorDesc] placeholder when there is none or loading fails.
 */
open class ElberexImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var errorDesc: ErrorDesc? = null

    private var options: ImageOptions = ImageOptions()

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    /**
     * The JVM name keeps this from clashing with the property's generated setter.
     */
    @JvmName("changeErrorDesc")
    fun setErrorDesc(errorDesc: ErrorDesc?) {
        this.errorDesc = errorDesc
    }

    fun setImage(image: Image?) {
        setImage(image, options)
    }

    /** Shows the downloadable when it is an [Image]; anything else (or null) shows the placeholder. */
    fun setImage(downloadable: Downloadable?) {
        setImage(downloadable as? Image)
    }

    fun setImage(image: Image?, options: ImageOptions) {
        this.options = options
        // A placeholder in the options replaces errorDesc and stays after this call. A null one
        // leaves errorDesc as it was.
        options.errorPlaceholder?.let { errorDesc = it }
        val url = image?.let {
            // The exact size variant is used when the image has it; otherwise getAnySizeUrl gives
            // a URL for the asked size.
            if (it.hasSize(options.size)) it.getApiFile(options.size)?.url else it.getAnySizeUrl(options.size)
        }
        val placeholder = placeholderDrawable()
        if (url.isNullOrEmpty()) {
            // Clearing cancels a load still running for this view, so a late result cannot replace
            // the placeholder.
            Glide.with(this).clear(this)
            setImageDrawable(placeholder)
            return
        }
        var request = Glide.with(this).load(url).placeholder(placeholder).error(placeholder)
        // The radius is given in dp; for example, roundCorner 8 at density 2 gives 16 px.
        // CenterCrop runs first, so the corners are cut on the cropped bitmap.
        request = if (options.roundCorner > 0) {
            request.transform(CenterCrop(), RoundedCorners((options.roundCorner * resources.displayMetrics.density).toInt()))
        } else {
            request.centerCrop()
        }
        request.into(this)
    }

    private fun placeholderDrawable(): Drawable? {
        val desc = errorDesc ?: return null
        // A resource id of 0 means none: no icon here and no background below.
        val icon = if (desc.iconRes != 0) ContextCompat.getDrawable(context, desc.iconRes) else null
        if (desc.colorRes == 0) return icon
        val background = ColorDrawable(ContextCompat.getColor(context, desc.colorRes))
        if (icon == null) return background
        // Layer 1 is the icon, centred on the colour instead of stretched over it.
        return LayerDrawable(arrayOf(background, icon)).apply { setLayerGravity(1, Gravity.CENTER) }
    }
}
