/*
 * Displays one image with pinch zoom: bindView attaches a PhotoViewAttacher to the PhotoView, the
 * presenter supplies the title, and setImageFile shows a local file.
 */
package com.elberex.info.screens.images

import android.graphics.BitmapFactory
import android.view.View
import com.elberex.info.R_2
import com.elberex.screens.android.screen.base.AndroidView
import com.github.chrisbanes.photoview.PhotoView
import com.github.chrisbanes.photoview.PhotoViewAttacher

class ImageFullScreenAndroidView : AndroidView<ImagePresenter>() {

    private val imageView: PhotoView by lazy {
        root.findViewById(R_2.id.image)
    }

    override fun getLayoutId(): Int = R_2.layout.screen_image

    override fun getTitle(): String = presenter.name

    override fun bindView(view: View) {
        PhotoViewAttacher(imageView)
    }

    /**
     * Decodes the whole file on the calling thread; if decoding fails, BitmapFactory returns null
     * and the view is left without a bitmap.
     */
    fun setImageFile(localPath: String) {
        imageView.setImageBitmap(BitmapFactory.decodeFile(localPath))
    }
}
