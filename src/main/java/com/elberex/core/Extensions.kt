/*
 * Collects top-level Kotlin extensions used across the app for unit conversion, resource lookup,
 * snackbars, dialogs, text formatting, file checks and model mapping. Several helpers look up
 * services from BaseApp's application assembly at the moment they are called, through inject or
 * assembly.getInstance. The text helpers chain together: toHtml turns markup into spans and trims
 * edge line breaks, the markdown helpers format through MarkdownFormatter and pass the result to
 * DeepLinkHandler, and ellipsize then cuts the text to maxLines. The suspend helpers waitForLayout
 * and isEllipsized wait on the view's message queue for a TextView layout before they measure
 * lines. The image binding adapters load a copy from the app's files directory when one exists,
 * and the remote url otherwise.
 */
package com.elberex.core

import android.accounts.NetworkErrorException
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.StatFs
import android.text.InputType
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.HtmlCompat
import androidx.core.text.HtmlCompat.FROM_HTML_MODE_COMPACT
import androidx.databinding.BindingAdapter
import androidx.emoji.text.EmojiCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.elberex.common_api.data.model.FileModel
import com.elberex.common_api.data.model.ImageModel
import com.elberex.common_api.data.network.FileDto
import com.elberex.common_api.data.network.ImageDto
import com.elberex.common_utils.notification.Message
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.ExpandableTextView
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.MaterialStatus
import com.elberex.core.experemental.screens.AndroidScreen
import com.elberex.core.module.ElberexModule
import com.elberex.core.module.ModuleSettingsParser
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.core.parser.Url
import com.elberex.core.screens.tasks.LimitConstant
import com.elberex.core.services.Notifier
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.ConfigurationModule
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.repository.CompoundRepository
import com.elberex.core.utils.CustomTagHandler
import com.elberex.core.utils.DeepLinkHandler
import com.elberex.core.utils.FileUtils
import com.elberex.core.utils.TintUtils
import com.elberex.core.utils.markdown.MarkdownFormatter
import com.elberex.core.view.ThrottleFirstClickListener
import com.elberex.screens.Screen
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import io.reactivex.Single
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Locale
import kotlinx.coroutines.CompletableDeferred

fun Context.dp(dp: Float): Float {
    return resources.displayMetrics.density * dp
}

/**
 * Truncates toward zero, so at density 1.5 a value of 3 gives 4.5 and returns 4; the Float
 * overload keeps the fraction.
 */
fun Context.dp(dp: Int): Int {
    return (dp * (resources.displayMetrics.density)).toInt()
}

/**
 * Goes through TypedValue, so the user's font scale is applied on top of the screen density.
 */
fun Context.sp(sp: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics)

/**
 * Passing the parent with attachToRoot false gives the inflated root layout params built from this
 * ViewGroup, but does not add it as a child.
 */
fun ViewGroup.inflate(res: Int): View = LayoutInflater.from(context).inflate(res, this, false)

/**
 * Without a parent there is nothing to build layout params from, so the layout_ attributes on the
 * inflated root are not applied.
 */
fun View.inflate(res: Int): View = LayoutInflater.from(context).inflate(res, null, false)

fun Context.string(stringRes: Int): String = getString(stringRes)

fun Context.color(colorRes: Int) = ContextCompat.getColor(this, colorRes)

fun View.background(res: Int) {
    background = ContextCompat.getDrawable(context, res)
}

fun <T> Context.string(stringRes: Int, vararg args: T): String = getString(stringRes, *args)

fun <T> Context.quantityString(stringRes: Int, quantity: Int, vararg args: T): String =
    resources.getQuantityString(stringRes, quantity, *args)

/** The plural text of [quantity] formatted with the arguments given as one array. */
@JvmName("quantityStringOf")
fun Context.quantityString(stringRes: Int, quantity: Int, args: Array<out Any?>): String =
    resources.getQuantityString(stringRes, quantity, *args)

/** The plural text of [quantity] that takes no format arguments. */
fun Context.quantityString(stringRes: Int, quantity: Int): String =
    resources.getQuantityString(stringRes, quantity)

fun <T: View> AndroidView<*>.bind(@IdRes id: Int): Lazy<T> = lazy { root.findViewById<T>(id) }

fun AndroidView<*>.color(@ColorRes colorRes: Int) = context.color(colorRes)

fun ScreenViewHolder<*, *>.color(@ColorRes colorRes: Int) = itemView.context.color(colorRes)

fun ScreenViewHolder<*, *>.drawable(drawableRes: Int) = ContextCompat.getDrawable(itemView.context, drawableRes)

fun ScreenViewHolder<*, *>.string(stringRes: Int): String = itemView.context.string(stringRes)

fun <T> ScreenViewHolder<*, *>.string(stringRes: Int, vararg args: T): String = itemView.context.string(stringRes, *args)

fun <T> ScreenViewHolder<*, *>.quantityString(stringRes: Int, quantity: Int, vararg args: T): String = itemView.context.quantityString(stringRes, quantity, *args)

fun ScreenViewHolder<*, *>.dimen(dimenRes: Int): Int = itemView.context.resources.getDimensionPixelSize(dimenRes)

/**
 * Null and false both map to 0.
 */
fun Boolean?.toInt() = if (this == true) 1 else 0

/**
 * Only exactly 1 counts as true; null, 0, 2 and -1 all give false.
 */
fun Int?.toBoolean(): Boolean = this == 1

fun Double?.toBoolean(): Boolean = this == 1.0

/**
 * Only the exact text "1" is true; " 1" and "true" give false.
 */
