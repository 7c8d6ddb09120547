// Stand-in for com.github.chrisbanes:PhotoView (JitPack only, not served by a registry here):
// only the members the app calls. An ImageView with pinch-to-zoom through PhotoViewAttacher.
package com.github.chrisbanes.photoview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private val attacher: PhotoViewAttacher = PhotoViewAttacher(this)

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // The attacher is null while the super constructor runs.
        @Suppress("SENSELESS_COMPARISON")
        if (attacher != null) attacher.update()
    }
}
