/*
 * Drives the news create and edit form: it wires clicks to the presenter, reads the entered values
 * back for it, checks the survey before sending and fills the form when an existing item is
 * edited. bindView must run first, because it sets up the click handlers and assigns the inflater
 * that survey rows need. The rows inside surveyAnswersContainer are the only record of survey
 * answers; checkSurveyContent, getSurveyItems and disableSurvey all walk them in order. Image and
 * file pickers deliver their results through onPickPhoto and onPickFile, which pass them to the
 * presenter, while the presenter calls back the setup and show methods to change what is
 * displayed.
 */
package com.elberex.message_chat.screens.news_feed.news_edit

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.elberex.common_utils.notification.Dialog
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.core.CoreResources
import com.elberex.core.bind
import com.elberex.core.mediapicker.MediaPicker
import com.elberex.core.mediapicker.pickMedia
import com.elberex.core.services.Notifier
import com.elberex.core.services.analytics.MessagesAnalyticService
import com.elberex.core.utils.FileSizeUtils
import com.elberex.core.utils.TakeImageHelper
import com.elberex.core.view.ElberexButton
import com.elberex.core.view.image.ElberexImageView
import com.elberex.message_chat.MessageChatResources
import com.elberex.message_chat.screens.news_feed.data.NewsBody
import com.elberex.message_chat.screens.news_feed.data.SurveyItem
import com.elberex.message_chat.screens.news_feed.data.UploadedFile
import com.elberex.screens.android.screen.base.AndroidView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import javax.inject.Inject

/**
 * takeImageHelper is used only by openFile, and tracker only when the add-document button is
 * tapped.
 */