fun String.toIntBoolean(): Boolean = this == "1"


/**
 * The tablet flag only switches the gravity between plain BOTTOM and BOTTOM or START; both cases
 * delegate to the full overload with an 8 dp bottom gap.
 */
fun View.snackBar(
    message: String,
    length: Int = Snackbar.LENGTH_LONG
): Snackbar {
    return snackBar(
        message,
        length = length,
        gravity = if (
            resources.getBoolean(R.bool.is_tablet)
        ) {
            Gravity.BOTTOM
        } else {
            Gravity.BOTTOM or Gravity.START
        },
        bottomSpace = context.dp(8)
    )
}

/**
 * Replaces the Snackbar's default content with the custom_snackbar layout, which shows the message
 * and an optional action button; onClose fires once the bar is dismissed for any reason.
 */
fun View.snackBar(
    message: String? = null,
    action: SnackBarAction? = null,
    length: Int = Snackbar.LENGTH_LONG,
    gravity: Int = Gravity.BOTTOM,
    bottomSpace: Int = context.dp(8),
    onClose: (Boolean) -> Unit = {}
): Snackbar {
    // When the context is an Activity the bar is attached through its content root; any other
    // context uses this view as the anchor passed to Snackbar.make.
    val view = (context as? Activity)?.findViewById<View>(android.R.id.content) ?: this
    // The text is empty because the message is drawn by the custom layout added below, not by the
    // Snackbar's own text view.
    val snackBar = Snackbar.make(view, "", length)
    // onClose receives whether the action ran, so a caller can tell a button press from a timeout
    // or swipe; it gets false when there is no action.
    snackBar.addCallback(object : Snackbar.Callback() {
        override fun onDismissed(transientBottomBar: Snackbar, event: Int) {
            onClose(action?.executed ?: false)
        }
    })
    val snackView = snackBar.view as Snackbar.SnackbarLayout
    snackView.let {
        // Clearing the default background leaves only the custom layout's own look visible.
        it.setBackgroundResource(android.R.color.transparent)
        // Gravity is applied only when the params are FrameLayout params; any other type keeps its
        // default placement.
        it.layoutParams = it.layoutParams.apply {
            if (this is FrameLayout.LayoutParams)
                this@apply.gravity = gravity
        }
        val custom = View.inflate(context, R.layout.custom_snackbar, null)
        custom.findViewById<TextView>(R.id.snack_text).text = message
        // The gap above the screen edge comes from bottom padding on the custom content, not from
        // a margin.
        custom.setPadding(0, 0, 0, bottomSpace)
        val button = custom.findViewById<TextView>(R.id.snack_text_view_button)

        if (action != null) {
            button.text = action.name
            button.setOnClickListener {
                // The executed flag makes repeated quick taps run the action only once, and it
                // stays set so onClose later reports true.
                if (!action.executed) {
                    action.executed = true
                    action.action()
                    snackBar.dismiss()
                }
            }
        } else {
            // With no action the button is removed from layout entirely.
            button.visibility = View.GONE
        }

        it.addView(custom)
    }

    snackBar.show()
    return snackBar
}


fun TextView.setTint(colorList: ColorStateList?){
    // Uses the colour for the view's current drawable state, or black when no state matches; a
    // null list leaves the view unchanged.
    colorList?.getColorForState(drawableState, Color.BLACK)?.let {
        setTint(it)
    }
}

/**
 * Applies one colour to the text and to each of the four compound drawables, skipping empty slots.
 */
fun TextView.setTint(@ColorInt color: Int) {
    val drawables: Array<Drawable?> = compoundDrawables
    for (i in drawables.indices) {
        val drawable: Drawable? = drawables[i]
        if (drawable != null) {
            // mutate() gives this drawable its own state, so the tint does not recolour other
            // users of the same resource; wrapping lets DrawableCompat apply the tint.
            val wrapped: Drawable = DrawableCompat.wrap(drawable.mutate())
            DrawableCompat.setTint(wrapped, color)
            drawables[i] = wrapped
        }
    }
    // setCompoundDrawables keeps each drawable's existing bounds rather than resetting them to
    // intrinsic size.
    setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
    setTextColor(color)
}



fun Dialog.getRoot() = findViewById<ViewGroup>(android.R.id.content)

/**
 * Copies the current window attributes, then only changes width and height to MATCH_PARENT; a
 * dialog without a window is left untouched.
 */
