/*
 * Shows one survey question taken from a ComponentData map that is keyed by component class. The
 * view shows a numbered title, an optional comment block, an optional line of joined text answers
 * and an optional horizontal row of images. The layout is inflated in init, and the lazy view
 * lookups resolve against it on first use. setData can be called again to rebind. Each optional
 * section is hidden when its component is missing. Taps on images go to the list, and the list
 * passes them on to this view's own click listener.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.commonresources.data.api.Image
import com.elberex.core.R_2
import com.elberex.core.data.CommentComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ImageOptionsComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.StringOptionsComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.dp
import com.elberex.core.inflate
import com.elberex.core.view.image.ElberexImageView

class SurveyQuestionComponentView : FrameLayout {

    /**
     * Created once with the view and reused on every rebind; setData only swaps its contents.
     */
    private val imageAdapter = ImageAdapter()
    /**
     * Lazy so that findViewById runs only after init has inflated the layout; an earlier lookup
     * would find nothing.
     */
    private val imageOptionList by lazy { findViewById<RecyclerView>(R_2.id.image_option_list) }
    private val questionText by lazy { findViewById<TextView>(R_2.id.question_text) }
    private val commentTextLayout by lazy { findViewById<LinearLayout>(R_2.id.comment_text_layout) }
    private val commentText by lazy { findViewById<TextView>(R_2.id.comment_text) }
    private val answerText by lazy { findViewById<TextView>(R_2.id.answer_text) }
    private val imageOptionListLayout by lazy { findViewById<FrameLayout>(R_2.id.image_option_list_layout) }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes)

    init {
        // Attaches the layout directly under this FrameLayout. It must come before the image list
        // is touched below.
        View.inflate(context, R_2.layout.item_survey_answers_question_component_holder, this)
        imageOptionList.adapter = imageAdapter
        imageOptionList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Converts 4dp to pixels for the current screen, and the same value is used for both the
        // left and right spacing.
        val dp = context.dp(4)
        imageOptionList.addItemDecoration(SpaceItemDecoration().left(dp).right(dp))
    }

    /**
     * Each call gives the list a fresh listener, so clicks on the list and its image items always
     * reach this view's current listener.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        // taps on the image list are forwarded to this view
        imageOptionList.setOnClickListener { performClick() }
    }

    fun setData(data: ComponentData) {
        val titleStringBuilder = StringBuilder()
        // The count is converted to Int before it is printed. For example, count 3 with title
        // "Rate us" gives "3. Rate us". With neither component present, the text becomes an empty
        // string.
        val progressComponent = data.data[ProgressComponent::class.java] as? ProgressComponent
        if (progressComponent != null) {
            titleStringBuilder.append("${progressComponent.count.toInt()}. ")
        }
        val titleComponent = data.data[TitleComponent::class.java] as? TitleComponent
        titleComponent?.title?.let {
            titleStringBuilder.append(it)
        }
        questionText.text = titleStringBuilder.toString()

        val comment = (data.data[CommentComponent::class.java] as? CommentComponent)?.comment
        // A comment that is present but empty still makes the block visible.
        if (comment != null) {
            commentTextLayout.visibility = View.VISIBLE
            commentText.text = comment
        } else {
            commentTextLayout.visibility = View.GONE
        }

        val stringOptionsComponent = data.data[StringOptionsComponent::class.java] as? StringOptionsComponent
        if (stringOptionsComponent != null) {
            answerText.visibility = View.VISIBLE
            // The options are joined with a semicolon and a space, so ["Yes", "No"] shows "Yes;
            // No".
            answerText.text = stringOptionsComponent.options.joinToString("; ")
        } else {
            answerText.visibility = View.GONE
        }

        val imageOptionsComponent = data.data[ImageOptionsComponent::class.java] as? ImageOptionsComponent
        if (imageOptionsComponent != null) {
            imageOptionListLayout.visibility = View.VISIBLE
            // The adapter copies the list. While the row is hidden, it keeps its previous images.
            imageAdapter.setImages(imageOptionsComponent.images)
        } else {
            imageOptionListLayout.visibility = View.GONE
        }
    }

    /**
     * Uses a single view type and one image per item, backed by its own list.
     */
    private class ImageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val images = ArrayList<Image>()

        override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
            val view = parent.inflate(R_2.layout.item_image_holder)
            // An anonymous holder with no fields; binding reads itemView directly.
            val holder = object : RecyclerView.ViewHolder(view) {}
            // a tap on an image counts as a tap on the list
            holder.itemView.setOnClickListener { parent.performClick() }
            return holder
        }

        override fun getItemCount(): Int = images.size

        /**
         * Items whose view is not an ElberexImageView are left unbound.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as? ElberexImageView)?.setImage(images[position])
        }

        /**
         * Copies the images, so later changes to the caller's list do not reach the adapter.
         * notifyDataSetChanged then rebinds every item.
         */
        fun setImages(images: List<Image>) {
            this.images.clear()
            this.images.addAll(images)
            notifyDataSetChanged()
        }
    }
}
