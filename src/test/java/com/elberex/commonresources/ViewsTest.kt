/*
 * Robolectric tests of the library's custom views. Each view is built from a fresh attribute set,
 * driven by setters or simulated taps, and checked through child views found by id, its drawable
 * state or its fields. TestCaptions is the download view's caption provider, which an attribute
 * names by its class. The edit text tests lay the field out before sending raw touches near its
 * right edge.
 */
package com.elberex.commonresources

import android.app.Application
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import com.elberex.commonresources.views.DownloadProgressView
import com.elberex.commonresources.views.DownloadProgressView.State
import com.elberex.commonresources.views.ElberexCheckBox
import com.elberex.commonresources.views.ElberexCircleProgressTextView
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.commonresources.views.ElberexRadioButton
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Captions that name the state and the size they were given. */
class TestCaptions : DownloadProgressView.StringProvider {
    /**
     * Each sized caption repeats the size it is given, so an expected text such as "available
     * 2300" shows which provider method the view called and with what size.
     */
    override fun getDownloadAvailable(size: Long) = "available $size"
    override fun getInQueueString() = "queued"
    override fun getDownloadingString(size: Long) = "downloading $size"
    override fun getPausedString() = "paused"
    override fun getUpdateString() = "update"
    override fun getDownloadedString(size: Long) = "downloaded $size"
    override fun getNoSpaceErrorString() = "no space"
    /**
     * There is no error caption, and the ERROR case below expects the caption to be hidden.
     */
    override fun getErrorString() = null
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewsTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Each call returns a new builder, so attributes added for one view never carry over to the
     * next.
     */
    private fun attrs() = Robolectric.buildAttributeSet()

    /**
     * The provider is given as its class's full name in a string, and the image is a drawable
     * reference resolved from resources.
     */
    private fun downloadView(): DownloadProgressView = DownloadProgressView(
        context, attrs().addAttribute(R.attr.dpv_string_provider_class, TestCaptions::class.java.name)
            .addAttribute(R.attr.dpv_drawable, "@drawable/ic_cancel").build()
    )

    @Test
    fun `download view shows the caption and bar of each state`() {
        val view = downloadView()
        val caption = view.findViewById<TextView>(R.id.caption)
        val bar = view.findViewById<ProgressBar>(R.id.progress)
        assertNotNull(view.findViewById<android.widget.ImageView>(R.id.image).drawable)

        view.setState(State.IN_QUEUE)
        assertEquals(listOf("queued", View.VISIBLE, true), listOf(caption.text, bar.visibility, bar.isIndeterminate))
        // The expected 460 is 2300 × 20 / 100, so the caption must show the size scaled by the 20
        // rather than the raw 2300. Unlike in the queue, the bar is determinate here.
        view.setState(State.DOWNLOADING, 20, 2300)
        assertEquals(listOf("downloading 460", View.VISIBLE, false), listOf(caption.text, bar.visibility, bar.isIndeterminate))
        assertTrue(view.drawableState.contains(R.attr.state_download_pause))
        view.setState(State.ERROR)
        assertEquals(listOf(View.GONE, View.GONE), listOf(caption.visibility, bar.visibility))
        assertTrue(view.drawableState.contains(R.attr.state_download_error))
    }

    @Test
    fun `download view captions use the provider string of each state`() {
        val view = downloadView()
        val caption = view.findViewById<TextView>(R.id.caption)
        // Only size is named here. Each caption is read right after its own setState, so the list
        // holds one caption per state, in order.
        val shown = listOf(State.NEED_DOWNLOAD, State.PAUSED, State.UPDATE, State.DOWNLOADED, State.ERROR_NO_SPACE).map {
            view.setState(it, size = 2300)
            caption.text.toString()
        }
        assertEquals(listOf("available 2300", "paused", "update", "downloaded 2300", "no space"), shown)
    }

    @Test
    fun `download view without a provider hides its caption`() {
        // A class name that cannot be found leaves the view with no provider, and the test expects
        // a hidden caption rather than a failure to build.
        val view = DownloadProgressView(context, attrs().addAttribute(R.attr.dpv_string_provider_class, "no.such.Provider").build())
        view.setState(State.DOWNLOADED, size = 10)
        assertEquals(View.GONE, view.findViewById<TextView>(R.id.caption).visibility)
    }

    @Test
    fun `tapping the checkbox label toggles it only while enabled`() {
        val view = ElberexCheckBox(context, attrs().build())
        val label = view.findViewById<TextView>(R.id.checkbox_text)
        var changes = 0
        view.setOnCheckedChangeListener { _, _ -> changes++ }
        // The first tap checks (1 change) and the second unchecks (2 changes). The third, made
        // while disabled, changes nothing, which gives false and 2. Disabling the outer view also
        // disables the inner CheckBox.
        label.performClick()
        assertEquals(true, view.isChecked)
        label.performClick()
        view.isEnabled = false
        label.performClick()
        assertEquals(listOf(false, 2, false), listOf(view.isChecked, changes, view.findViewById<CheckBox>(R.id.checkbox_frame).isEnabled))
    }

