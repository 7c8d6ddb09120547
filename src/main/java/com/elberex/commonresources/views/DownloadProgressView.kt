/*
 * Shows a download's status as an icon, a progress bar and a caption, all driven by a single
 * `setState` call. `setState` stores the state, the percent and the size, and animates the bar
 * toward the new percent. When the state changes it also sets the bar's visibility and mode, picks
 * the caption's text appearance and refreshes the drawable state. On any change it rebuilds the
 * caption through an optional `StringProvider`. The drawable state carries one custom attribute
 * per download state, so state-list drawables for the icon and the bar can pick their matching
 * image.
 */
package com.elberex.commonresources.views

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.Property
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import androidx.core.widget.TextViewCompat

import com.elberex.commonresources.R_2

class DownloadProgressView : FrameLayout {

    /**
     * Kept so that `drawableStateChanged` can resolve a state-list's current child for the bar;
     * `setProgressDrawable` replaces it.
     */
    private var progressDownloadDrawable: Drawable? = null
    /**
     * Resolved on first use, so these rely on the layout inflated in the constructor.
     */
    private val imageView: ImageView by lazy { findViewById<ImageView>(R_2.id.image) }
    private val progressView: ProgressBar by lazy { findViewById<ProgressBar>(R_2.id.progress) }
    private val captionTextView: TextView by lazy { findViewById<TextView>(R_2.id.caption) }

    /**
     * Null until the first `setState`; `onCreateDrawableState` treats null like `NEED_DOWNLOAD`,
     * while `invalidateState` and `invalidateText` do nothing for it.
     */
    private var downloadState: State? = null
    private var downloadSize: Long = 0
    /**
     * Because `setState` defaults each argument to the stored value, calling `setState(state)`
     * keeps this percent and the size.
     */
    private var downloadProgress: Int = -1

    private var stringProvider: StringProvider? = null

    /**
     * Zero stands for "no style" and is also the fallback passed to `getResourceId`.
     */
    private var textNormalStyle = 0
    private var textProgressStyle = 0
    private var textErrorStyle = 0

    /**
     * Built once and reused for every progress change; auto-cancel stops another `ObjectAnimator`
     * on the same bar and property when this one starts.
     */
    @Suppress("CheckResult")
    private val progressBarAnimator: ObjectAnimator by lazy {
        ObjectAnimator.ofInt(progressView, ProgressProperty, 0)
                .apply {
                    setAutoCancel(true)
                    interpolator = ProgressInterpolator
                    duration = ProgressAnimationDuration
                }
    }

    constructor(context: Context) : this(context, null)

    /**
     * Falls back to the theme's `downloadProgressViewStyle` attribute for default styling.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R_2.attr.downloadProgressViewStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context)
                .inflate(R_2.layout.view_elberex_download_progress, this, true)
        // Must run after inflation, because `prepare` calls `setDrawable`, which touches the image
        // child.
        prepare(attrs, defStyleAttr)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(context)
                .inflate(R_2.layout.view_elberex_download_progress, this, true)
    }

    /**
     * `null` and `NEED_DOWNLOAD` share one attribute, and so do both error states; for example
     * `DOWNLOADING` adds `state_download_pause` and `PAUSED` adds `state_download_resume`.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // one extra slot for the download state attribute
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        val state = downloadState

        val stateAttr = when (state) {
            null, State.NEED_DOWNLOAD -> R_2.attr.state_download_available
            State.IN_QUEUE -> R_2.attr.state_download_queue
            State.DOWNLOADING -> R_2.attr.state_download_pause
            State.PAUSED -> R_2.attr.state_download_resume
            State.UPDATE -> R_2.attr.state_download_update
            State.DOWNLOADED -> R_2.attr.state_download_completed
            State.ERROR_NO_SPACE,
            State.ERROR -> R_2.attr.state_download_error
        }

        // Writes the attribute into the slot reserved above.
        View.mergeDrawableStates(
                drawableState,
                intArrayOf(stateAttr)
        )

        return drawableState
    }

    /**
     * Runs after `refreshDrawableState` in `invalidateState`. The image gets the state directly.
     * For a state-list progress drawable, the matching child goes to the bar, or the whole
     * drawable if no child matches. A null drawable clears both of the bar's drawables.
     */
    override fun drawableStateChanged() {
        super.drawableStateChanged()

        imageView.setImageState(drawableState, false)

        val drawable = progressDownloadDrawable?.let {
            if(it is StateListDrawable) {
                it.setState(drawableState)
                it.current?: progressDownloadDrawable
            } else
                progressDownloadDrawable
        }

        // Both the indeterminate and the determinate drawable are set, so the queue and the
        // progress modes draw the same image.
        progressView.indeterminateDrawable = drawable
        progressView.progressDrawable = drawable
    }