fun Dialog.fullscreen() {
    val window = window
    if (window != null) {
        val params = WindowManager.LayoutParams()
        params.copyFrom(window.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = params
        window.setBackgroundDrawableResource(android.R.color.transparent)
    }
}

/**
 * The lazy variants defer the lookup until the first read and then keep the resolved instance for
 * later reads.
 */
inline fun <reified T: Any>lazyInject(): Lazy<T> = lazy { inject<T>() }
inline fun <reified T: Any>lazyInject(annotation: Class<out Annotation>): Lazy<T> = lazy { inject<T>(annotation) }

/**
 * Resolves by class on every call; the annotation overload asks the assembly for the instance
 * registered under that qualifier.
 */
inline fun <reified T: Any>inject(): T = BaseApp.getApplication().assembly.getInstance(T::class.java)
inline fun <reified T: Any>inject(annotation: Class<out Annotation>): T = BaseApp.getApplication().assembly.getNamedInstance(T::class.java, annotation)

/**
 * The callback gets the string as non-null; null and "" skip it, but "  " still passes since
 * nothing is trimmed.
 */
fun String?.ifNotEmpty(callback: (String) -> Unit) {
    if(!isNullOrEmpty()) {
        callback(this)
    }
}

/**
 * Unlike ifNotEmpty this trims first: "  a " returns "a" and "   " returns null.
 */
fun String?.takeNotEmpty(): String? = if(this==null) null else this.trim().run { if(isEmpty()) null else this }
/**
 * Skips the callback for null or for a file that its own isEmpty reports as empty.
 */
fun ApiFile?.ifNotEmpty(callback: (ApiFile) -> Unit) {
    if(this!=null && !isEmpty()) {
        callback(this)
    }
}

fun <T> T?.ifNull(callback: () -> Unit) {
    if(this==null) {
        callback()
    }
}

/**
 * Stretches a match-parent TabLayout and fixes the tabs so they share its width; the safe-call
 * chain skips any index with no tab or no custom view.
 */
fun TabLayout.modeFill() {
    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
    tabMode = TabLayout.MODE_FIXED
    tabGravity = TabLayout.GRAVITY_FILL
    for (i in 0..tabCount) {
        getTabAt(i)?.customView?.layoutParams?.width = LinearLayout.LayoutParams.WRAP_CONTENT
    }
}

/**
 * Lets the TabLayout wrap its content and scroll, with custom tab views reset to wrap content.
 */
fun TabLayout.modeCenter() {
    layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
    tabMode = TabLayout.MODE_SCROLLABLE
    tabGravity = TabLayout.GRAVITY_FILL
    for (i in 0..tabCount) {
        getTabAt(i)?.customView?.layoutParams?.width = LinearLayout.LayoutParams.WRAP_CONTENT
    }
}

/**
 * Keeps the TabLayout full width but scrollable, with tabs packed from the start edge.
 */
fun TabLayout.modeStart() {
    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
    tabMode = TabLayout.MODE_SCROLLABLE
    tabGravity = TabLayout.GRAVITY_START
    for (i in 0..tabCount) {
        getTabAt(i)?.customView?.layoutParams?.width = LinearLayout.LayoutParams.WRAP_CONTENT
    }
}

/**
 * The connectivity check runs when the upstream value arrives, not at subscribe time; offline, the
 * success becomes an onError with NetworkErrorException, while upstream errors pass through
 * unchecked.
 */
fun <T: Any>Single<T>.online(): Single<T> {
    val networkStateProvider = BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java)
    return flatMap {
        if(!networkStateProvider.isConnected())
            throw NetworkErrorException()
        Single.just(it)
    }
}

/**
 * The default lambda runs only for null or "", so its cost is skipped otherwise; "  " is kept as
 * is.
 */
fun String?.orDefault(value: ()->String) =
    if(isNullOrEmpty()) value() else this

/**
 * Only the first character changes: "éclair" becomes "Éclair", an already upper-case start returns
 * the same string and "" returns "".
 */
fun String.capitalize(): String {
    return if (length == 0) "" else {
        val firstChar = this[0]
        if (Character.isUpperCase(firstChar)) this
        else Character.toUpperCase(firstChar) + substring(1)
    }
}

/**
 * Parses the string as HTML with list tags rewritten by CustomTagHandler, adds URL spans over bare
 * links, then strips leading and trailing line breaks from the result.
 */