    @Test
    fun `tapping the radio button label checks it and never unchecks it`() {
        val view = ElberexRadioButton(context, attrs().build())
        val label = view.findViewById<TextView>(R.id.radiobutton_text)
        label.performClick()
        label.performClick()
        assertEquals(true, view.findViewById<RadioButton>(R.id.radiobutton_frame).isChecked)
        view.isEnabled = false
        // The radio is unchecked from code while disabled, so the next tap shows that taps are
        // ignored when disabled, not only that a checked radio stays checked.
        view.isChecked = false
        label.performClick()
        assertEquals(false, view.isChecked)
    }

    @Test
    fun `circle progress shows a whole percent and hides at zero`() {
        val view = ElberexCircleProgressTextView(context, attrs().build())
        val text = view.findViewById<TextView>(R.id.text)
        // 42 shows as "42%", while 0 hides the text instead of showing "0%".
        view.setProgress(42)
        assertEquals(listOf("42%", View.VISIBLE), listOf(text.text.toString(), text.visibility))
        view.setProgress(0)
        assertEquals(View.GONE, text.visibility)
    }

    @Test
    fun `empty frame shows the first layout it was given and switches only to known states`() {
        val view = EmptyFrameView(context, attrs()
            .addAttribute(R.attr.efv_empty_layout, "@layout/dsl_comment")
            .addAttribute(R.attr.efv_loading_layout, "@layout/view_elberex_checkbox").build())
        // Before any setState the view reports List, yet the efv_empty_layout layout is already
        // inflated, found by its comment id.
        assertEquals(EmptyFrameView.State.List, view.state)
        assertNotNull(view.findViewById(R.id.comment))

        view.setState(EmptyFrameView.State.Loading)
        // Network has no view yet, so this call is expected to leave the Loading view in place,
        // with one child and the state still Loading.
        view.setState(EmptyFrameView.State.Network)
        assertEquals(listOf(EmptyFrameView.State.Loading, 1), listOf(view.state, view.childCount))
        assertNotNull(view.findViewById(R.id.checkbox_text))

        var clicks = 0
        // Once it is the Network view, a view tagged TAG_ACTION passes its click to the frame's
        // own listener, so one tap counts one click.
        val retry = View(context).apply { tag = EmptyFrameView.TAG_ACTION }
        view.setStateView(EmptyFrameView.State.Network, retry)
        view.setOnClickListener { clicks++ }
        view.setState(EmptyFrameView.State.Network)
        retry.performClick()
        assertEquals(1, clicks)
    }

    @Test
    fun `image view takes its shape from its attributes`() {
        fun image(style: String, radius: String) = ElberexImageComponentView(context, attrs()
            .addAttribute(R.attr.image_style, style).addAttribute(R.attr.radius_image, radius)
            .addAttribute(android.R.attr.scaleType, "fitCenter").build())
        // Of the four cases, round with radius 8 and circle with radius 0 get request options.
        // Round with radius 0 and the unknown style "squad" get none, so a round shape needs a
        // non-zero radius.
        val round = image("round", "8")
        assertEquals(android.widget.ImageView.ScaleType.FIT_CENTER, round.scaleType)
        assertNotNull(round.requestOptions)
        assertNull(image("round", "0").requestOptions)
        assertNotNull(image("circle", "0").requestOptions)
        assertNull(image("squad", "8").requestOptions)
    }

    @Test
    fun `password field shows and hides the password from its eye icon`() {
        val field = ElberexEditText(context)
        field.passwordToggle()
        // The field is laid out 400 × 80 so the tap at x 395 lands on its right end.
        field.layout(0, 0, 400, 80)
        assertEquals(false, field.isSelected)
        assertTrue(field.transformationMethod is PasswordTransformationMethod)
        // The first tap reveals the password: selection turns on and the transformation switches
        // to one that shows the text.
        tapRightIcon(field)
        assertEquals(true, field.isSelected)
        assertTrue(field.transformationMethod is HideReturnsTransformationMethod)
    }

    @Test
    fun `clearable field empties on its icon, which shows only with text`() {
        val field = ElberexEditText(context)
        field.clearable()
        field.setText("abc")
        field.layout(0, 0, 400, 80)
        // Index 2 is the right drawable in left, top, right, bottom order, and it is present once
        // there is text.
        assertNotNull(field.compoundDrawables[2])
        tapRightIcon(field)
        assertEquals("", field.text.toString())
        assertNull(field.compoundDrawables[2])
    }

    /**
     * Sends a down and an up at x 395, y 40 straight to onTouchEvent, bypassing
     * dispatchTouchEvent. Both events have down time and event time 0.
     */
    private fun tapRightIcon(view: View) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 395f, 40f, 0))
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 395f, 40f, 0))
    }
}