class NewsEditView @Inject constructor(
    private val takeImageHelper: TakeImageHelper,
    private val tracker: MessagesAnalyticService
) : AndroidView<NewsEditPresenter>() {

    /**
     * Assigned in bindView; calling addSurveyAnswer before then, for example through setupContent
     * with a survey, would throw because the property is not yet initialized.
     */
    private lateinit var layoutInflater: LayoutInflater
    private val imageStubBackground by bind<FrameLayout>(MessageChatResources.id.image_stub_background)
    private val addSurveyAnswer by bind<RelativeLayout>(MessageChatResources.id.add_survey_answer)
    private val surveyAnswersContainer by bind<LinearLayout>(MessageChatResources.id.survey_answers_container)
    private val publishButton by bind<ElberexButton>(MessageChatResources.id.publish_button)
    private val addDocumentFab by bind<FrameLayout>(MessageChatResources.id.add_document_fab)
    private val removeDocument by bind<ImageView>(MessageChatResources.id.remove_document)
    private val visibleOptionsRadiogroup by bind<RadioGroup>(MessageChatResources.id.visible_options_radiogroup)
    private val settingsCommentsSwitch by bind<Switch>(MessageChatResources.id.settings_comments_switch)
    private val newsfeedAllBelowRadiobutton by bind<RadioButton>(MessageChatResources.id.newsfeed_all_below_radiobutton)
    private val newsSurveyQuestion by bind<AppCompatEditText>(MessageChatResources.id.news_survey_question)
    private val imageInput by bind<ElberexImageView>(MessageChatResources.id.image_input)
    private val docName by bind<TextView>(MessageChatResources.id.doc_name)
    private val sizeSubtitle by bind<TextView>(MessageChatResources.id.size_subtitle)
    private val emptyDocSeparator by bind<View>(MessageChatResources.id.empty_doc_separator)
    private val addDocTint by bind<TextView>(MessageChatResources.id.add_doc_tint)
    private val imageStubIcon by bind<ImageView>(MessageChatResources.id.image_stub_icon)
    private val newsfeedMyTeamOnlyRadiobutton by bind<RadioButton>(MessageChatResources.id.newsfeed_my_team_only_radiobutton)
    private val newsTestInput by bind<AppCompatEditText>(MessageChatResources.id.news_test_input)
    private val newsSurveyQuestionLayout by bind<TextInputLayout>(MessageChatResources.id.news_survey_question_layout)

    override fun bindView(view: View) {
        imageStubBackground.setOnClickListener { presenter.onImageFieldClick() }
        // Closes the keyboard first so the new row's focus request starts from a hidden keyboard,
        // then appends an empty answer row.
        addSurveyAnswer.setOnClickListener {
            hideKeyboard()
            addSurveyAnswer(null)
        }
        // The click handlers above read this only when they run, so assigning it after them inside
        // bindView is enough.
        layoutInflater = LayoutInflater.from(root.context)
        // Animates size changes while rows are added or removed; this needs the container to
        // already have a LayoutTransition from its layout, otherwise the call fails on a null
        // value.
        surveyAnswersContainer.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        publishButton.setOnClickListener {
            hideKeyboard()
            presenter.onSendClick()
        }

        addDocumentFab.setOnClickListener {
            tracker.sendNewsDocAddEvent()
            // The picked media goes to onPickFile, which reports it to the presenter and fills the
            // document field.
            pickMedia(activity, MediaPicker.Type.File(false)) {
                onPickFile(it)
            }
        }

        removeDocument.setOnClickListener {
            presenter.onRemoveFileClick()
        }
    }

    override fun getLayoutId(): Int = MessageChatResources.layout.screen_news_create
    override fun getMenuResourceId(): Int = MessageChatResources.menu.news_edit_menu

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // The toolbar send item does the same as the publish button, and the superclass result is
        // returned either way.
        if(menuItem.itemId == MessageChatResources.id.send) {
            hideKeyboard()
            presenter.onSendClick()
        }
        return super.onMenuItemSelected(menuItem)
    }

    fun getCommentsEnabledValue(): Boolean = settingsCommentsSwitch.isChecked

    fun isSharedAll(): Boolean {
       // False when nothing in the group is checked, because the checked id is then -1.
       return visibleOptionsRadiogroup.checkedRadioButtonId == newsfeedAllBelowRadiobutton.id
    }

    fun getText(): String = newsTestInput.text.toString().trim()

    /**
     * Four cases: blank question with rows fails and marks the question; filled question with rows
     * passes only if every row has text; filled question with no rows fails with a message; blank
     * question with no rows passes as "no survey". For example, question "Lunch?" with rows
     * "Pizza" and "  " fails on the second row.
     */
    fun checkSurveyContent(): Boolean {
        // A null or blank question text counts as empty, the same as "".
        val isQuestionEmpty = newsSurveyQuestion.text?.isBlank() != false
        if(isQuestionEmpty && surveyAnswersContainer.childCount > 0) {
            showSurveyQuestionError()
            return false
        } else if (!isQuestionEmpty && surveyAnswersContainer.childCount > 0) {
            return checkSurveyItemsNotEmpty()
        } else if (!isQuestionEmpty && surveyAnswersContainer.childCount == 0) {
            showSurveyItemsNotAdding()
            return false
        }
        return true
    }

    /**
     * Stops at the first blank row and marks only that row's input layout, so later blank rows are
     * not marked until the next check.
     */
    private fun checkSurveyItemsNotEmpty(): Boolean {
        for (i in 0 until surveyAnswersContainer.childCount) {
            val child = surveyAnswersContainer.getChildAt(i)
            val answerText = child.findViewById<AppCompatEditText>(
                MessageChatResources.id.survey_answer_text
            )
            // Trimmed, so an answer of only spaces fails here, as getSurveyItems drops it
            // after trimming.
            if(answerText.text.toString().trim().isEmpty()) {
                child.findViewById<TextInputLayout>(MessageChatResources.id.survey_answer_text_layout)
                    .isActivated = true
                return false
            }
        }
        return true
    }

    /**
     * Rows whose trimmed text is empty are skipped, so answers "A", "", "B" give two items in
     * screen order.
     */
    fun getSurveyItems(): List<SurveyItem> {
        val items = ArrayList<SurveyItem>()
        for (i in 0 until surveyAnswersContainer.childCount) {
            val child = surveyAnswersContainer.getChildAt(i)
            val answerText = child.findViewById<AppCompatEditText>(
                MessageChatResources.id.survey_answer_text
            ).text.toString().trim()
            if(answerText.isNotEmpty()) {
                items.add(
                    SurveyItem(
                        answerText
                    )
                )
            }
        }
        return items
    }

    fun getSurveyQuestion() = newsSurveyQuestion.text.toString().trim()

    private fun showSurveyQuestionError() {
        // Only sets the flag; nothing in this class clears it again.
        newsSurveyQuestionLayout.isActivated = true
    }

    private fun showSurveyItemsNotAdding() {
        Notifier.notify(
            root,
            MessageChatResources.string.messages_newsfeed_edit_survey_item_error,
            Notifier.Length.LONG
        )
    }

    /**
     * Each call appends one row at the end of the container, focuses its input and asks for the
     * soft keyboard; value pre-fills the text when an existing survey is loaded.
     */
    private fun addSurveyAnswer(value: String?) {
        // Inflated without a parent, so the row gets the container's default layout params when it
        // is added below.
        val view = layoutInflater.inflate(MessageChatResources.layout.survey_item_add_layout, null)
        val buttonRemove = view.findViewById<ImageView>(MessageChatResources.id.remove_answer_button)
        val editText = view.findViewById<AppCompatEditText>(MessageChatResources.id.survey_answer_text)
        buttonRemove.visibility = View.VISIBLE
        val animation = AlphaAnimation(1.0f, 0.0f)
        animation.duration = 500
        // Removing a row also removes its answer from getSurveyItems and from the checks, because
        // those read the container directly.
        buttonRemove.setOnClickListener {
            view.startAnimation(animation)
            surveyAnswersContainer.removeView(view)
            hideKeyboard()
        }
        editText.isClickable = true
        editText.isFocusable = true
        editText.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        if(value != null) {
            editText.setText(value)
        }
        surveyAnswersContainer.addView(view)
    }

    fun setCreateTitle() {
        setTitle(root.context.getString(MessageChatResources.string.messages_newsfeed_create_item))
    }

    fun setEditTitle() {
        setTitle(root.context.getString(MessageChatResources.string.messages_newsfeed_edit_item))
    }

    fun showNetworkError() {
        Notifier.notify(root, MessageChatResources.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    /**
     * Only the first image and the first file are shown; a news item with three files shows
     * files[0] alone.
     */
    fun setupContent(item: NewsBody) {
        if (item.images?.isNotEmpty() == true) {
            setupImageField(item.images[0])
        }

        if (item.files?.isNotEmpty() == true) {
            setupFileField(item.files[0].url, FileSizeUtils.readableFileSize(item.files[0].size))
        }

        item.text?.let {
            newsTestInput.setText(it)
        }

        // Each stored answer becomes a new row, created through the same path as a user-added row.
        item.survey?.let { survey ->
            newsSurveyQuestion.setText(survey.question)
            survey.answers.forEach { answer ->
                addSurveyAnswer(answer.text)
            }
        }

        // The chosen audience is checked and the other option is hidden, so the audience cannot be
        // switched while editing.
        if(item.settings.sharedToUnderlyingManagers) {
            checkAllBellow()
        } else {
            checkMyTeamOnly()
        }

        settingsCommentsSwitch.isChecked = item.settings.commentsEnabled

        // Runs even when the item has no survey, which also hides the add-answer button, so no
        // survey can be added to an edited item.
        disableSurvey()
    }

    private fun checkAllBellow() {
        visibleOptionsRadiogroup.check(newsfeedAllBelowRadiobutton.id)
        newsfeedMyTeamOnlyRadiobutton.visibility = View.GONE
    }

    private fun checkMyTeamOnly() {
        visibleOptionsRadiogroup.check(newsfeedMyTeamOnlyRadiobutton.id)
        newsfeedAllBelowRadiobutton.visibility = View.GONE
    }

    /**
     * Locks every existing row's input and remove button, hides the add button and makes the
     * question uneditable.
     */
    private fun disableSurvey() {
        for (i in 0 until surveyAnswersContainer.childCount) {
            val child = surveyAnswersContainer.getChildAt(i)

            if(child != null) {
                val answerText = child.findViewById<TextInputLayout>(
                    MessageChatResources.id.survey_answer_text_layout
                )

                answerText.isEnabled = false

                val buttonRemove = child.findViewById<ImageView>(
                    MessageChatResources.id.remove_answer_button
                )

                buttonRemove.isEnabled = false
            }
        }

        addSurveyAnswer.visibility = View.GONE

        newsSurveyQuestion.isFocusable = false
        newsSurveyQuestion.isEnabled = false
    }

    /**
     * Switches the stub to its "edit" look; with a null image the displayed picture is left as it
     * is, which insertMakedPhoto relies on after setting the bitmap itself.
     */
    private fun setupImageField(image: UploadedFile?) {
        imageStubBackground.background = ContextCompat.getDrawable(context, MessageChatResources.drawable.shape_dark_transparent_rounded)
        imageStubIcon.setImageDrawable(ContextCompat.getDrawable(context, MessageChatResources.drawable.ic_pencil_edit))
        image?.let {
            imageInput.setImage(Image(ApiFile(it.url, it.size)))
        }
    }

    /**
     * Clears the picture and restores the "add" look, reversing setupImageField.
     */
    fun setupEmptyImageField() {
        imageInput.setImage(null)
        imageStubBackground.background = ContextCompat.getDrawable(context, MessageChatResources.drawable.shape_image_add_background)
        imageStubIcon.setImageDrawable(ContextCompat.getDrawable(context, MessageChatResources.drawable.ic_add_gray))
    }

    /**
     * Shows the file, hides the add controls and shows the remove button; setupEmptyFileField
     * reverses these visibilities.
     */
    private fun setupFileField(filePath: String, fileSize: String?) {
        docName.visibility = View.VISIBLE
        // Shows the part after the last separator, so "docs/2/report.pdf" becomes "report.pdf",
        // while a bare "report.pdf" stays unchanged.
        docName.text = if(filePath.contains(File.separatorChar)) {
            filePath.substring(filePath.lastIndexOf(File.separatorChar) + 1, filePath.length)
        } else {
            filePath
        }
        // A null size leaves the subtitle's previous text and visibility untouched.
        fileSize?.let {
            sizeSubtitle.text = it
            sizeSubtitle.visibility = View.VISIBLE
        }
        removeDocument.visibility = View.VISIBLE
        addDocTint.visibility = View.GONE
        emptyDocSeparator.visibility = View.GONE
        addDocumentFab.visibility = View.GONE

        docName.setOnClickListener {
            presenter.onDocumentClick()
        }
    }

    /**
     * Hides the file views but keeps docName's old text and click listener; they are replaced the
     * next time setupFileField runs.
     */
    fun setupEmptyFileField() {
        addDocTint.visibility = View.VISIBLE
        emptyDocSeparator.visibility = View.VISIBLE
        addDocumentFab.visibility = View.VISIBLE

        sizeSubtitle.visibility = View.GONE
        docName.visibility = View.GONE
        removeDocument.visibility = View.GONE
    }

    /**
     * Shows a bottom sheet with two actions, camera then gallery; retake changes the first label
     * and adds a remove action.
     */
    @SuppressLint("InflateParams")
    fun showImageChooser(retake: Boolean) {
        val dialog = BottomSheetDialog(root.context)
        val adapter = ArrayAdapter<String>(
            root.context,
            CoreResources.layout.item_chooser_text
        )
        val inflater = LayoutInflater.from(root.context)
        // Inflated with root as the parent only for layout params and not attached; the dialog
        // attaches it in setContentView.
        val layout = inflater.inflate(
            CoreResources.layout.dialog_image_chooser, root as ViewGroup, false
        )
        val title = layout.findViewById<TextView>(MessageChatResources.id.title)
        title.text = root.context.getString(MessageChatResources.string.messages_newsfeed_edit_actions_with_image)
        val list = layout.findViewById<ListView>(MessageChatResources.id.list)
        list.adapter = adapter
        // The order here fixes the click positions below: 0 is camera and 1 is gallery.
        val items = mutableListOf(
            root.context
                .getString(
                    if (retake) {
                        CoreResources.string.profile_personal_data_retake_photo_button_text
                    } else {
                        CoreResources.string.profile_personal_data_take_photo_button_text
                    }
                ),
            root.context
                .getString(CoreResources.string.profile_personal_data_choose_from_gallery_button_text)
        )
        val removeButton = layout.findViewById<TextView>(MessageChatResources.id.remove)
        if (retake) {
            removeButton.visibility = View.VISIBLE
            removeButton.setOnClickListener {
                dialog.dismiss()
                onRemoveClick()
            }
        } else {
            removeButton.visibility = View.GONE
        }
        adapter.clear()
        adapter.addAll(items)
        list.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                when (position) {
                    0 -> pickMedia(activity, MediaPicker.Type.CaptureImage()) {
                       onPickPhoto(it)
                    }
                    1 -> pickMedia(activity, MediaPicker.Type.Gallery(false)) {
                        onPickPhoto(it)
                    }
                }
                dialog.dismiss()
            }
        dialog.setContentView(layout)
        // The layout has a parent only after setContentView, so this must come after that call.
        val parent = layout.parent as View
        val bottomSheetBehavior = BottomSheetBehavior.from(parent)
        // Setting the peek height to the layout's measured height on show makes the sheet open
        // with all of its content visible.
        dialog.setOnShowListener { bottomSheetBehavior.peekHeight = layout.height }
        dialog.show()
    }

    private fun onRemoveClick() {
        presenter.onRemoveImageClick()
    }

    fun insertMakedPhoto(path: String) {
        val uri = if (path.startsWith("file://") || path.startsWith("content://")) {
            Uri.parse(path)
        } else {
            Uri.fromFile(File(path))
        }
        // The presenter receives the uri string before the bitmap is decoded; getBitmap throws if
        // the uri cannot be opened.
        presenter.photoChanged(uri.toString())
        imageInput.setImageBitmap(
            MediaStore.Images.Media.getBitmap(root.context.contentResolver, uri)
        )

        setupImageField(null)
    }

    /**
     * Closes the keyboard before the base class handles hiding.
     */
    override fun hided() {
        hideKeyboard()
        super.hided()
    }

    /**
     * Only local file or content urls are opened through the chooser; a remote url or a null file
     * does nothing.
     */
    fun openFile(fileUpload: UploadedFile?) {
        fileUpload?.let {
            if(it.url.startsWith("file://") || it.url.startsWith("content://")) {
                takeImageHelper.startChooser(activity, it.url, false)
            }
        }
    }

    fun showLoadItemError() {
        Notifier.notify(root, MessageChatResources.string.common_download_error_alert_text, Notifier.Length.LONG)
    }

    fun showUploadFilesError() {
        Notifier.notify(root, MessageChatResources.string.common_materials_download_error_push, Notifier.Length.LONG)
    }

    fun showEmptyItemError() {
        Notifier.notify(root, MessageChatResources.string.messages_contact_us_empty_msg_error_text, Notifier.Length.LONG)
    }

    fun setCommentsEnabled() {
        settingsCommentsSwitch.isChecked = true
    }

    /**
     * Only the first selected item is used and an empty selection is ignored; the image goes to
     * the cropper through the presenter and is not shown here.
     */
    private fun onPickPhoto(selected: List<MediaPicker.Media>) {
        selected.firstOrNull()?.let {
            presenter.startCropperScreen(it.uri.toString())
        }
    }

    /**
     * The presenter gets the file location and the raw byte size, while the field shows the name
     * and a readable size.
     */
    private fun onPickFile(selected: List<MediaPicker.Media>) {
        selected.firstOrNull()?.let { media ->
            presenter.onDocumentChanged(media.location, media.size)
            setupFileField(media.name, FileSizeUtils.readableFileSize(media.size))
        }
    }

    /**
     * The dialog is built with this screen's context and shown at once.
     */
    fun showDialog(dialog: Dialog) {
        dialog.create(context).show()
    }
}