fun String.toHtml(): Spannable {
    // Newlines become <br> first, because HTML parsing treats raw newlines as ordinary whitespace.
    val formatted = replace("\n", "<br>")
    val clearText = CustomTagHandler.customizeListTags(formatted)
    // The end index is range.last + 1 because setSpan takes an exclusive end.
    return (HtmlCompat.fromHtml(clearText, FROM_HTML_MODE_COMPACT, null, CustomTagHandler()) as SpannableStringBuilder)
        .apply {
            val text = this
            val ss = Regex("(http[s]?://)([-a-zA-Z0-9@:%_\\[\\]+.~#?&/=]*)").findAll(text)
            ss.forEach { link ->
                setSpan(URLSpan(link.value), link.range.first, link.range.last + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }
            // Counts edge breaks on a copy before deleting: "\n\nabc\n" gives startBreaks 2 and
            // endBreaks 1, leaving "abc"; text made only of newlines is consumed by the first
            // loop, so endBreaks stays 0 and everything is deleted.
            var startBreaks = 0
            var stringBreaks = this.toString()
            while (stringBreaks.isNotEmpty() && stringBreaks.startsWith("\n")) {
                stringBreaks = stringBreaks.substring(1)
                startBreaks += 1
            }
            var endBreaks = 0
            while (true) {
                if (stringBreaks.isEmpty() || !stringBreaks.endsWith("\n")) break
                stringBreaks = stringBreaks.substring(0, stringBreaks.length - 1)
                endBreaks += 1
            }
            // Leading breaks go first; the trailing range is then taken from the already shortened
            // length, so both deletes line up.
            delete(0, startBreaks)
            delete(length - endBreaks, length)
        }
}


/**
 * Cuts the text at the end of the last visible line and appends "..." when the layout has more
 * lines than maxLines; returns whether the final text ends with "...".
 */
fun TextView.ellipsize(): Boolean {
    // A single line, or a view not yet laid out (lineCount is 0), returns false without touching
    // the text.
    if (lineCount <= 1) return false
    var ellipsized = false
    try {
        val maxLines = maxLines
        val layout = layout
        if (layout.lineCount > maxLines) {
            // With maxLines 2 and line two ending at offset 40, the text becomes the first 39
            // characters plus "...", 42 in total.
            val index = layout.getLineEnd(maxLines - 1)
            setText(text.subSequence(0, index - 1), TextView.BufferType.SPANNABLE)
            append("...")
            /*
            Проверяем: если многоточие оказалось не в самом конце последней видимой строки,
            отрезаем еще три символа и снова добавляем многоточие
             */
            if (text
                    .subSequence(0, this.layout.getLineEnd(this.maxLines - 1))
                    .toString()
                    .subSequence(this.layout.getLineEnd(this.maxLines - 1) - 3, this.layout.getLineEnd(this.maxLines - 1))
                    .toString() != "..."
            ) {
                // In the example above this second pass keeps 37 characters and appends "..."
                // again.
                setText(text.subSequence(0, index - 3), TextView.BufferType.SPANNABLE)
                append("...")
            }
            ellipsized = text.subSequence(length() - 3, length()).toString() == "..." // Check ellipsize
        }
    } catch (e: Throwable) {
        // Any exception thrown while cutting is printed and false is returned, leaving the text as
        // far as it got.
        e.printStackTrace()
    }
    return ellipsized
}

fun String.removeMarkDownLinks(): String =
    Regex("\\[.*?\\]\\((.*?)\\)").replace(this) { match -> match.groups[1]?.value ?: ""}

/**
 * Each tag, '#' and '*' left in the formatted output is replaced by one space, so "<b>hi</b>"
 * becomes " hi ".
 */
fun String.toSimpleMarkDown(): String =
    BaseApp.getApplication().assembly.getInstance(MarkdownFormatter::class.java)
        .format(this).replace("<[^>]*>?|[#]|\\*".toRegex(), " ")

fun TextView.toSimpleMarkDown(markdownText: String): Boolean {
    text = markdownText.toSimpleMarkDown()
    return ellipsize()
}

/**
 * The formatter writes into this view first, because the deep link handler then reads this.text;
 * the result is ellipsize's answer.
 */
fun TextView.toMarkDown(markdownText: String, linkListener: (() -> Unit)? = null): Boolean {
    val markdownFormatter = BaseApp.getApplication().assembly.getInstance(MarkdownFormatter::class.java)
    val deepLinkHandler = BaseApp.getApplication().assembly.getInstance(DeepLinkHandler::class.java)
    markdownFormatter.withTextView(this, markdownText)
    deepLinkHandler.handle(this, text, linkListener)
    return ellipsize()
}

fun TextView.toMarkDownWithLinks(markdownText: String, linkListener: (() -> Unit)? = null) : Boolean {
    val regex = Regex("(\\[.*\\]\\(){0,}(http[s]?:\\/\\/[\\w\\S]+)")
    return toMarkDown(markdownText.replace(regex) { if (it.groupValues[1].isEmpty()) "[${it.value}](${it.value})" else it.value }, linkListener)
}

fun ExpandableTextView.toMarkDown(markdownText: String, linkListener: (() -> Unit)? = null) {
    // Returns silently when the expandable view has no expand_text child.
    val textView = findViewById<TextView>(R.id.expand_text) ?: return
    val markdownFormatter = BaseApp.getApplication().assembly.getInstance(MarkdownFormatter::class.java)
    val deepLinkHandler = BaseApp.getApplication().assembly.getInstance(DeepLinkHandler::class.java)
    deepLinkHandler.handle(textView, markdownFormatter.format(markdownText), linkListener)
    // Copies the inner view's processed text onto the ExpandableTextView once the handler has
    // finished.
    text = textView.text
}

@Throws(UnsupportedEncodingException::class)
fun String.splitQueryArguments(needDecode: Boolean = false): Map<String, String> {
    return split("&").map { pair ->
        pair.split("=", limit = 2).let {
            if(needDecode) {
                URLDecoder.decode(it[0], "utf-8") to URLDecoder.decode(it[1], "utf-8")
            } else {
                it[0] to it[1]
            }
        }
    }.toMap()
}

/**
 * The href is the literal '*'; passing the result through toHtml turns the anchor into a URLSpan
 * with that url.
 */
fun String.makeLinkString(): String = "<a href='*'>${this}</a>"

// Replaces <em> fragments with spans highlighted by the given color
fun String.makeSnippedHighlight(colorInt: Int): CharSequence {
    // Alpha is masked off: 0xFF00FF00 gives "#00FF00", since only six hex digits go into the CSS
    // colour.
    val hexColor = String.format("#%06X", 0xFFFFFF and colorInt)
    // The lazy match keeps several <em> fragments separate, and the last group is the captured
    // inner text.
    return replace("<em>(.+?)</em>".toRegex())
    {
        """<span style="background-color:${hexColor};">${it.groups.last()?.value.orEmpty()}</span>"""
    }.toHtml()
}

/**
 * Return link string that can be used to give a view a link behaviour. For using this link you need to add TextView {@link TextView#setMovementMethod}
 * @receiver String
 * @return Spannable
 */
fun String.makeLink(): Spannable = makeLinkString().toHtml()

/**
 * Unlike makeLink(), the href here is the given link, inserted as is between single quotes.
 */
fun String.makeLink(link: String): Spannable = "<a href='$link'>${this}</a>".toHtml()

/**
 * Give this spannable text some alpha channel
 * @receiver Spannable
 * @param alpha Float between 0.0 and 1.0, 0.0 is full transparency, 1.0 is full opacity
 * @param color The color to be applied
 * @return the same Spannable
 */
fun Spannable.alpha(alpha: Float, @ColorInt color: Int): Spannable {
    // An alpha of 0.5 gives 127 (127.5 truncated); the span covers the whole text.
    val alphaColor = ColorUtils.setAlphaComponent(color, (255f * alpha).toInt())
    setSpan(ForegroundColorSpan(alphaColor), 0, length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
    return this
}

/**
 * Any status other than FAILED or PASSED maps to ASSIGNED.
 */
fun MaterialStatus.toStatusMaterial() = when (this) {
    MaterialStatus.FAILED -> StatusMaterial.FAILURE
    MaterialStatus.PASSED -> StatusMaterial.SUCCESS
    else -> StatusMaterial.ASSIGNED
}
/**
 * An empty iterable gives 0, overflow wraps as Long arithmetic does, and inlining lets the
 * selector use a non-local return.
 */
inline fun <T> Iterable<T>.sumByLong(selector: (T) -> Long): Long {
    var sum = 0L
    for (element in this) {
        sum += selector(element)
    }
    return sum
}

/**
 * Relies on ComponentData's contains and its minus and plus assignment operators to remove a
 * present component or add a missing one.
 */
fun ComponentData.toggle(component: com.elberex.core.data.Component) {
    if (contains(component)) {
        this -= component
    } else {
        this += component
    }
}

/**
 * Each click goes through a ThrottleFirstClickListener built around the given function.
 */
fun View.setThrottleFirstClickListener(function: (View) -> Unit) {
    setOnClickListener(ThrottleFirstClickListener(function))
}


/**
 * TYPE_NULL stops text input from the keyboard, and disabling focus and long clicks keeps the
 * field from being edited or selected.
 */
fun EditText.readOnly() {
    inputType = InputType.TYPE_NULL
    isFocusable = false
    isLongClickable = false
}


/**
 * Pairs items of this list with items of the other by condition: [1,2] against [2,3] gives
 * (1,null), (2,2), then (null,3) for the unmatched right item; null lists count as empty.
 */
@JvmName("matched")
fun <T, R> List<T>?.matched(items: List<R>?, condition: (T, R) -> Boolean = {o1, o2 -> o1==o2}) =
    (items?.toMutableList() ?: mutableListOf()).let { rest ->
        this?.forEach { t ->
            rest.removeAll { condition(t, it) }
        }
        // Each left item takes the first matching right item, even one already used, so [2,2]
        // against [2] gives (2,2) twice.
        val pairs = this?.map { it to items?.firstOrNull { item -> condition(it, item) } } ?: emptyList()
        pairs.plus(rest.map { null to it })
    }

/**
 * Same density rule as Context.dp(Int), truncating the product to an Int.
 */
fun (View).dp(dp: Float) = (dp * (context.resources.displayMetrics.density)).toInt()


/**
 * Returns null for a file that ApiFile.isEmpty reports empty, so toModel yields no FileModel for
 * it; a null url becomes "".
 */
fun ApiFile.takeNotEmpty(): ApiFile? = if(ApiFile.isEmpty(this)) null else this
fun ApiFile.toModel(): FileModel? = this.takeNotEmpty()?.run { FileModel(url = url.orEmpty(), size = size) }

/**
 * Moves the view from one view-height below its place up into position; fillAfter keeps the last
 * frame, and a height of 0 before layout means no visible movement.
 */
fun View.slideUp(duration: Int = 700) {
    this.visibility = View.VISIBLE
    val slide = TranslateAnimation(0f, 0f, this.height.toFloat(), 0f)
    slide.duration = duration.toLong()
    slide.fillAfter = true
    this.startAnimation(slide)
}

/**
 * Moves the view from its place down by its own height; visibility stays VISIBLE and fillAfter
 * holds it at the lowered position.
 */
fun View.slideDown(duration: Int = 700) {
    this.visibility = View.VISIBLE
    val slide = TranslateAnimation(0f, 0f, 0f, this.height.toFloat())
    slide.duration = duration.toLong()
    slide.fillAfter = true
    this.startAnimation(slide)
}

/**
 * File.extension is the text after the last '.', or "" with no dot, and is lowercased with the
 * default locale before each lookup.
 */
fun File.isSupportFormats() : Boolean {
    val extension = this.extension.lowercase(Locale.getDefault())
    return LimitConstant.supportedExtensionImage.contains(extension)
            || LimitConstant.supportedExtensionImageJpgJpegPng.contains(extension)
            || LimitConstant.supportedExtensionVideo.contains(extension)
            || LimitConstant.supportedExtensionAudio.contains(extension)
            || LimitConstant.supportedExtensionDocument.contains(extension)
}

fun File.isSupportFile() : Boolean {
    val extension = this.extension.lowercase(Locale.getDefault())
    return LimitConstant.supportedExtensionVideo.contains(extension)
            || LimitConstant.supportedExtensionAudio.contains(extension)
            || LimitConstant.supportedExtensionDocument.contains(extension)
}

fun File.isSupportImage() : Boolean {
    val extension = this.extension.lowercase(Locale.getDefault())
    return LimitConstant.supportedExtensionImage.contains(extension)
            || LimitConstant.supportedExtensionImageJpgJpegPng.contains(extension)
}

fun File.isJpgJpegPngFile() : Boolean {
    val extension = this.extension.lowercase(Locale.getDefault())
    return LimitConstant.supportedExtensionImageJpgJpegPng.contains(extension)
}

/**
 * The receiver is the extension itself, not a file name: "PNG".isImage() checks "png".
 */
fun String.isImage() : Boolean {
    val extension = this.lowercase(Locale.getDefault())
    return LimitConstant.supportedExtensionImage.contains(extension)
            || LimitConstant.supportedExtensionImageJpgJpegPng.contains(extension)
}

fun String.isCanOpenImage() : Boolean {
    val extension = this.lowercase(Locale.getDefault())
    return LimitConstant.supportedExtensionImageJpgJpegPng.contains(extension)
}

fun String.isPdf() : Boolean {
    // Compared exactly to "pdf", with the case FileUtils.getExtension returns.
    val extension = FileUtils.getExtension(this)
    return extension == "pdf"
}

fun String.isImageFile() : Boolean {
    val extension = FileUtils.getExtension(this)
    return LimitConstant.supportedExtensionImageJpgJpegPng.contains(extension)
}

// Images are limited to 16 MB, other files to 100 MB
fun File.isAvailableSize(): Boolean {
    // The limit depends only on the extension, so a 20 MB ".png" is rejected while a 20 MB ".pdf"
    // passes.
    val extension = this.extension.lowercase(Locale.getDefault())
    return if (LimitConstant.supportedExtensionImageJpgJpegPng.contains(extension)) {
        this.length() <= 16777216L
    } else {
        this.length() <= 104857600L
    }
}

fun Float.getFormattedString() : String {
    // Rounds to two decimals in the default locale, then turns a decimal comma into a dot:
    // 3.14159f gives "3.14".
    return String.format("%.2f", this).replace(",", ".")
}

/**
 * Strips zeros after a decimal point, then a dangling point: "1.500" gives "1.5", "2.000" gives
 * "2", and "100" stays as is since it has no '.'.
 */
fun String.trimTrailingZero(): String {
    var result = this
    if (this.isNotEmpty()) {
        if (this.indexOf(".") >= 0) {
            result = result.replace("0*$".toRegex(),"")
            result = result.replace("\\.$".toRegex(),"")
        }
    }
    return result
}

/**
 * 25.percentOf(200) gives 12.5; an other of 0 produces Infinity, or NaN when both are 0, from
 * float division.
 */
fun Long.percentOf(other: Long) = this.toFloat() / other * 100.0f


/**
 * Lets the title wrap onto several lines; if no title view is found nothing changes.
 */
fun AlertDialog.enableMultilineTitle(): AlertDialog {
    findViewById<TextView>(R.id.alertTitle)?.apply {
        isSingleLine = false
    }
    return this
}

/**
 * Inside, show() resolves to the builder's own member, because members take precedence over
 * extensions.
 */
fun AlertDialog.Builder.show(): AlertDialog {
    return show()
}

fun AndroidView<*>.tint(@DrawableRes id: Int, @ColorRes colorId: Int): Drawable? = TintUtils.setDrawableTint(context, id, colorId)
fun Drawable.tint(context: Context, @ColorRes colorId: Int): Drawable? = TintUtils.setDrawableTint(context, this, colorId)

/**
 * The lazy lookup asks SupportServicesStore for the repository of this module's id and casts it to
 * T on first read, throwing if the type differs.
 */
inline fun <reified T: CompoundRepository<*>>  Interactor.getRepository(): Lazy<T> {
    return lazy {
        inject<SupportServicesStore>().getRepository(getModuleConfiguration().id) as T
    }
}


/**
 * Falls back to a new default ConfigurationModule when the screen's module is not an
 * ElberexModule.
 */
fun Interactor.getModuleConfiguration() = (screen.module as? ElberexModule)?.configuration ?: ConfigurationModule()

fun Presenter<*, *, *, *>.getModuleConfiguration() = (screen.module as? ElberexModule)?.configuration ?: ConfigurationModule()

/**
 * Null when the module is not an ElberexModule or it has no title.
 */
fun AndroidView<*>.getModuleTitle() = (screen.module as? ElberexModule)?.description?.title

/**
 * Round-trips the default settings through the parser's Gson, turning their untyped form into an
 * instance of T.
 */
inline fun <reified T: Any> ConfigurationModule.getSettings() = inject<ModuleSettingsParser>().run {
    defaultSettings.let {
        gson.fromJson(gson.toJson(it), T::class.java)
    }
}

/**
 * Null when no support module configuration exists for the type or it has no default settings;
 * otherwise converted like getSettings.
 */
inline fun <reified T: Any> Interactor.getSettingsByType(type: String): T? {
    val manager = inject<ConfigurationManager>()
    return manager.getSupportModuleConfiguration(type)
        ?.defaultSettings
        ?.let{ module ->
            inject<ModuleSettingsParser>().run {
                val moduleJson = gson.toJson(module)
                gson.fromJson(moduleJson, T::class.java)
            }
        }
}

/**
 * Same lookup as the Interactor overload, for presenters.
 */
inline fun <reified T: Any> Presenter<*,*,*,*>.getSettingsByType(type: String): T? {
    val manager = inject<ConfigurationManager>()
    return manager.getSupportModuleConfiguration(type)
        ?.defaultSettings
        ?.let{ module ->
            inject<ModuleSettingsParser>().run {
                val moduleJson = gson.toJson(module)
                gson.fromJson(moduleJson, T::class.java)
            }
        }
}

/**
 * Only values in Int range count: "3.5" and "99999999999" give false.
 */
fun String.isNumber() = this.toIntOrNull()!=null

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * The receiver carries no '#': "FF0000" parses to red, and anything Color.parseColor rejects
 * yields transparent.
 */
fun String.parseElberexColor(context: Context) =
    try {
        Color.parseColor("#$this")
    } catch (e: Throwable) {
        ContextCompat.getColor(context, android.R.color.transparent)
    }

fun View.showKeyboard() {
    // Focus is requested first so the input method has this view as its target.
    requestFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}


fun AndroidView<*>.getColor(@ColorRes id: Int) = ContextCompat.getColor(context, id)

/**
 * Null text clears the view; otherwise the text goes through toHtml before the deep link handler
 * applies it.
 */
fun TextView.setDeeplinkText(text: String?, linkListener: (() -> Unit)? = null) {
    if(text!=null) {
        BaseApp.getApplication().assembly.getInstance(DeepLinkHandler::class.java).handle(
            this,
            text.toHtml(),
            linkListener
        )
    } else {
        setText(null)
    }
}

/**
 * "abcdef".toStringLimit(3) gives "abc..."; a format without "%s" is appended, so "…" gives
 * "abc…", and strings within the limit are returned unchanged.
 */
fun String.toStringLimit(limit: Int, format: String = "%s..."): String {
    return if (this.length > limit) {
        if (format.contains("%s")) {
            String.format(format, this.take(limit))
        } else {
            this.take(limit) + format
        }
    } else {
        this
    }
}

/**
 * 300 px at density 2 gives 150 dp.
 */
fun Context.toDp(pixel: Int): Float {
    val displayMetrics = this.resources.displayMetrics
    return pixel.toFloat() / displayMetrics.density
}

/**
 * The result is truncated, so 1.3 dp at density 2 gives 2 px.
 */
fun Context.toPx(dp: Float): Int {
    val displayMetrics = this.resources.displayMetrics
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics).toInt()
}

/**
 * Replaces the first "<company_id>" segment in place, so "/api/<company_id>/users" with 42 becomes
 * "/api/42/users"; the same Url object is returned.
 */
fun Url.convertTemplateUrlCompanyId(companyId: Int): Url {
    val templatePathSegment = pathSegments.firstOrNull { it == "<company_id>" }

    if(templatePathSegment != null) {
        val index = pathSegments.indexOf("<company_id>")
        pathSegments[index] = companyId.toString()
    }
    return this
}

/**
 * Only creates the dialog; the caller must show it, and the colours are set in the show listener
 * once the dialog's buttons exist.
 */
fun MaterialAlertDialogBuilder.showWithCustomizeButtons(
    @ColorRes positiveColor: Int? = null,
    @ColorRes negativeColor: Int? = null
): AlertDialog {
    val alertDialog = create()

    alertDialog.setOnShowListener {
        positiveColor?.let {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, it))
        }

        negativeColor?.let {
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, it))
        }
    }

    return alertDialog
}


