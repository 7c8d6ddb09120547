/*
 * Binds one news feed card in a RecyclerView list: author, date, text, the first image, a survey,
 * attached documents, and a footer with counters and an expand button. refreshState fills the
 * fixed fields, then posts a callback that either builds the full card (fillCard) or a short card
 * (setupCardShortView). setupCardShortView picks a setup helper by which of image, text, document
 * and survey the item has. Each helper ends in setupBorderLine, which shows or hides the expand
 * button with a matching label and refreshes the footer. Expansion and survey-result visibility
 * are stored on the bound NewsDisplayItem, so they come back when the card is bound again.
 */
package com.elberex.message_chat.screens.news_feed.adapter.holders

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.color
import com.elberex.core.string
import com.elberex.core.toHtml
import com.elberex.core.visible
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.data.user.User
import com.elberex.core.data.user.UserStorage
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.utils.DeepLinkHandler
import com.elberex.core.utils.FileSizeUtils
import com.elberex.core.view.ElberexButton
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.view.RatioFrameLayout
import com.elberex.message_chat.R
import com.elberex.message_chat.screens.news_feed.NewsFeedPresenter
import com.elberex.message_chat.screens.news_feed.adapter.FeedSurveyAdapter
import com.elberex.message_chat.screens.news_feed.adapter.NewsDisplayItem
import com.elberex.message_chat.screens.news_feed.data.Survey
import com.elberex.message_chat.screens.news_feed.data.UploadedFile
import com.elberex.screens.android.screen.list.ScreenViewHolder
import java.io.File
import kotlin.math.max

/**
 * Also serves as the click listener for the settings popup menu, so menu choices come back to
 * onMenuItemClick.
 */
