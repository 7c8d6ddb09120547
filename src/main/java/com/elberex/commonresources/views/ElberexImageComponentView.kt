/*
 * Displays images through Glide, with optional rounded or circular clipping, a placeholder and
 * size selection for remote images. Constructors read XML attributes in init. Each setter for
 * style, radius, type or autosize calls applyOptions, which rebuilds the shared requestOptions
 * that later loads apply. Remote images go through setImage(Image?), which posts so width and
 * height are known, picks a size, then lets setImageBySize resolve a URL and prefer a local file.
 * Load results reach registered GlideListener objects via the requestListener created in init,
 * which also updates isImageLoaded.
 */
package com.elberex.commonresources.views

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.elberex.commonresources.R_2
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.dp
import java.io.File

class ElberexImageComponentView : AppCompatImageView {

    /**
     * Read only by init to decide whether XML attributes are applied; the setter also reapplies
     * request options.
     */
    private var ignoreAttrs: Boolean = false

    fun setIgnoreAttrs(value: Boolean) {
        ignoreAttrs = value
        applyOptions()
    }

    /**
     * Set to true by the request listener when a Glide load completes and to false when it fails;
     * outside code can only read it.
     */
    var isImageLoaded: Boolean = false
        private set(value) {
            field = value
        }

    private var typeImage: TypeImage = TypeImage.NORMAL

    fun setTypeImage(typeImage: TypeImage) {
        this.typeImage = typeImage
        applyOptions()
    }

    private var style: Style = Style.Squad

    fun setStyle(style: Style) {
        this.style = style
        applyOptions()
    }

    private var radius: Int = 0

    fun setRadius(radius: Int) {
        this.radius = radius
        applyOptions()
    }

    /**
     * Shown while a load runs, used as the fallback when setImageBySize gets null, and passed to
     * listeners on error; setPlaceholderRes replaces it without rebuilding request options.
     */
    var placeholder: Drawable? = null

    fun setPlaceholderRes(placeholderId: Int) {
        placeholder = ContextCompat.getDrawable(context, placeholderId)
    }

    /**
     * Built by applyOptions from style, radius and scaleType; null means loads add no transform.
     * Being public, an outside assignment lasts until the next setter that calls applyOptions.
     */
    var requestOptions: RequestOptions? = null

    private var requestListener: RequestListener<Drawable>? = null

    private var autoSize: Boolean = false

    fun setAutosize(value: Boolean) {
        autoSize = value
        applyOptions()
    }

    /**
     * Requested variant of a remote Image, set from XML or, with autoSize on, recomputed from the
     * view's dimensions on each setImage(Image?).
     */
    private var size: Image.Size = Image.Size.ORIGIN