/**
 * Multiplies block size by available blocks on the volume holding the app's external files
 * directory.
 */
val Context.availableSpaceOnDevice: Long
    get() {
        val externalStatPath = this.getExternalFilesDir(null)
        val stat = StatFs(externalStatPath?.path)
        return stat.blockSizeLong * stat.availableBlocksLong
    }


/**
 * "US" maps 'U' (85) to 127482, U+1F1FA, and 'S' to U+1F1F8, the regional indicator pair drawn as
 * a flag; countries not two letters long give "".
 */
fun Locale.getFlag(): CharSequence = country.takeIf {
    it.length == 2 // Locale flags consist of two chars
}?.flatMap {
    Character.toChars(it.code + 127397).toList() // Shift the letter into the regional indicator symbols
}?.joinToString("")
    ?.run {
        try {
            // Falls back to a plain SpannableString when EmojiCompat throws, for example before it
            // is initialised.
            EmojiCompat.get().process(this)
        } catch (e: Throwable) {
            SpannableString.valueOf(this)
        }
    }
    ?: ""


/**
 * The safe cast and call mean a missing input service does nothing; the flags value 0 requests no
 * special hiding behaviour.
 */
fun View.hideKeyboard() {
    val imm = this.context
        .getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager?
    imm?.hideSoftInputFromWindow(this.windowToken, 0)
}

