package com.elberex.core

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.elberex.common_api.data.model.FileModel
import com.elberex.common_api.data.model.ImageModel

/**
 * Loads [model] (an ImageModel, a FileModel or anything Glide loads) into the view, showing
 * [placeholderId] while it loads and when there is none, and [errorId] when it fails.
 */
fun ImageView.setImage(model: Any?, @DrawableRes errorId: Int, @DrawableRes placeholderId: Int) {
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
    Glide.with(this).load(source).placeholder(placeholderId).error(errorId).into(this)
}
