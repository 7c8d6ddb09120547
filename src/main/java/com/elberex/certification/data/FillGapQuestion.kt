/*
 * A fill-in question whose gaps are its answers. Each Gap wraps an input that is either typed text
 * checked against accepted variants or a pick from variants flagged right or wrong. A gap forwards
 * answered and correct from its input, so the question's result comes from the inputs.
 */
package com.elberex.certification.data

import com.elberex.certification.data.answers.Answer
import com.elberex.certification.data.answers.Item
import com.elberex.common_api.data.model.ImageModel

/**
 * A fill-in question: the title holds the text with {{blank_N}} marks, gaps the answers.
 */
class FillGapQuestion(
    id: Int,
    title: String?,
    val image: ImageModel?,
    val content: List<Item>,
    val gaps: List<Gap>,
    recommendation: String? = null,
) : Question<Item>(id, title, null, gaps, recommendation) {

    /**
     * Every gap must be filled, and a question without gaps never counts as answered.
     */
    override fun isAnswered(): Boolean = gaps.isNotEmpty() && gaps.all { it.isAnswered }

    /**
     * The answer id is the hash code of blankId, so the same blank id always gives the same id.
     */
    class Gap(val blankId: String, val answer: Input) : Answer(blankId.hashCode()) {

        override val isAnswered: Boolean
            get() = answer.isAnswered

        override val isCorrect: Boolean
            get() = answer.isCorrect

        /**
         * It is sealed, so Text and Choose are the only kinds of input.
         */
        sealed class Input {
            abstract val isAnswered: Boolean
            abstract val isCorrect: Boolean

            /**
             * value is mutable and holds what the user typed.
             */
            class Text(
                var value: String,
                val variants: List<Variant>,
                val ignoreCase: Boolean = false,
            ) : Input() {

                val variant: List<Variant>
                    get() = variants

                /**
                 * The variant the typed value matches, if any.
                 */
                val selectedVariant: Variant?
                    get() = variants.firstOrNull { it.text.trim().equals(value.trim(), ignoreCase) }

                /**
                 * A value of only whitespace counts as not answered.
                 */
                override val isAnswered: Boolean
                    get() = value.isNotBlank()

                /**
                 * The value is correct when some variant matches after both are trimmed, ignoring
                 * case only if ignoreCase is set. For example, " Paris " matches "paris" only with
                 * ignoreCase.
                 */
                override val isCorrect: Boolean
                    get() = selectedVariant != null

                class Variant(val id: Int, value: String?) {
                    val text: String = value.orEmpty()
                }
            }

            /**
             * selectedId starts as null, so the input is unanswered until a variant is picked.
             */
            class Choose(
                val variants: List<Variant>,
                var selectedId: Int? = null,
            ) : Input() {

                val variant: List<Variant>
                    get() = variants

                override val isAnswered: Boolean
                    get() = selectedId != null

                /**
                 * It is right when the selected id belongs to a variant flagged correct; an id not
                 * in the list is answered but wrong.
                 */
                override val isCorrect: Boolean
                    get() = variants.any { it.id == selectedId && it.isCorrect }

                class Variant(val id: Int, value: String?, val isCorrect: Boolean) {
                    val text: String = value.orEmpty()
                }
            }
        }
    }
}