/**
 * Each size slot is filled with a conversion of origin; a null origin leaves every slot null.
 */
fun ImageDto.toImage(): Image = Image().let {
    it.origin = origin?.toApiFile()
    it.xlarge = origin?.toApiFile()
    it.large= origin?.toApiFile()
    it.medium= origin?.toApiFile()
    it.small = origin?.toApiFile()
    it
}

/**
 * A null size becomes 0.
 */
fun FileDto.toApiFile(): ApiFile = ApiFile(
    url= url,
    size = size?:0
)

/**
 * Prepends a viewport meta tag fixing the scale at 1, which also stops pinch zoom; no base url or
 * history url is given.
 */
@BindingAdapter("setText")
fun WebView.loadDataWithBaseURL(text: String) {
    loadDataWithBaseURL(
        null,
        "<meta name=\"viewport\" " +
                "content=\"width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1\">" + text,
        "text/html",
        Charsets.UTF_8.toString(),
        null
    )
}

/**
 * The local copy is named after the url's last path segment, so ".../img/a.png" is looked up as
 * filesDir/a.png; a null image or empty url loads null and Glide shows its placeholder.
 */
@BindingAdapter("imageUrl", "placeholderId", requireAll = false)
fun ImageView.setImage(image: ImageModel?, @DrawableRes placeHolderResId: Int?=null) {
    val url = image
        ?.origin
        ?.url
        ?.takeIf { it.isNotEmpty() }
        ?.let {
            val rootFolder = context.filesDir.absolutePath
            val fileName = it.substring(it.lastIndexOf("/") + 1, it.length)

            val filePath = "${rootFolder}/$fileName"
            val file = File(filePath)
            // If the file is already stored in the app's files dir, Glide loads the local copy instead of the url
            if (file.exists()) file else it
        }

    // waitForLayout makes Glide wait for the view's laid-out size, and clearOnDetach clears the
    // request when the view is detached.
    Glide.with(this)
        .load(url)
        .placeholder(placeHolderResId ?: R.drawable.ic_material_stub)
        .into(this)
        .waitForLayout()
        .clearOnDetach()
}


