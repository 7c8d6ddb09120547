/*
 * Shows each emitted profile file as the avatar image.
 */
package com.elberex.profile.screens.dashboard

import android.widget.ImageView
import com.elberex.common_api.data.model.FileModel
import com.elberex.common_api.data.model.ImageModel
import com.elberex.core.setImage
import com.elberex.profile.R_2
import kotlinx.coroutines.flow.FlowCollector

/**
 * Коллектор для трансляции изменений картинки профиль
 */
class ProfileImageCollector(private val profileImage: ImageView?) : FlowCollector<FileModel> {
    override suspend fun emit(value: FileModel) {
        // A null ImageView turns every emission into a no-op. ic_avatar_dark is passed to setImage
        // as its drawable argument, and the file is wrapped in an ImageModel first.
        profileImage?.setImage(ImageModel(value), R_2.drawable.ic_avatar_dark)
    }
}
