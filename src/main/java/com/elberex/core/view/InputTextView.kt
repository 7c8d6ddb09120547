/*
 * Wraps a TextInputLayout and an edit field, inflated from a layout, in a FrameLayout, with an
 * extra icon mode chosen in XML: plain input, clearable input with a clear button, or password
 * with an eye toggle. Each constructor runs init, which inflates the children and wires the clear
 * button to the replaceable clearListener. When attributes are given, init also reads the icon
 * mode and the platform inputType, hint and text, then calls applyIcon. applyIcon first resets the
 * clear button and its watcher, so calling it again does not stack watchers. The public methods
 * pass text, hint, listeners and visibility on to the inner views.
 */
package com.elberex.core.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.text.method.TransformationMethod
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.elberex.core.R_2
import com.google.android.material.textfield.TextInputLayout

class InputTextView : FrameLayout {

    private lateinit var inputLayout: TextInputLayout
    private lateinit var input: AppCompatEditText
    private lateinit var clear: AppCompatImageView
    /**
     * The default clear action empties the field. The click handler reads this property on each
     * click, so a replacement made through clearListener(listener) takes effect at once.
     */
    private var clearListener = { -> input.setText("") }

    /**
     * Stays INPUT unless init reads additionalIconInputType from XML, so the single-context
     * constructor always keeps INPUT.
     */
    private var additionalIconInputType = AdditionalIonInputType.INPUT

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(attrs)
    }


    /**
     * Property initializers run before the secondary constructors' bodies, so this watcher already
     * exists when init and applyIcon use it.
     */
    private val clearTextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // For example, typing one character shows the button, and deleting back to empty hides
            // it.
            clear.visibility = if (s.length > 0) View.VISIBLE else View.GONE
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(s: Editable?) {}
    }


    private fun init(attr: AttributeSet? = null) {
        val context = context
        // Inflated with no parent and then added, so FrameLayout's default layout params apply
        // instead of the root's own layout_ attributes.
        val view = inflate(context, R_2.layout.view_input_text, null)
        addView(view)
        input = view.findViewById(R_2.id.input)
        inputLayout = view.findViewById(R_2.id.input_layout)
        clear = view.findViewById(R_2.id.clear)
        clear.setOnClickListener { clearListener() }
        // Without XML attributes there is nothing to read: the mode stays INPUT, applyIcon is not
        // called, and the clear button keeps the visibility the layout gives it.
        attr ?: return

        val typedArray = context.obtainStyledAttributes(attr, R_2.styleable.InputTextView, 0, 0)

        // obtainStyledAttributes needs the attribute ids in ascending order, hence the sort.
        // Indexes are then found with indexOf instead of being assumed.
        val inputTypedArray = intArrayOf(
            android.R.attr.inputType,
            android.R.attr.hint,
            android.R.attr.text
        ).also { it.sort() }

        val typedInputArray =
            context.theme.obtainStyledAttributes(attr, inputTypedArray, 0, 0)

        try {
            // Any missing or unknown value falls back to INPUT. For example, 2 gives PASSWORD and
            // 5 gives INPUT.
            additionalIconInputType = AdditionalIonInputType.getByOrdinal(
                typedArray.getInteger(
                    R_2.styleable.InputTextView_additionalIconInputType,
                    AdditionalIonInputType.INPUT.ordinal
                )
            )
            // Keeps the field's current input type when the layout sets no inputType.
            input.inputType = typedInputArray.getInt(
                inputTypedArray.indexOf(android.R.attr.inputType),
                input.inputType
            )

            // A layout without a hint yields null here, which leaves the hint empty.
            inputLayout.hint = typedInputArray.getText(inputTypedArray.indexOf(android.R.attr.hint))

            // Set before applyIcon so CLEARABLE_INPUT can show the button for the starting text.
            // The watcher is not attached yet, so this call does not trigger it.
            input.setText(typedInputArray.getText(inputTypedArray.indexOf(android.R.attr.text)))
            applyIcon()
        } finally {
            typedArray.recycle()
            typedInputArray.recycle()
        }
    }

    fun getText() = input.text

    fun setText(text:String){
        input.setText(text)
    }

    fun setHintText(hintText:String){
        inputLayout.hint = hintText
    }

    fun setClearButtonVisibility(visibility:Int){
        clear.visibility = visibility
    }

    fun setTransformationMethod(method: TransformationMethod){
        input.transformationMethod = method
    }

    private fun applyIcon(){
        // Removing a watcher that was never added does nothing, so this reset is harmless on the
        // first call.
        clear.visibility = View.GONE
        input.removeTextChangedListener(clearTextWatcher)
        when(additionalIconInputType){
            AdditionalIonInputType.CLEARABLE_INPUT -> {
                // Starts visible only when the field already holds text; the watcher updates it
                // on each text change.
                clear.visibility = if (!input.text.isNullOrEmpty()) View.VISIBLE else View.GONE
                input.addTextChangedListener(clearTextWatcher)
            }
            // Only styles the toggle. Whether it appears depends on setPasswordToggleEnabled or
            // the layout, and on the input type.
            AdditionalIonInputType.PASSWORD -> {
                inputLayout.passwordVisibilityToggleDrawable =
                    ContextCompat.getDrawable(context, R_2.drawable.eye_icon)
                inputLayout.setPasswordVisibilityToggleTintList(
                    ContextCompat.getColorStateList(context, R_2.color.sl_eye_color))
            }
            else -> {}
        }
    }

    /**
     * The replacement fully takes over the clear button, so the field is no longer emptied unless
     * the new listener does it.
     */
    fun clearListener(listener: () -> Unit) {
        clearListener = listener
    }

    fun addTextChangedListener(watcher:TextWatcher){
        input.addTextChangedListener(watcher)
    }

    fun setPasswordToggleEnabled(enable:Boolean){
        inputLayout.isPasswordVisibilityToggleEnabled = enable
    }

    fun setOnEditorActionListener(listener: TextView.OnEditorActionListener) {
        input.setOnEditorActionListener(listener)
    }

    enum class AdditionalIonInputType{
        INPUT,
        CLEARABLE_INPUT,
        PASSWORD;

        companion object{
            /**
             * The XML integer must follow declaration order: 0 INPUT, 1 CLEARABLE_INPUT, 2
             * PASSWORD. Any other value gives INPUT.
             */
            fun getByOrdinal(ordinal:Int):AdditionalIonInputType{
                return when(ordinal){
                    CLEARABLE_INPUT.ordinal -> CLEARABLE_INPUT
                    PASSWORD.ordinal -> PASSWORD
                    else -> INPUT
                }
            }
        }
    }
}