    private fun prepare(attrs: AttributeSet?, defStyleAttr: Int) {
        var progressDrawable: Drawable? = null
        // Reads the XML attributes first, then the theme style named by `defStyleAttr`.
        context.obtainStyledAttributes(attrs, R_2.styleable.DownloadProgressView, defStyleAttr, 0).run {
            try {
                progressDrawable = getDrawable(R_2.styleable.DownloadProgressView_dpv_drawable)
                progressDownloadDrawable = getDrawable(R_2.styleable.DownloadProgressView_dpv_progress_drawable)
                textNormalStyle = getResourceId(R_2.styleable.DownloadProgressView_dpv_text_style, textNormalStyle)
                textProgressStyle = getResourceId(R_2.styleable.DownloadProgressView_dpv_text_progress_style, textProgressStyle)
                textErrorStyle = getResourceId(R_2.styleable.DownloadProgressView_dpv_text_error_style, textErrorStyle)

                // the provider class is instantiated by name from the layout attribute
                val string = getString(R_2.styleable.DownloadProgressView_dpv_string_provider_class)
                stringProvider = string?.let {
                    try {
                        // The class needs a public no-argument constructor; a class that is not a
                        // `StringProvider` gives null through `as?`, and any thrown error is
                        // printed and also leaves null.
                        Class.forName(it).newInstance() as? StringProvider
                    } catch (ex: Throwable) {
                        ex.printStackTrace()
                        null
                    }
                }
            } finally {
                recycle()
            }
        }

        setDrawable(progressDrawable)

        // The layout editor preview shows a download at 20 percent of 2300; with a provider, its
        // caption gets 460.
        if (isInEditMode)
            setState(State.DOWNLOADING, 20, 2300L)
    }

    /**
     * Pushes the drawable to the bar as-is, without state resolution; the next
     * `drawableStateChanged` picks the state-list child.
     */
    fun setProgressDrawable(progressDrawable: Drawable?) {
        progressDownloadDrawable = progressDrawable
        progressView.indeterminateDrawable = progressDrawable
        progressView.progressDrawable = progressDrawable
    }

    fun setDrawable(drawable: Drawable?) {
        imageView.setImageDrawable(drawable)
    }

    /**
     * The caption is not rebuilt here; a new provider shows only after a `setState` call that
     * changes something.
     */
    fun setStringProvider(provider: StringProvider?) {
        stringProvider = provider
    }

    /**
     * Refreshing the drawable state triggers `onCreateDrawableState` and then
     * `drawableStateChanged`.
     */
    private fun invalidateState() {
        when (downloadState) {
            State.NEED_DOWNLOAD -> setNonDownloadedState()
            State.IN_QUEUE -> setInQueueState()
            State.DOWNLOADING -> setDownloadingState()
            State.PAUSED -> setPausedState()
            State.UPDATE -> setNeedUpdateState()
            State.DOWNLOADED -> setDownloadedState()
            State.ERROR_NO_SPACE,
            State.ERROR -> setErrorState()
            else -> {}
        }

        refreshDrawableState()
    }

    /**
     * If the provider is missing, or returns null for the current state, the caption is cleared
     * and hidden.
     */
    private fun invalidateText() {
        val text = stringProvider?.run {
            when (downloadState) {
                State.NEED_DOWNLOAD -> getDownloadAvailable(downloadSize)
                State.IN_QUEUE -> getInQueueString()
                // The percent is applied before dividing by 100: size 2350 and progress 20 give
                // 2350 * 20 / 100 = 470.
                State.DOWNLOADING -> getDownloadingString(downloadSize * downloadProgress / 100)
                State.PAUSED -> getPausedString()
                State.UPDATE -> getUpdateString()
                State.DOWNLOADED -> getDownloadedString(downloadSize)
                State.ERROR_NO_SPACE -> getNoSpaceErrorString()
                State.ERROR -> getErrorString()
                else -> null
            }
        }

        if (text != null) {
            captionTextView.setText(text)
            captionTextView.visibility = VISIBLE
        } else {
            captionTextView.setText(null)
            captionTextView.visibility = GONE
        }
    }