/**
 * Same lookup as the overload above, adding a fallback drawable that defaults to the placeholder
 * and is shown for a null or empty url.
 */
@BindingAdapter("imageUrl", "placeholderId", "fallbackId", requireAll = false)
fun ImageView.setImage(
    image: ImageModel?,
    placeHolderResId: Int = R.drawable.ic_material_stub,
    fallbackResId: Int = placeHolderResId
) {
    val url = image
        ?.origin
        ?.url
        ?.takeIf { it.isNotEmpty() }
        ?.let {
            val rootFolder = context.filesDir.absolutePath
            val fileName = it.substring(it.lastIndexOf("/") + 1, it.length)

            val filePath = "${rootFolder}/$fileName"
            val file = File(filePath)
            // If the file is already stored in the app's files dir, Glide loads the local copy instead of the url
            if (file.exists()) file else it
        }

    Glide.with(this)
        .load(url)
        .placeholder(placeHolderResId)
        .fallback(fallbackResId)
        .into(this)
        .waitForLayout()
        .clearOnDetach()
}

/**
 * Calls the listener only when the adapter's item count differs from the last one seen, after any
 * data notification, not at registration.
 */
fun <T : RecyclerView.ViewHolder> RecyclerView.Adapter<T>.addOnChangeListener(listener: (Int) -> Unit) {
    registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {

        // Starting at -1 makes the first notification always report, even for an empty adapter.
        private var prevItemCount: Int = -1

        override fun onChanged() {
            super.onChanged()
            invalidate()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            super.onItemRangeChanged(positionStart, itemCount)
            invalidate()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
            super.onItemRangeChanged(positionStart, itemCount, payload)
            invalidate()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            invalidate()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            invalidate()
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount)
            invalidate()
        }

        fun invalidate() {
            // Reads the adapter's own itemCount, since the observer has no property of that name.
            val itemCount = itemCount
            if (itemCount != prevItemCount) {
                prevItemCount = itemCount
                listener(itemCount)
            }
        }
    })
}