class NewsFeedElementUltimateHolder(
    view: View,
    presenter: NewsFeedPresenter
) : ScreenViewHolder<NewsDisplayItem, NewsFeedPresenter>(view, presenter),
    PopupMenu.OnMenuItemClickListener {

    /**
     * Line limits for the short card: 4 lines when text is the main content, 2 lines when the
     * first image sits above the text.
     */
    companion object {
        const val linesCountForTextContent = 4
        const val linesCountForImageContent = 2
    }

    /** Сингелтоны из ассембы. */
    private val timeHandler = BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)
    private val userStorage = BaseApp.getApplication().assembly.getInstance(UserStorage::class.java)
    private val hapticsService = BaseApp.getApplication().assembly.getInstance(HapticsService::class.java)
    /**
     * Used to inflate survey and document rows with no parent; each row is then added to its
     * container by hand.
     */
    private val layoutInflater = itemView.context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE
    ) as LayoutInflater

    /** Поля в разметке. */
    private val authorAvatar = itemView.findViewById<ElberexImageComponentView>(R.id.author_avatar)
    private val authorName = itemView.findViewById<TextView>(R.id.author_name)
    private val date = itemView.findViewById<TextView>(R.id.date)
    private val cardContent = itemView.findViewById<RelativeLayout>(R.id.card_content)
    private val newsText = itemView.findViewById<TextView>(R.id.news_text)
    private val imageLayout = itemView.findViewById<RatioFrameLayout>(R.id.image_layout)
    private val imageView = itemView.findViewById<ElberexImageComponentView>(R.id.image)
    private val expandButton = itemView.findViewById<ElberexButton>(R.id.expand_button)
    private val bottomBorder = itemView.findViewById<LinearLayout>(R.id.bottom_border)
    private val newsContentContainer = itemView.findViewById<LinearLayout>(R.id.news_content_container)
    private val documentBadge = itemView.findViewById<ImageView>(R.id.document_badge)
    private val commentsView = itemView.findViewById<TextView>(R.id.comments)
    private val views = itemView.findViewById<TextView>(R.id.views)
    private val likes = itemView.findViewById<TextView>(R.id.likes)
    private val settings = itemView.findViewById<ImageView>(R.id.settings)

    /**
     * Every text render goes through handle(newsText, str), and the checks that follow read
     * newsText's text and layout after that call.
     */
    private val deepLinkHandler = BaseApp.getApplication().assembly.getInstance(DeepLinkHandler::class.java)

    /**
     * The listeners are set once per holder but read actualData at click time, so they act on
     * whichever item is bound at that moment.
     */
    init {
        // обработчик нажатия на кнопку
        expandButton.setOnClickListener {
            // Collapsing clears the flag and rebuilds the short view. Expanding sets the flag
            // before fillCard and relabels the button, because fillCard does not touch the button.
            if (actualData.isExpanded) {
                actualData.isExpanded = false
                collapseContent()
                bottomBorder.animate()
            } else {
                actualData.isExpanded = true
                fillCard()
                expandButton.text = itemView.context.getString(R.string.messages_newsfeed_hide)
                bottomBorder.animate()
            }
        }
        // The like toggle and counter refresh run only if the presenter invokes the callback; the
        // haptic feedback fires on every tap regardless.
        likes.setOnClickListener { view ->
            presenter.onLikeClick(actualData.id) {
                actualData.toggleLike()
                updateLikesField()
            }
            hapticsService.trigger(view)
        }
        // Opens the first image by default; setupImage later replaces this listener with one bound
        // to the image it shows.
        imageView.setOnClickListener {
            actualData.body.images?.firstOrNull()?.let(presenter::onShowImageClick)
        }
        // A new popup is built on every tap; refreshState makes the settings icon visible only to
        // the owner with the BOSS role.
        settings.setOnClickListener {
            val popupMenu = PopupMenu(itemView.context, it, Gravity.END)
            popupMenu.menuInflater.inflate(R.menu.news_holder_manager_menu, popupMenu.menu)
            popupMenu.setOnMenuItemClickListener(this)
            popupMenu.setGravity(Gravity.FILL_VERTICAL)
            popupMenu.show()
        }
        // The last argument tells the presenter whether the card has unread comments.
        commentsView.setOnClickListener {
            presenter.onCommentClick(
                actualData.id,
                adapterPosition,
                actualData.newComments > 0
            )
        }
    }

    /**
     * Returns true for every item, so the menu click counts as handled even when the id is neither
     * remove nor edit. Note the argument order: remove takes (position, id), edit takes (id,
     * position).
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.remove -> presenter.onRemoveItemClick(adapterPosition, actualData.id)
            R.id.edit -> presenter.onEditItemClick(actualData.id, adapterPosition)
        }
        return true
    }

    /**
     * Что надо отобразить, если есть изображение.
     * В списке всегда показывается одно изображение (первое в списке).
     */
    private fun setupImage(image: UploadedFile) {
        // The button label passed below is ignored because the button is hidden. Callers that
        // don't call setupBorderLine again keep this footer state.
        imageView.setImage(Image(ApiFile(image.url, image.size)))
        imageView.setOnClickListener { presenter.onShowImageClick(image) }
        setupBorderLine(false, ExpandedItem.DOCUMENT)
    }

    /** Что надо отобразить, если первое изображение и есть текст/документы/опрос. */
    private fun setupImageWithContent() {
        // differSrc is true when the whole text is shown within 2 lines. For example, a 3-line
        // text gives lineCount 3 > 2, so differSrc is false and the text is clamped with a "read
        // all" button.
        actualData.body.images?.firstOrNull()?.let { setupImage(it) }
        val str = actualData.body.text?.let { toHtml(it) } ?: ""
        deepLinkHandler.handle(newsText, str)
        val differSrc = newsText.text.contains(str.toString()) && newsText.lineCount <= linesCountForImageContent
        if (actualData.hasText && !actualData.hasDocument && !actualData.hasSurvey) {
            if (!differSrc) {
                newsText.maxLines = linesCountForImageContent
                setupBorderLine(true, ExpandedItem.TEXT)
            } else {
                setupBorderLine(false, ExpandedItem.TEXT)
            }
        } else if (actualData.hasSurvey) {
            if (!differSrc || actualData.hasDocument) {
                newsText.maxLines = linesCountForImageContent
                if (actualData.isSurveyAnswered) {
                    setupBorderLine(true, ExpandedItem.SURVEY_RESULT)
                } else {
                    setupBorderLine(true, ExpandedItem.SURVEY)
                }
            } else {
                newsText.maxLines = Integer.MAX_VALUE
                setupContent()
            }
        } else if (actualData.hasDocument) {
            newsText.maxLines = linesCountForImageContent
            setupBorderLine(true, ExpandedItem.DOCUMENT)
        }
    }

    /**
     * То, что надо отобразить если есть только текст.
     * В списке текст ограничен.
     */
    private fun setupText() {
        // Text-only card. The first check catches text that has already been cut by the layout.
        // The second compares lineCount with 4, e.g. 6 lines shows "read all" and 3 lines hides
        // the button. Every path leaves maxLines at 4.
        val str = actualData.body.text?.let { toHtml(it) } ?: ""
        deepLinkHandler.handle(newsText, str)
        // Если Layout не null и текст ограничился строками, значит текст обрезался и нужно развернуть.
        if (newsText.layout != null) {
            val layout = newsText.layout
            val differSrc = !layout.text.toString().contains(str.toString())
            if (differSrc) {
                setupBorderLine(true, ExpandedItem.TEXT)
                newsText.maxLines = linesCountForTextContent
                return
            }
        }
        if (newsText.lineCount <= linesCountForTextContent) {
            setupBorderLine(false, ExpandedItem.TEXT)
        } else {
            setupBorderLine(true, ExpandedItem.TEXT)
        }
        newsText.maxLines = linesCountForTextContent
    }

    /**
     * То, что необходимо отобразить, когда есть текст и что-то еще.
     * Одного лишь текста не должно быть в этом методе.
     */
    private fun setupTextWithContent() {
        val str = actualData.body.text?.let { toHtml(it) } ?: ""
        deepLinkHandler.handle(newsText, str)
        // Если Layout не null и текст ограничился строками, значит текст обрезался и нужно развернуть.
        val differSrc = newsText.layout?.text?.contains(str.toString()) == false
        // Long text: clamp to 4 lines and show the button. The label is chosen in priority order:
        // answered survey, then survey, then document, then text.
        if (differSrc || newsText.lineCount > linesCountForTextContent) {
            newsText.maxLines = linesCountForTextContent
            if (actualData.isSurveyAnswered) {
                setupBorderLine(true, ExpandedItem.SURVEY_RESULT)
            } else if (actualData.hasSurvey) {
                setupBorderLine(true, ExpandedItem.SURVEY)
            } else if (actualData.hasDocument) {
                setupBorderLine(true, ExpandedItem.DOCUMENT)
            } else {
                setupBorderLine(true, ExpandedItem.TEXT)
            }
        } else {
            // Short text: render the survey and documents inline with the button hidden. The
            // caller guarantees a survey or a document, so one branch applies.
            setupContent()
            if (actualData.isSurveyAnswered) {
                setupBorderLine(false, ExpandedItem.SURVEY_RESULT)
            } else if (actualData.hasSurvey) {
                setupBorderLine(false, ExpandedItem.SURVEY)
            } else if (actualData.hasDocument) {
                setupBorderLine(false, ExpandedItem.DOCUMENT)
            }
        }
    }

    /** То, что необходимо отобразить, когда есть текст, документы и опрос. */
    private fun setupTextWithFullContent() {
        // setupText first sets the button from the text length. The second setupBorderLine call
        // then always shows it with a survey label, so the survey and documents are never inlined
        // on this short card. It also reruns the footer refresh and the fade-in.
        setupText()
        if (actualData.isSurveyAnswered) {
            setupBorderLine(true, ExpandedItem.SURVEY_RESULT)
        } else if (actualData.hasSurvey) {
            setupBorderLine(true, ExpandedItem.SURVEY)
        }
    }

    /**
     * То, что необходимо отобразить помимо текста в списке. Например, если текста нет, то показать все под ним.
     * Например, если текст небольшой, то результаты опроса тоже надо показать.
     */
    private fun setupContent() {
        // The survey is added first because setupSurvey clears the container; documents are
        // appended after it, so swapping the two calls would drop the documents. survey!! relies
        // on hasSurvey meaning the survey is non-null.
        if (actualData.hasSurvey) {
            setupSurvey(newsContentContainer, actualData.body.survey!!)
        }
        if (actualData.hasDocument) {
            setupDocuments(newsContentContainer)
        }
    }

    /** Отображение опроса. */
    private fun setupSurvey(parent: ViewGroup, survey: Survey) {
        // Clears the parent, inflates the survey layout, and fills its list with one ComponentData
        // per answer. The flag below repeats refreshState's owner-and-BOSS check and controls the
        // results button.
        parent.removeAllViews()
        val isCurentUserNewsBoss = (userStorage.user.id == actualData.owner.id) && (userStorage.user.role == User.Role.BOSS)
        val surveyView = layoutInflater.inflate(R.layout.news_survey_layout, null) as ViewGroup
        surveyView.also {
            it.findViewById<TextView>(R.id.survey_title).text = survey.question
            parent.addView(it)
        }.findViewById<RecyclerView>(R.id.list).also {
            val kparSurveyAdapter = FeedSurveyAdapter(object : OnComponentClickListener {

                // Reads the answer id and the news item back from the clicked row's components. If
                // either is missing, the click is ignored. The position is read at click time.
                override fun onComponentClick(item: ComponentData, argument: String?) {
                    val answerId = (item.data[IdComponent::class.java] as? IdComponent)?.id ?: return
                    val newsItem = ((item.data[ItemComponent::class.java] as? ItemComponent)?.value as? NewsDisplayItem) ?: return
                    presenter.onSurveyAnswerClick(newsItem, answerId, bindingAdapterPosition)
                }

            })
            it.adapter = kparSurveyAdapter
            // When any answer has isChoosen set, every row gets the lock and checked components.
            val isChoosen = survey.answers.any { it.isChoosen }
            var total = 0
            for (item in survey.answers) {
                total += item.count
            }
            val data = survey.answers.map { item ->
                ComponentData {
                    +ItemComponent(actualData)
                    +IdComponent(item.id)
                    +TitleComponent(item.text)
                    +ProgressComponent(item.count.toFloat(), total.toFloat())
                    // A zero count shows just "0%". total is 0 only when every count is 0, so
                    // every row then takes this branch and the division below never sees a zero
                    // total.
                    if (item.count == 0) {
                        +DescriptionComponent("0%")

                    } else {
                        // Percent is truncated toward zero, e.g. 1 of 3 votes gives 33.33, shown
                        // as 33%. It is joined by a middle dot to common_d_from_d_text formatted
                        // with count and total.
                        val description = arrayOf("${max((item.count / total.toFloat() * 100).toInt(), 0)}%", string(R.string.common_d_from_d_text, item.count, total)).joinToString(" \u00b7 ")
                        +DescriptionComponent(description)
                    }
                    if (item.isChoosen) {
                        +IsSelectedComponent
                    }

                    if (isChoosen) {
                        +IsLockComponent
                        +IsCheckedComponent
                    }

                }
            }
            // Assigned before the results button is set up, because showResults edits these same
            // ComponentData objects.
            kparSurveyAdapter.items = data
            val results = surveyView.findViewById<ElberexButtonView>(R.id.survey_results)
            // The results toggle is shown only to the owner with the BOSS role who has not chosen
            // an answer.
            if (isChoosen || !isCurentUserNewsBoss) {
                results.visibility = View.GONE
            } else {
                // Applies the stored isSurveyResultsShowed flag: sets the button's selected state
                // and label, adds or removes IsCheckedComponent on every row, then redraws the
                // list.
                val showResults = {
                    val isVisible = actualData.isSurveyResultsShowed
                    results.isSelected = isVisible
                    if (isVisible) {
                        results.text = string(R.string.newsfeed_hide_survey_results_button)
                    } else {
                        results.text = string(R.string.newsfeed_show_survey_results_button)
                    }
                    for (item in data) {
                        if (isVisible) {
                            item.plusAssign(IsCheckedComponent)
                        } else {
                            item.minusAssign(IsCheckedComponent)
                        }
                    }
                    kparSurveyAdapter.notifyDataSetChanged()
                }
                results.visibility = View.VISIBLE
                results.setOnClickListener {
                    // Flips the stored flag first, so showResults reads the new value.
                    actualData.isSurveyResultsShowed = !actualData.isSurveyResultsShowed
                    showResults()
                }
                // Runs once at bind time, so a rebound card restores the saved results state.
                showResults()
            }
        }
    }

    /** То, что необходимо отобразить, когда есть опрос и еще что-то. */
    private fun setupSurveyWithContent(parent: ViewGroup, survey: Survey) {
        // Reached from setupCardShortView for a survey plus documents with no text or image: the
        // survey is shown and the button is labelled for the document.
        setupSurvey(parent, survey)
        setupBorderLine(true, ExpandedItem.DOCUMENT)
    }

    /** То, что необходимо отобразить, когда есть документы. */
    private fun setupDocuments(parent: ViewGroup) {
        // Appends one row per file without clearing the parent; a null file list adds nothing. The
        // title is the URL after its last File.separator, e.g. "a/b/report.pdf" gives
        // "report.pdf". With no separator, lastIndexOf returns -1, so the whole URL is used.
        actualData.body.files?.forEach { file ->
            val documentView = layoutInflater.inflate(R.layout.news_item_doc_layout, null)
            documentView.also {
                val htmlTile = it.findViewById<TextView>(R.id.title)
                htmlTile.text = file.url.subSequence(file.url.lastIndexOf(File.separator) + 1, file.url.length)
                val docSize = it.findViewById<TextView>(R.id.doc_size)
                docSize.text = FileSizeUtils.readableFileSize(file.size)
                documentView.setOnClickListener { presenter.onFileItemClick(file) }
                parent.addView(it)
            }
        }
    }

    /** Заполнение всей карточки. */
    private fun fillCard() {
        // Full card: text with no line limit, then the survey, then the documents, in the order
        // setupContent uses. It does not call setupBorderLine, so callers set the button to "hide"
        // themselves.
        presenter.onExpandCardClick()
        newsText.maxLines = Integer.MAX_VALUE
        val str = actualData.body.text?.let { toHtml(it) } ?: ""
        deepLinkHandler.handle(newsText, str)
        actualData.body.survey?.let { setupSurvey(newsContentContainer, it) }
        actualData.body.files?.takeIf { it.isNotEmpty() }?.let { setupDocuments(newsContentContainer) }
    }

    /** Свертывание контента. */
    private fun collapseContent() {
        // The short view is rebuilt first, since it clears the container and resets the line
        // limit. Then the presenter is told and given the current position for scrolling.
        setupCardShortView()
        presenter.onCollapceCardClick()
        presenter.scrollToCurrent(bindingAdapterPosition)
    }

    /** Отрисовка компонентов (кнопка, дата, счетчик..) на нижней границе карточки. */
    private fun setupBorderLine(isShowExpand: Boolean, item: ExpandedItem) {
        // Refreshes the whole footer on every call: date, button, document badge, views, comments
        // and likes. It then restarts a 1-second fade-in of the bottom border.
        val ctx = itemView.context
        date.text = timeHandler.getDateWithInTime(ctx, actualData.createdAt)
        if (isShowExpand) {
            expandButton.visibility = View.VISIBLE
            val text = when (item) {
                ExpandedItem.DOCUMENT -> itemView.context.getString(R.string.messages_newsfeed_document_title)
                ExpandedItem.TEXT -> itemView.context.getString(R.string.messages_newsfeed_read_all)
                ExpandedItem.SURVEY -> itemView.context.getString(R.string.messages_newsfeed_participate_survey)
                ExpandedItem.SURVEY_RESULT -> itemView.context.getString(R.string.messages_newsfeed_survey_result)
            }
            expandButton.text = text
        } else {
            expandButton.visibility = View.GONE
        }
        // let returns Unit, which is non-null, so the run branch executes only when takeIf yields
        // null, i.e. when the file list is null or empty.
        actualData.body.files.takeIf { !it.isNullOrEmpty() }?.let { documentBadge.visibility = View.VISIBLE } ?: run { documentBadge.visibility = View.GONE }
        views.text = actualData.views.toString()
        updateCommentsField()
        updateLikesField()
        val anim = AlphaAnimation(0f, 1f)
        anim.duration = 1000
        bottomBorder.startAnimation(anim)
    }

    /** Количество комментариев и новых комментариев. */
    private fun updateCommentsField() {
        // Comments are hidden when disabled in the body settings. Zero comments shows the
        // discussion prompt, and comments with no new ones show the plain count.
        if (actualData.body.settings.commentsEnabled) {
            commentsView.visibility = View.VISIBLE
            val comments = actualData.comments
            val newComment = actualData.newComments
            if (comments > 0) {
                if (newComment > 0) {
                    val text = if (comments == newComment) {
                        String.format("+ %d", newComment)
                    } else {
                        // With 10 comments of which 3 are new this reads "7 + 3"; the colour span
                        // starts at the length of the old count ("7".length = 1), so it covers " +
                        // 3". When every comment is new the text is "+ 3" and the span starts at
                        // 0.
                        String.format("%d + %d", comments - newComment, newComment)
                    }
                    // The new part is coloured with not_started from the computed start index to
                    // the end of the text.
                    val stringSpannableWrapper = SpannableString(text)
                    stringSpannableWrapper.setSpan(
                        ForegroundColorSpan(color(itemView.context, R.color.not_started)),
                        if (comments == newComment) 0 else (comments - newComment).toString().length,
                        stringSpannableWrapper.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    commentsView.text = stringSpannableWrapper
                } else {
                    commentsView.text = actualData.comments.toString()
                }
            } else {
                commentsView.text = itemView.resources.getString(R.string.newsfeed_comments_discuss)
            }
        } else {
            commentsView.visibility = View.GONE
        }
    }

    /** Установка состояния полей "лайки" и "количество лайков". */
    private fun updateLikesField() {
        // Liked cards are selected and use the wrong colour, others use section_text. A zero like
        // count shows empty text.
        likes.isSelected = actualData.liked
        likes.setTextColor(
            color(
                itemView.context,
                if (actualData.liked) {
                    R.color.wrong
                } else {
                    R.color.section_text
                }
            )
        )
        likes.text = if (actualData.likes > 0) {
            actualData.likes.toString()
        } else {
            ""
        }
    }

    /** Применение различных вариаций отображения в зависимости от контента. */
    private fun setupCardShortView() {
        // Resets the line limit and clears the container, then the first matching branch wins.
        // Image only; image with anything; text only; text with both document and survey; text
        // with one of them; survey only; survey with a document; documents only. An item with none
        // of these skips the footer refresh.
        newsText.maxLines = linesCountForTextContent
        newsContentContainer.removeAllViews()
        if (actualData.hasImage && !actualData.hasDocument && !actualData.hasText && !actualData.hasSurvey) {
            // images!![0] relies on hasImage meaning a non-empty image list.
            setupImage(actualData.body.images!![0])
        } else if (actualData.hasImage && (actualData.hasDocument || actualData.hasText || actualData.hasSurvey)) {
            setupImageWithContent()
        } else if (actualData.hasText && !actualData.hasDocument && !actualData.hasSurvey) {
            setupText()
        } else if (actualData.hasText && actualData.hasDocument && actualData.hasSurvey) {
            setupTextWithFullContent()
        } else if (actualData.hasText && (actualData.hasDocument || actualData.hasSurvey)) {
            setupTextWithContent()
        } else if (actualData.hasSurvey && !actualData.hasDocument && !actualData.hasImage && !actualData.hasText) {
            // A survey alone is shown in full, so no expand button is needed.
            setupSurvey(newsContentContainer, actualData.body.survey!!)
            setupBorderLine(false, ExpandedItem.SURVEY)
        } else if (actualData.hasSurvey && (actualData.hasDocument || actualData.hasImage || actualData.hasText)) {
            setupSurveyWithContent(newsContentContainer, actualData.body.survey!!)
        } else if (actualData.hasDocument && !actualData.hasSurvey) {
            // Documents alone are listed in full with the button hidden.
            setupDocuments(newsContentContainer)
            setupBorderLine(false, ExpandedItem.DOCUMENT)
        }
    }

    /** Изначальное заполнение основных полей пользователем и спойлером. */
    override fun refreshState(actualData: NewsDisplayItem) {
        // The container is cleared because the holder may still show views from its previous item.
        newsContentContainer.removeAllViews()
        authorAvatar.setImage(actualData.owner.avatar)
        authorAvatar.setPlaceholderRes(if (actualData.isCurrentUser) {
            R.drawable.ic_avatar_dark
        } else {
            R.drawable.ic_avatar_stub
        })
        authorName.text = actualData.owner.name
        if ((userStorage.user.id == actualData.owner.id) &&
            (userStorage.user.role == User.Role.BOSS)
        ) {
            settings.visibility = View.VISIBLE
        } else {
            settings.visibility = View.GONE
        }
        // The image and text areas are shown only when their lists or strings are non-empty; the
        // layout is then chosen in the posted callback.
        actualData.body.images.takeIf { !it.isNullOrEmpty() }?.let { imageLayout.visibility = View.VISIBLE }
            ?: run { imageLayout.visibility = View.GONE }
        actualData.body.text.takeIf { !it.isNullOrEmpty() }?.let { newsText.visibility = View.VISIBLE }
            ?: run { newsText.visibility = View.GONE }
        // Defers the content choice to a later message on the UI thread, so the helpers that read
        // newsText's layout and lineCount run after this bind returns. Expanded items rebuild the
        // full card with the "hide" button; others get the short view.
        cardContent.post {
            if (actualData.isExpanded) {
                fillCard()
                expandButton.text = itemView.context.getString(R.string.messages_newsfeed_hide)
                expandButton.visible()
            } else {
                setupCardShortView()
            }
        }
    }

    /** Тип отображения спойлера в зависимости от контента под ним. */
    enum class ExpandedItem {
        TEXT, DOCUMENT, SURVEY, SURVEY_RESULT
    }
}