    /**
     * Callers pass only what changes, for example `setState(progress = 50)` keeps the state and
     * the size. Progress is animated on every call, the state layout only on a state change, and
     * the text on any change.
     */
    fun setState(state: State? = downloadState, progress: Int = downloadProgress, size: Long = downloadSize) {
        val stateChanged = downloadState != state
        val other = downloadProgress != progress || downloadSize != size

        downloadState = state
        downloadProgress = progress
        downloadSize = size

        // Restarts the animation even when the percent is unchanged.
        onProgressChanged(progress)
        if (stateChanged)
            invalidateState()
        if (stateChanged || other)
            invalidateText()
    }

    /**
     * `UPDATE`, `DOWNLOADING` and `PAUSED` share this layout: a determinate bar and the progress
     * text style.
     */
    private fun setNeedUpdateState() {
        showProgress()
        setProgressCaption()
    }

    private fun setErrorState() {
        hideProgress()
        setErrorCaption()
    }

    private fun setNonDownloadedState() {
        hideProgress()
        normalCaption()
    }

    private fun setDownloadingState() {
        showProgress()
        setProgressCaption()
    }

    private fun setPausedState() {
        showProgress()
        setProgressCaption()
    }

    /**
     * The queue is the only state with an indeterminate bar.
     */
    private fun setInQueueState() {
        showProgress(true)
        normalCaption()
    }

    private fun setDownloadedState() {
        hideProgress()
        normalCaption()
    }

    private fun showProgress(infinity: Boolean = false) {
        progressView.isIndeterminate = infinity
        progressView.visibility = VISIBLE
    }

    private fun hideProgress() {
        progressView.visibility = GONE
    }

    /**
     * Direct caption overrides; the next `setState` that changes anything overwrites the text and
     * the visibility.
     */
    fun setText(text: String) {
        captionTextView.text = text
    }

    fun showCaption() {
        captionTextView.visibility = VISIBLE
    }

    fun hideCaption() {
        captionTextView.visibility = GONE
    }

    /**
     * With a single target value, the animator reads its start value from the bar, so the bar
     * moves from its current progress to the new one over 80 ms.
     */
    private fun onProgressChanged(progress: Int) {
        progressBarAnimator.cancel()
        progressBarAnimator.setIntValues(progress)
        progressBarAnimator.start()
    }

    private fun setProgressCaption() {
        TextViewCompat.setTextAppearance(captionTextView, textProgressStyle)
    }

    private fun normalCaption() {
        TextViewCompat.setTextAppearance(captionTextView, textNormalStyle)
    }

    private fun setErrorCaption() {
        TextViewCompat.setTextAppearance(captionTextView, textErrorStyle)
    }

    enum class State {
        NEED_DOWNLOAD,
        IN_QUEUE,
        DOWNLOADING,
        PAUSED,
        UPDATE,
        DOWNLOADED,
        ERROR_NO_SPACE,
        ERROR
    }

    /**
     * Sizes use the same units as the `size` passed to `setState`; for `DOWNLOADING` the size is
     * the part already downloaded.
     */
    interface StringProvider {
        fun getDownloadAvailable(size : Long): String?
        fun getInQueueString(): String?
        fun getDownloadingString(size: Long): String?
        fun getPausedString(): String?
        fun getUpdateString(): String?
        fun getDownloadedString(size: Long): String?
        fun getNoSpaceErrorString(): String?
        fun getErrorString(): String?
    }

    companion object {

        private val ProgressInterpolator: Interpolator = LinearInterpolator()
        private const val ProgressAnimationDuration: Long = 80L

        /**
         * Lets `ObjectAnimator` read and write `ProgressBar.progress` through direct calls,
         * without reflection.
         */
        private val ProgressProperty: Property<ProgressBar, Int> =
                object : Property<ProgressBar, Int>(Int::class.java, "progress") {
                    override fun get(`object`: ProgressBar): Int {
                        return `object`.progress
                    }

                    override fun set(`object`: ProgressBar, value: Int) {
                        `object`.progress = value
                    }
                }
    }
}