/**
 * Hidden views return false without waiting; otherwise it waits for a layout, reuses the cached
 * Ellipsis tag when its visible text matches, and else truncates to three characters before the
 * end of the last visible line plus "...".
 */
suspend fun TextView.isEllipsized() = if (this.visibility == View.VISIBLE) {
    val layout = waitForLayout()
    if (tag is Ellipsis && (tag as Ellipsis).visibleText == text) {
        (tag as Ellipsis).ellipsized
    } else {
        val originText = this.text
        val maxLines = maxLines
        val ellipsized = layout.lineCount > maxLines
        if (ellipsized) {
            setText(originText.subSequence(0, layout.getLineEnd(maxLines - 1) - 3), TextView.BufferType.SPANNABLE)
            append("...")
        }
        // Caches the original text and the result on the view's tag for later calls.
        setTag(Ellipsis(originText, originText, ellipsized))
        ellipsized
    }
} else {
    false
}

/**
 * If the layout is missing, a runnable re-posts itself on each turn of the view's queue until one
 * exists, then completes the deferred that the caller awaits.
 */
suspend fun TextView.waitForLayout(): Layout {
    val deferred = CompletableDeferred<Layout>()
    if (layout == null) {
        post(object : Runnable {
            override fun run() {
                if (layout != null) {
                    deferred.complete(layout)
                } else {
                    removeCallbacks(this)
                    post(this)
                }
            }
        })
    } else {
        deferred.complete(layout)
    }

    return deferred.await()
}

/**
 * Only text and resource messages are shown; other message types are ignored.
 */
fun AndroidView<*>.showMessage(message: Message) {
    val text = when(message) {
        is Message.Text -> message.string
        is Message.Resource -> context.string(message.stringId)
        else -> null
    }

    if(text!=null) {
        Notifier.notify(root, text, Notifier.Length.LONG)
    }
}

/**
 * Builds a throwaway AndroidScreen bound to this screen's module, runs it through construct,
 * created, showed and onCreate in that order, passes it to block, and destroys it when the host
 * screen is destroyed.
 */
fun AndroidView<*>.withAndroidScreen(block: (AndroidScreen) -> Unit)  {
    val androidScreen = object : AndroidScreen() {}
    androidScreen.bind(screen.module)
    if(!androidScreen.isConstructed()) {
        val activity = activity
        val container = FrameLayout(activity)
        val root = View(activity)
        // A not-yet-constructed screen is given a fresh FrameLayout container and an empty View as
        // its root before construction.
        androidScreen.view.initAndroidView(container, root, activity)
        androidScreen.construct()
        androidScreen.created()
    }
    androidScreen.showed()
    androidScreen.onCreate()
    block(androidScreen)
    screen.addLifecycleListener(object : Screen.LifecycleListener {
        override fun onDestroy() {
            androidScreen.destroy()
        }
    })
}


//ToModel

fun Image.toModel(): ImageModel = ImageModel(
    small = FileModel(url = small?.url.orEmpty(), size = small?.size ?: 0),
    medium = FileModel(url = medium?.url.orEmpty(), size = medium?.size ?: 0),
    large = FileModel(url = large?.url.orEmpty(), size = large?.size ?: 0),
    origin = FileModel(url = origin?.url.orEmpty(), size = origin?.size ?: 0),
    xlarge = FileModel(url = xlarge?.url.orEmpty(), size = xlarge?.size ?: 0)
)
