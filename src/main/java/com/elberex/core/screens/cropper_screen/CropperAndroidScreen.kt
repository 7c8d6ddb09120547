/*
 * onCreate decodes the picture once into bitmap and builds a black full-screen frame holding the
 * image and a Done button at the bottom end. The button's crop reuses that decoded bitmap rather
 * than reading the file again. Arguments of any other type leave the screen without a view.
 */
package com.elberex.core.screens.cropper_screen

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.R_2
import com.elberex.core.experemental.screens.ElberexScreen
import java.io.File
import java.io.FileOutputStream

/**
 * Crops a picture (for avatars and covers): shows it, and on "Done" saves its central square (the
 * 16:9 of a cover when the arguments say wide) in the cache as a JPEG, and hands the file's path to
 * the callback, which closes it.
 */
class CropperAndroidScreen : ElberexScreen() {

    /**
     * Stays null when decoding fails; crop then only navigates back.
     */
    private var bitmap: Bitmap? = null

    override fun onCreate() {
        super.onCreate()
        val arguments = arguments as? CropperScreenArguments ?: return
        bitmap = decode(arguments.path)
        val frame = FrameLayout(context).apply { setBackgroundColor(Color.BLACK) }
        frame.addView(ImageView(context).apply {
            // CENTER_CROP only fills the screen for display; the region that is saved is worked
            // out separately in crop.
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageBitmap(bitmap)
        }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        frame.addView(Button(context).apply {
            text = context.getString(R_2.string.core_cropper_done_button)
            setOnClickListener { crop(arguments) }
        }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        setView(frame)
    }

    /**
     * A path with a content: or file: scheme is opened as a URI through the content resolver; any
     * other path is read as a plain file. Any exception is printed and gives null.
     */
    private fun decode(path: String): Bitmap? = try {
        if (path.startsWith("content:") || path.startsWith("file:")) {
            context.contentResolver.openInputStream(Uri.parse(path))?.use { BitmapFactory.decodeStream(it) }
        } else {
            BitmapFactory.decodeFile(path)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    private fun crop(arguments: CropperScreenArguments) {
        val source = bitmap ?: return navigate(Navigation.Back())
        // Integer division: wide on 1080x1920 gives min(1080, 3413) = 1080 wide and 1080*9/16 =
        // 607 high; square on 4000x3000 gives 3000x3000.
        val width = if (arguments.isWide) minOf(source.width, source.height * 16 / 9) else minOf(source.width, source.height)
        val height = if (arguments.isWide) width * 9 / 16 else width
        // The offsets centre the region: for the 4000x3000 square, x = (4000-3000)/2 = 500 and y =
        // 0.
        val cropped = Bitmap.createBitmap(source, (source.width - width) / 2, (source.height - height) / 2, width, height)
        // The timestamp gives each crop a file of its own in the cache.
        val file = File(context.cacheDir, "cropped_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { cropped.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
        arguments.callback.onCropped(file.absolutePath)
    }

    companion object {
        private const val JPEG_QUALITY = 90
    }
}
