package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.elberex.common_api.data.model.FileModel
import com.elberex.common_api.data.model.ImageModel

/**
 * The full-screen background picture of the login screens: the company's picture cropped to fill
 * the screen, or the default art while it loads or when there is none.
 */
class ElberexAuthorizationCropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    /** [model] is an ImageModel, a FileModel or anything Glide loads (URL, file, URI). */
    fun setImage(model: Any?, @DrawableRes errorId: Int, @DrawableRes placeholderId: Int) {
        val source = when (model) {
            is ImageModel -> (model.origin ?: model.xlarge ?: model.large ?: model.medium ?: model.small)?.url
            is FileModel -> model.url
            else -> model
        }
        if (source == null || (source is String && source.isEmpty())) {
            Glide.with(this).clear(this)
            setImageResource(placeholderId)
            return
        }
        Glide.with(this).load(source).placeholder(placeholderId).error(errorId).centerCrop().into(this)
    }
}