    // region Constructors
    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs)
    }
    // endregion

    @SuppressLint("ResourceType")
    fun init(attrs: AttributeSet?) {
        // The listener must exist before any load, since setImageBySize hands it to Glide.
        applyRequestListener()
        if (!ignoreAttrs) {
            attrs?.let {
                val styledAttr =
                    context.obtainStyledAttributes(it, R_2.styleable.ElberexImageComponentView, 0, 0)
                // scaleType is a framework attribute outside the custom styleable, so it is read
                // from its own one-entry array.
                val attrsParentSize = intArrayOf(android.R.attr.scaleType)
                val parentAttrs =
                    context.obtainStyledAttributes(it, attrsParentSize, 0, 0)
                try {
                    autoSize =
                        styledAttr.getBoolean(R_2.styleable.ElberexImageComponentView_autosize, autoSize)
                    // The stored integer maps 2 to Round, 3 to Circle and anything else, including
                    // the default ordinal 0, to Squad.
                    style = Style.valueOf(
                        styledAttr.getInteger(
                            R_2.styleable.ElberexImageComponentView_image_style,
                            style.ordinal
                        )
                    )
                    // A missing attribute defaults to 3, giving ORIGIN; values outside 0..3 also
                    // fall back to ORIGIN.
                    size = when (styledAttr.getInteger(
                        R_2.styleable.ElberexImageComponentView_size_image,
                        3
                    )) {
                        0 -> Image.Size.SMALL
                        1 -> Image.Size.MEDIUM
                        2 -> Image.Size.LARGE
                        3 -> Image.Size.ORIGIN
                        else -> Image.Size.ORIGIN
                    }
                    radius =
                        styledAttr.getInteger(R_2.styleable.ElberexImageComponentView_radius_image, radius)
                    placeholder = styledAttr.getDrawable(R_2.styleable.ElberexImageComponentView_placeholder)
                    // The XML integer indexes ScaleType.values(); without the attribute the
                    // CENTER_CROP ordinal is used.
                    setScaleType(
                        ScaleType.values()[parentAttrs.getInt(
                            attrsParentSize.indexOf(android.R.attr.scaleType),
                            ScaleType.CENTER_CROP.ordinal
                        )]
                    )
                    // The default NORMAL.type is 1, giving NORMAL; any other stored value gives
                    // WIDE.
                    typeImage = TypeImage.valueOf(
                        styledAttr.getInteger(
                            R_2.styleable.ElberexImageComponentView_type_image,
                            TypeImage.NORMAL.type
                        )
                    )
                    // Runs after scaleType and style are set, because applyOptions reads both.
                    applyOptions()
                } finally {
                    // Both typed arrays are recycled even when parsing throws.
                    styledAttr.recycle()
                    parentAttrs.recycle()
                }
            }
        }
        // In the layout editor no load runs, so the placeholder, or a framework gallery icon when
        // there is none, is shown.
        if (isInEditMode) {
            if (placeholder != null) {
                setImageDrawable(placeholder)
            } else {
                setImageResource(android.R.drawable.ic_menu_gallery)
            }
        }
    }
    private fun applyRequestListener() {
        requestListener = object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                isImageLoaded = false
                glideListeners.forEach { listener ->
                    listener?.onError(placeholder)
                }
                // Returning false lets Glide continue its normal failure handling on the target.
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                isImageLoaded = true
                glideListeners.forEach { listener ->
                    listener?.onSuccess(resource)
                }
                // Returning false lets Glide still set the drawable on this view after listeners
                // are notified.
                return false
            }
        }
    }

    private fun applyOptions() {
        // Only FIT_CENTER keeps a fit transform; every other scale type is cropped to fill. Only
        // the Round style uses this transform.
        val scaleTypeTransform = when (scaleType) {
            ScaleType.FIT_CENTER -> FitCenter()
            else -> CenterCrop()
        }

        when (style) {
            Style.Round -> {
                // Corners are rounded only for a positive radius, which is passed through dp
                // before RoundedCorners receives it.
                if (radius > 0) {
                    requestOptions =
                        RequestOptions().transform(
                            scaleTypeTransform,
                            RoundedCorners(context.dp(radius))
                        )
                }
            }
            Style.Circle -> {
                // The circle crop ignores both radius and scaleType.
                requestOptions = RequestOptions.circleCropTransform()
            }
            else -> {
                requestOptions = null
            }
        }
    }

    fun setImage(image: Image?) {
        // Posting defers the work until pending layout is done, so autosize reads measured width
        // and height instead of zero.
        post {
            if (autoSize) {
                // NORMAL and WIDE images pick their size through different ratio helpers, from the
                // same width and height.
                size = if (typeImage == TypeImage.NORMAL) {
                    Image.Ratio.autosize(width, height)
                } else {
                    Image.WideRatio.autosize(width, height)
                }
            }
            setImageBySize(image)
        }
    }

    fun setImage(
        drawableRes: Int
    ) {
        setImageInternal(ContextCompat.getDrawable(context, drawableRes))
    }

    fun setImage(drawable: Drawable) {
        setImageInternal(drawable)
    }

    fun setImage(drawable: Bitmap) {
        setImageInternal(BitmapDrawable(context.resources, drawable))
    }

    /**
     * Local drawables also go through Glide, so they get the same transforms and placeholder, but
     * not the request listener.
     */
    private fun setImageInternal(drawable: Drawable?) {
        // Nothing is loaded when the context is a finishing or destroyed Activity.
        val context = getContextForGlide() ?: return

        val requestBuilder = Glide.with(context)
                .asDrawable()
                .load(drawable)
        requestOptions?.let { requestBuilder.apply(it) }
        placeholder?.let { requestBuilder.placeholder(it) }
        requestBuilder.into(this)
    }

    fun setImageBySize(image: Image?) {
        if (image != null) {
            var url: String?
            glideListeners.forEach { listener ->
                listener?.onStart()
            }
            // Uses the exact variant when the image has it; otherwise getAnySizeUrl supplies a
            // substitute URL, which may be null.
            url = if (image.hasSize(size)) {
                image.getApiFile(size)?.url
            } else {
                image.getAnySizeUrl(size)
            }
            // A locally stored copy named after the last URL segment is preferred over the network
            val filePath = url?.let {
                // For example a URL ending in /a/b.jpg maps to filesDir/b.jpg; a null url gives an
                // empty path, whose File does not exist.
                val fileName =
                    it.substring(
                        it.lastIndexOf("/") + 1,
                        it.length
                    )
                "${
                    context.filesDir.absolutePath
                }/$fileName"
            }.orEmpty()
            val file = File(filePath)
            // Nothing is loaded for a finishing or destroyed Activity context, although onStart
            // has already fired.
            val context = getContextForGlide() ?: return
            val requestBuilder = Glide.with(context)
                    .asDrawable()
                    .run {
                        if(file.exists()) {
                            load(file)
                        } else {
                            load(url)
                        }
                    }
                    .listener(requestListener)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            requestOptions?.let { requestBuilder.apply(it) }
            placeholder?.let { requestBuilder.placeholder(it) }
            // waitForLayout makes Glide wait for this view's layout before sizing the request, and
            // clearOnDetach clears it when the view leaves the window.
            requestBuilder.into(this)
                    .waitForLayout()
                    .clearOnDetach()
        } else {
            // With no image, the placeholder is loaded as a plain drawable and listeners get
            // onError without a preceding onStart.
            placeholder?.let { setImage(it) }
            glideListeners.forEach { listener -> listener?.onError(placeholder) }
        }
    }

    /**
     * Returns null only when the context is an Activity that is finishing or destroyed; any other
     * context is returned unchanged.
     */
    private fun getContextForGlide(): Context? {
        var context: Context? = context
        if (context is Activity) {
            val activity = context
            val activityIsDead = activity.isFinishing || activity.isDestroyed
            if (activityIsDead) {
                context = null
            }
        }
        return context
    }

    /**
     * Listeners are called in list order; null entries are skipped by the safe calls.
     */
    var glideListeners: MutableList<GlideListener?> = mutableListOf()

    interface GlideListener {
        fun onStart()
        fun onError(placeholder: Drawable?)
        fun onSuccess(drawable: Drawable)
    }

    enum class Style {
        Squad,
        Round,
        Circle;

        companion object {
            /**
             * Round and Circle are matched by the integers 2 and 3, not by their ordinals 1 and 2.
             */
            fun valueOf(int: Int) = when (int) {
                2 -> Round
                3 -> Circle
                else -> Squad
            }
        }
    }

    enum class TypeImage(val type: Int) {
        NORMAL(1),
        WIDE(2);

        companion object {
            fun valueOf(type: Int) = if (type == 1) NORMAL else WIDE
        }
    }

    companion object AlphaConstants {
        const val ALPHA_20 = 0.2f
        const val ALPHA_100 = 1f
    }

}
