/*
 * Top-level functions that forward to extension functions of the same name, with the receiver
 * moved into the first parameter. They keep no state. Besides forwarding, they only skip null
 * views and choose between the plain and the formatted resource calls. The last function,
 * loadImage, is the exception: it builds a Glide request step by step.
 */
package com.elberex.core

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import com.elberex.common_utils.notification.Message
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.core.parser.Url
import com.elberex.screens.android.screen.base.AndroidView
import com.google.android.material.tabs.TabLayout
import java.util.Locale

/*
 * The helpers of Extensions.kt in the form that takes the receiver as the first argument, as
 * much of the code calls them: string(context, id), gone(view), dp(context, 8), ...
 * Each has its own JVM name, since the extension it stands for compiles to the same signature.
 */

@JvmName("stringOf")
fun string(context: Context, @StringRes id: Int, vararg formatArgs: Any?): String =
    if (formatArgs.isEmpty()) context.getString(id) else context.getString(id, *formatArgs)

/**
 * Without format arguments the plain overload is used. The quantity only picks the plural form, so
 * a count that should appear in the text must also be passed in formatArgs.
 */
@JvmName("quantityStringOf")
fun quantityString(context: Context, @PluralsRes id: Int, quantity: Int, vararg formatArgs: Any?): String =
    if (formatArgs.isEmpty()) context.resources.getQuantityString(id, quantity)
    else context.resources.getQuantityString(id, quantity, *formatArgs)

@JvmName("colorOf")
@ColorInt
fun color(context: Context, @ColorRes id: Int): Int = context.color(id)

/**
 * The Int and Float overloads differ in JVM name as well as in type. The View overload takes a
 * Float but returns an Int.
 */
@JvmName("dpOf")
fun dp(context: Context, dp: Int): Int = context.dp(dp)

@JvmName("dpOfFloat")
fun dp(context: Context, dp: Float): Float = context.dp(dp)

@JvmName("dpOfView")
fun dp(view: View, dp: Float): Int = view.dp(dp)

@JvmName("toDpOf")
fun toDp(context: Context, pixel: Int): Float = context.toDp(pixel)

@JvmName("visibleOf")
fun visible(view: View?) {
    // A null view is skipped instead of throwing. The same holds for gone, invisible and
    // hideKeyboard below.
    view?.visible()
}

@JvmName("goneOf")
fun gone(view: View?) {
    view?.gone()
}

@JvmName("invisibleOf")
fun invisible(view: View?) {
    view?.invisible()
}

@JvmName("hideKeyboardOf")
fun hideKeyboard(view: View?) {
    view?.hideKeyboard()
}

@JvmName("setTintOf")
fun setTint(textView: TextView, colorList: ColorStateList?) = textView.setTint(colorList)

@JvmName("setTintOfColor")
fun setTint(textView: TextView, @ColorInt color: Int) = textView.setTint(color)

@JvmName("toBooleanOf")
fun toBoolean(value: Int?): Boolean = value.toBoolean()

@JvmName("toBooleanOfDouble")
fun toBoolean(value: Double?): Boolean = value.toBoolean()

@JvmName("toHtmlOf")
fun toHtml(text: String) = text.toHtml()

@JvmName("toModelOf")
fun toModel(file: ApiFile) = file.toModel()

@JvmName("toModelOfImage")
fun toModel(image: Image) = image.toModel()

@JvmName("toSimpleMarkDownOf")
fun toSimpleMarkDown(text: String): String = text.toSimpleMarkDown()

@JvmName("trimTrailingZeroOf")
fun trimTrailingZero(text: String): String = text.trimTrailingZero()

@JvmName("getFormattedStringOf")
fun getFormattedString(value: Float): String = value.getFormattedString()

@JvmName("makeSnippedHighlightOf")
fun makeSnippedHighlight(text: String, @ColorInt colorInt: Int): CharSequence = text.makeSnippedHighlight(colorInt)

@JvmName("getFlagOf")
fun getFlag(locale: Locale): CharSequence = locale.getFlag()

@JvmName("parseElberexColorOf")
fun parseElberexColor(color: String, context: Context) = color.parseElberexColor(context)

@JvmName("convertTemplateUrlCompanyIdOf")
fun convertTemplateUrlCompanyId(url: Url, companyId: Int): Url = url.convertTemplateUrlCompanyId(companyId)

@JvmName("modeCenterOf")
fun modeCenter(tabLayout: TabLayout) = tabLayout.modeCenter()

/**
 * The default condition compares with ==, so without a condition items match by equals().
 */
@JvmName("matchedOf")
fun <T, R> matched(list: List<T>?, items: List<R>?, condition: (T, R) -> Boolean = { o1, o2 -> o1 == o2 }) =
    list.matched(items, condition)

/**
 * It suspends like the extension it calls, so it can only run inside a coroutine.
 */
@JvmName("isEllipsizedOf")
suspend fun isEllipsized(textView: TextView): Boolean = textView.isEllipsized()

@JvmName("showMessageOf")
fun showMessage(view: AndroidView<*>, message: Message) = view.showMessage(message)

@JvmName("getModuleTitleOf")
fun getModuleTitle(view: AndroidView<*>) = view.getModuleTitle()

@JvmName("bindOf")
fun <T : View> bind(view: AndroidView<*>, @IdRes id: Int): Lazy<T> = view.bind(id)

/**
 * Loads a picture (a URL, a file, a resource, ...) into the image view with the placeholders
 * shown while loading and on failure, optionally transformed (e.g. cropped to a circle).
 */
fun android.widget.ImageView.loadImage(
    model: Any?,
    @androidx.annotation.DrawableRes placeholder: Int = 0,
    @androidx.annotation.DrawableRes errorPlaceholder: Int = placeholder,
    transform: com.bumptech.glide.load.Transformation<android.graphics.Bitmap>? = null
) {
    // Glide.with(this) ties the request to the lifecycle of the view's host.
    var request = com.bumptech.glide.Glide.with(this).load(model)
    // 0 means no resource. Each option is applied only when it is non-zero, and errorPlaceholder
    // defaults to placeholder, so a call without one sets neither image.
    if (placeholder != 0) request = request.placeholder(placeholder)
    if (errorPlaceholder != 0) request = request.error(errorPlaceholder)
    // A null transform leaves Glide's default handling. Otherwise the given bitmap transformation,
    // such as a circle crop, is applied to the loaded image.
    if (transform != null) request = request.transform(transform)
    // into() starts the load and replaces any earlier Glide request on this view.
    request.into(this)
}
