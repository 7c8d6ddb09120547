/*
 * Renders one fill-in-the-gaps question as a pager page, with a numbered title, an optional image,
 * an optional collapsible recommendation and the question text rebuilt as a flow of word,
 * line-break, text-input and choice views. update stores the work of building that flow in
 * onLayoutFunc and asks for a layout. The layout listener then runs it once the row's width is
 * known, because words are split by the measured width of textWidthView. Input and choice
 * callbacks write the answer straight into the question's gap objects, then go through onSelect to
 * notify both listeners. Any open choice popup is dismissed when the row is detached.
 */
package com.elberex.certification.widgets.pager.fill

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.elberex.certification.R_2
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.FillGapQuestion
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.FillGapAnswer
import com.elberex.certification.data.answers.FillGapText
import com.elberex.certification.data.answers.ImagePreview
import com.elberex.certification.data.answers.Item
import com.elberex.certification.widgets.answers.AnswersViewHolder
import com.elberex.certification.widgets.answers.SelectionListener
import com.elberex.certification.widgets.answers.fill.FillAnswersAdapter
import com.elberex.certification.widgets.pager.QuestionListener
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.core.gone
import com.elberex.core.setImage
import com.elberex.core.toHtml
import com.elberex.core.toMarkDown
import com.elberex.core.visible
import com.elberex.core.app.BaseApp
import com.elberex.core.services.haptics.HapticsService
import com.elberex.screens.android.screen.list.OnEmptyListener

/**
 * Serves as a pager row and as the SelectionListener for its own gap views, so every gap edit
 * passes through onSelect here.
 */
internal class FillPagerViewHolder(
    view: View,
    private val questionListener: QuestionListener?,
    private val selectionListener: SelectionListener<Item>?,
    count: Int,
) : AnswersViewHolder<Question<*>>(view), SelectionListener<Item>, OnEmptyListener {
    private val list = itemView.findViewById<ViewGroup>(R_2.id.list)
    private val title = view.findViewById<TextView>(R_2.id.title)
    private val image = view.findViewById<ImageView>(R_2.id.image)
    private val annotationIcon = view.findViewById<ImageView>(R_2.id.annotation_icon)
    private val annotationContainer = view.findViewById<ViewGroup>(R_2.id.annotation_container)
    private val annotationText = view.findViewById<TextView>(R_2.id.annotation_text)
    private val annotationTitle = view.findViewById<TextView>(R_2.id.annotation_title)
    private val seeAllBtn = view.findViewById<TextView>(R_2.id.see_all_btn)
    private val textWidthView = view.findViewById<TextView>(R_2.id.text_width_view)
    private val hapticsService =
        BaseApp.getApplication().assembly.getInstance(HapticsService::class.java)

    /**
     * Deferred rebuild of the gap views; it stays a no-op until the first update and is replaced
     * on each later update.
     */
    private var onLayoutFunc: () -> Unit = {}
    /**
     * Forces the next layout pass to run onLayoutFunc even when the width has not changed; update
     * sets it back to true.
     */
    private var requestUpdateLayout = true
    private val questionCount = count
    /**
     * The same listener as selectionListener: onSelect forwards answer edits to it, while the
     * image click calls selectionListener directly.
     */
    private val answersListener: SelectionListener<Item>? = selectionListener
    /**
     * The choice popup currently open for this row; a new menu replaces and dismisses it, and
     * detaching the row dismisses it too.
     */
    var popupWindow: PopupWindow? = null

    init {
        // Expands the recommendation to all lines and hides the button; a later update collapses
        // it back to maxCollapsedLinesCount.
        seeAllBtn.setOnClickListener {
            annotationText.maxLines = Int.MAX_VALUE
            seeAllBtn.isVisible = false
        }
        // Last seen left + right of the row; a change in that sum means the horizontal bounds
        // moved, so the word splitting must be redone.
        var ref = 0
        itemView.addOnLayoutChangeListener { _, left, _, right, _, _, _, _, _ ->
            if (requestUpdateLayout || ref != left + right) {
                requestUpdateLayout = false
                ref = left + right
                onLayoutFunc()
            }
        }

        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            override fun onViewDetachedFromWindow(v: View) {
                // Keeps a choice menu from outliving the row it belongs to once the pager recycles
                // or drops the view.
                popupWindow?.dismiss()
            }

        })

    }

    /**
     * Ignored while answers are shown, so the page is read-only in that mode; position is the
     * index in the converted item list, not an adapter position.
     */
    override fun onSelect(item: Item, position: Int, selected: Boolean) {
        if (isShowAnswers) return
        val question = actualItem ?: return

        answersListener?.onSelect(item, position, selected)

        val absolutePosition = absoluteAdapterPosition

        // Haptics and the question-level callback fire only for a real position, and they report
        // the whole question at this row's absolute adapter position.
        if (position != RecyclerView.NO_POSITION) {
            hapticsService.trigger(itemView)
            questionListener?.onSelect(
                question,
                absolutePosition,
                true
            )
        }
    }

    override fun update(item: Question<*>) {
        // Items that are not FillGapQuestion leave the row unchanged; gaps are indexed by blankId
        // so the parsed "{{blank_...}}" tokens can find their answer models.
        val fillGapQuestion = item as? FillGapQuestion ?: return
        val questionBlanks = fillGapQuestion.gaps
        val variantById = questionBlanks.associateBy { it.blankId }

        // Numbered from the adapter position, so position 0 gives the title "1. " followed by the
        // instruction string.
        val title = "${absoluteAdapterPosition + 1}. ${
            itemView.context.getString(R_2.string.tests_filling_blanks_info_text)
        }"
        this.title.text = title

        val imageUrl = item.image
        // The image is shown only when the model is non-null and reports itself as non-empty;
        // otherwise the view is hidden so a recycled row does not keep an old picture.
        imageUrl.takeIf { it?.isEmpty() == false }
            ?.let { model ->
                image.visible()
                image.setImage(model)
                // Tapping the image asks the selection listener for a preview built from the
                // origin file's url and size, with a fixed position of 0.
                image.setOnClickListener {
                    selectionListener
                        ?.onSelect(
                            ImagePreview(
                                image = Image(
                                    ApiFile(
                                        model.origin.url,
                                        model.origin.size
                                    )
                                )
                            ),
                            0,
                            true
                        )
                }
            } ?: image.gone()

        // A question already answered correctly shows no recommendation when answers are visible
        // or only failed ones are shown; otherwise the recommendation appears only if it is
        // non-empty and its setting is on.
        if ((showAnswerSetting == CertificationSettings.AnswerVisibility.Visible ||
                showAnswerSetting == CertificationSettings.AnswerVisibility.OnlyFailed) &&
            fillGapQuestion.isCorrect
        ) {
            annotationContainer.isVisible = false
        } else if (!fillGapQuestion.recommendation.isNullOrEmpty()
            && showRecommendationSetting
        ) {
            annotationContainer.isVisible = true
            annotationText.maxLines = maxCollapsedLinesCount
            annotationIcon.setImageResource(R_2.drawable.ic_info_squared)
            annotationTitle.text =
                itemView.context.getString(R_2.string.common_recommendation_text)
            annotationText.toMarkDown(fillGapQuestion.recommendation)

            // lineCount is valid only after the text has been laid out, so the check is posted;
            // the button appears only when the text is longer than 7 lines and is still collapsed.
            annotationText.post {
                when {
                    annotationText.lineCount <= maxCollapsedLinesCount -> seeAllBtn.isVisible =
                        false
                    annotationText.maxLines == maxCollapsedLinesCount -> seeAllBtn.isVisible =
                        true
                    else -> seeAllBtn.isVisible = false
                }
            }
        } else {
            annotationContainer.isVisible = false
        }

        // The gap views are not built here, because splitting needs textWidthView's width; the
        // flag and requestLayout make the layout listener run the new onLayoutFunc on the next
        // pass.
        requestUpdateLayout = true
        onLayoutFunc = {
            list.post {
                setItems(list, item, variantById)
            }
        }
        itemView.requestLayout()
    }

    private fun setItems(
        container: ViewGroup,
        question: Question<*>,
        variantById: Map<String, FillGapQuestion.Gap>,
    ) {
        val items = getConvertedQuestion(
            textWidthView,
            question.title ?: "",
            variantById
        )
        val inflater = LayoutInflater.from(itemView.context)
        // Maps each converted item to a view holder; items of other types return null and are
        // dropped, and index is the item's place in the converted list.
        val holders = items.mapIndexedNotNull { index: Int, item: Item ->
            when (item) {
                is FillGapAnswer -> {
                    when (item.type!!) {
                        FillGapAnswer.Type.INPUT -> {
                            val itemView =
                                inflater.inflate(R_2.layout.item_fill_input, container, false)
                            // Typing writes the text into the matching gap's Text answer, which
                            // changes the question model itself, so the answer survives a rebuild
                            // of the views.
                            FillAnswersAdapter.InputHolder(itemView) { _, text ->
                                val blank = variantById[item.blankId]
                                (blank?.answer as? FillGapQuestion.Gap.Input.Text)
                                    ?.also { it.value = text }
                                onSelect(item, index, true)
                            }
                        }
                        FillGapAnswer.Type.CHOOSE -> {
                            val itemView =
                                inflater.inflate(R_2.layout.item_fill_choose, container, false)
                            // When a choice menu opens, any earlier popup is dismissed and the new
                            // one is stored, so at most one menu is tracked for the row.
                            FillAnswersAdapter.ChooseHolder(
                                itemView,
                                onMenuRequest = { _, popupWindow ->
                                    this@FillPagerViewHolder.popupWindow?.dismiss()
                                    this@FillPagerViewHolder.popupWindow = popupWindow
                                },
                            ) { _, id ->
                                val blank = variantById[item.blankId]
                                (blank?.answer as? FillGapQuestion.Gap.Input.Choose)?.also {
                                    // Records the chosen variant id on the gap's Choose answer,
                                    // which is what getConvertedQuestion reads back as selectedId
                                    // on the next rebuild.
                                    it.selectedId = id
                                }
                                onSelect(item, index, true)
                            }
                        }
                    }
                }
                is FillGapText -> when (item.type!!) {
                    FillGapText.Type.TEXT -> {
                        val itemView = inflater.inflate(R_2.layout.item_fill_text, container, false)
                        FillAnswersAdapter.TextHolder(itemView)
                    }
                    FillGapText.Type.NEWLINE -> {
                        val itemView =
                            inflater.inflate(R_2.layout.item_fill_newline, container, false)
                        FillAnswersAdapter.NewlineHolder(itemView)
                    }
                }

                else -> null
            }?.also {
                // Choice and input holders need the question's correctness to decide how to mark
                // results, while text and newline holders take only the display settings.
                when (it) {
                    is FillAnswersAdapter.ChooseHolder -> {
                        it.setItem(
                            item = item,
                            showAnswers = isShowAnswers,
                            showAnswersSetting = showAnswerSetting,
                            showRecommendationSetting = showRecommendationSetting,
                            isQuestionCorrect = question.isCorrect,
                        )
                    }
                    is FillAnswersAdapter.InputHolder -> {
                        it.setItem(
                            item = item,
                            showAnswers = isShowAnswers,
                            showAnswersSetting = showAnswerSetting,
                            showRecommendationSetting = showRecommendationSetting,
                            isQuestionCorrect = question.isCorrect,
                        )
                    }
                    else -> {
                        it.setItem(
                            item = item,
                            isShowAnswers = isShowAnswers,
                            showAnswerVisibility = showAnswerSetting,
                            showRecommendation = showRecommendationSetting
                        )
                    }
                }
            }
        }
        // The rebuild clears all previous children before adding the new ones, so a width change
        // never leaves duplicate word views.
        list.removeAllViews()
        holders.forEach {
            list.addView(it.itemView)
        }
    }

    // Splits the question text into words, line breaks and "{{blank_...}}" gaps.
    private fun getConvertedQuestion(
        textView: TextView,
        question: String,
        variantsById: Map<String, FillGapQuestion.Gap>,
    ): List<Item> {
        // Padding braces and newlines with spaces makes split isolate them: "Cats{{blank_1}}run\n"
        // becomes "Cats", "{{blank_1}}", "run", "\n" plus empty strings, which are dropped before
        // each word is split to fit the width.
        val items = question.toHtml()
            .toString()
            .replace("{{", " {{")
            .replace("}}", "}} ")
            .replace("\n", " \n ")
            .split(" ")
            .mapNotNull { item ->
                if (item.isNotEmpty()) divideTextElement(textView, item) else null
            }
            .flatten()
        // The index handed to each answer is its place in the flattened word list, counting plain
        // words as well.
        return items.mapIndexedNotNull { index: Int, string: String ->
            return@mapIndexedNotNull when {
                string == "\n" -> FillGapText(string, FillGapText.Type.NEWLINE)

                // The "{{blank_" prefix is matched ignoring case; a token whose id has no gap, or
                // whose gap has another answer type, yields null and is left out.
                string.startsWith("{{blank_", true)
                        && string.endsWith("}}") -> {
                    val blankId = getBlankId(string)
                    when (val blankAnswer = variantsById[blankId]?.answer) {
                        is FillGapQuestion.Gap.Input.Choose -> {
                            // A choice gap carries its variants with their real correctness and
                            // the currently selected id, but no typed value.
                            FillGapAnswer(
                                position = index,
                                type = FillGapAnswer.Type.CHOOSE,
                                value = null,
                                ignoreCase = false,
                                variants = blankAnswer.variant.map { variant ->
                                    FillGapAnswer.Variant(
                                        text = variant.text,
                                        id = variant.id,
                                        correct = variant.isCorrect,
                                    )
                                },
                                blankId = blankId,
                                selectedId = blankAnswer.selectedId,
                            )
                        }
                        is FillGapQuestion.Gap.Input.Text -> {
                            // Every variant of a text gap is marked correct, because each listed
                            // text is an accepted answer; the typed value and ignoreCase flag are
                            // carried over.
                            FillGapAnswer(
                                position = index,
                                type = FillGapAnswer.Type.INPUT,
                                value = blankAnswer.value,
                                ignoreCase = blankAnswer.ignoreCase,
                                variants = blankAnswer.variant.map { variant ->
                                    FillGapAnswer.Variant(
                                        text = variant.text,
                                        id = variant.id,
                                        correct = true,
                                    )
                                },
                                blankId = blankId,
                            )
                        }
                        else -> null
                    }
                }

                else -> FillGapText(string, FillGapText.Type.TEXT)
            }
        }
    }

    /**
     * Strips the braces only, so "{{blank_1}}" gives "blank_1", which is the key used in the gaps
     * map.
     */
    private fun getBlankId(blankId: String) =
        blankId.replace("{{", "").replace("}}", "")


    // Breaks a word into pieces that fit into the width of the given text view.
    private fun divideTextElement(
        textView: TextView,
        text: String,
    ): List<String> {
        // Per-character advance widths from the view's paint drive the split, so the result
        // depends on the font and on the width measured at layout time.
        val sizeArray = FloatArray(text.length)
        textView.paint.getTextWidths(text, sizeArray)
        var fullSize = 0f
        var index = 0
        var listIndex = 0
        val list = mutableListOf<String>()
        val indexes = mutableListOf<Int>()
        sizeArray.forEach {
            fullSize += it
            // A piece ends when the running width goes past the view's width or at the last
            // character; the last piece always takes the rest of the string, so with enough room
            // "abcd" comes back as the single piece "abcd".
            if (fullSize > textView.width || listIndex == text.length - 1) {
                indexes.add(index)
                list.add(
                    if (listIndex == text.length - 1) {
                        text.substring(listIndex - index)
                    } else {
                        text.substring(listIndex - index, listIndex)
                    }
                )
                fullSize = 0f
                index = 0
            }
            index++
            listIndex++
        }

        return list
    }

    override fun onEmpty() {}

    override fun onNotEmpty() {}

    companion object {
        /**
         * Number of lines the recommendation shows while collapsed; both the collapse and the
         * see-all check compare against it.
         */
        private const val maxCollapsedLinesCount = 7
    }
}
