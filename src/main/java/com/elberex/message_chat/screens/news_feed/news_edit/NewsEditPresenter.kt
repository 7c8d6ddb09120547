/*
 * Runs the screen for creating or editing a news post. It loads an existing item when arguments
 * are present, tracks image and document picks and removals, and on send builds and submits the
 * post. Sending is a chain: onSendClick settles the image list, sendDocument settles the file
 * list, and sendContent validates the post and then updates or publishes it. The change flags and
 * the two UploadedFile holders decide whether each list is newly uploaded, sent empty, or reused
 * from newsBodyForEdit.
 */
package com.elberex.message_chat.screens.news_feed.news_edit

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.screens.cropper_screen.CropperScreenCallback
import com.elberex.core.services.analytics.MessagesAnalyticService
import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.message_chat.screens.news_feed.data.NewsBody
import com.elberex.message_chat.screens.news_feed.data.NewsEventBus
import com.elberex.message_chat.screens.news_feed.data.NewsItemSettings
import com.elberex.message_chat.screens.news_feed.data.NewsUpdatedEvent
import com.elberex.message_chat.screens.news_feed.data.Survey
import com.elberex.message_chat.screens.news_feed.data.UploadedFile
import com.elberex.screens.types.base.presenter.Presenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import javax.inject.Inject

class NewsEditPresenter @Inject constructor(
    private val analyticsService: MessagesAnalyticService,
    private val eventBus: NewsEventBus
) : Presenter<MessagesChatAndroidRouter, NewsEditView, NewsEditInteractor, NewsEditScreenArguments>(),
    CropperScreenCallback {

    /**
     * Set only by the first successful load. Its image and file lists are what gets sent when the
     * user neither replaced nor removed them.
     */
    var newsBodyForEdit: NewsBody? = null
    var lastPhotoCallback: ((String) -> Unit)? = null
    var isImageChanged = false
    var isDocumentChanged = false
    /**
     * An empty url means there is no new image to upload; photoChanged sets the url and
     * onRemoveImageClick clears it.
     */
    private var imageForUpload = UploadedFile("", -1L)
    private var fileForUpload = UploadedFile("", -1L)
    var isImageExist = false

    private val coroutineScope = MainScope()

    /**
     * Lets Rx chains end with .addDisposable(). JvmName is needed because this extension and the
     * inherited addDisposable(Disposable) would otherwise have the same JVM signature.
     */
    @JvmName("addDisposableTo") private fun Disposable.addDisposable() = addDisposable(this)

    fun onImageFieldClick() {
        // Tells the chooser whether an image is present, either a newly picked one or one still on
        // the loaded item.
        view.showImageChooser(isImageExist || !newsBodyForEdit?.images.isNullOrEmpty())
    }

    init {
        // At construction newsBodyForEdit is still null, so this yields false; onImageFieldClick
        // checks the loaded images itself.
        isImageExist = !newsBodyForEdit?.images.isNullOrEmpty()
    }

    fun onRemoveImageClick() {
        // Marking the change and clearing the pending url makes onSendClick take the
        // isImageChanged branch and send an empty image list.
        isImageChanged = true
        imageForUpload.url = ""
        analyticsService.sendNewsImageDeleteEvent()
        newsBodyForEdit?.images?.clear()
        view.setupEmptyImageField()
        isImageExist = false
    }

    fun onRemoveFileClick() {
        analyticsService.sendNewsDocDeleteByManagerEvent()
        // As with images, this makes sendDocument send an empty file list instead of reusing the
        // loaded files.
        isDocumentChanged = true
        fileForUpload.url = ""
        newsBodyForEdit?.files?.clear()
        view.setupEmptyFileField()
    }


    override fun showed() {
        super.showed()
        // Non-null arguments mean an existing item is being edited.
        if (arguments != null) {
            view.setEditTitle()
        } else {
            view.setCreateTitle()
            view.setCommentsEnabled()
        }

    }

    fun onTakePhoto(path: String) {
        // The callback is used once and then cleared, so a later photo does nothing until a new
        // callback is set.
        lastPhotoCallback?.let {
            analyticsService.sendNewsImageAddEvent()
            it.invoke(path)
            lastPhotoCallback = null
        }
    }

    override fun setArguments(arguments: NewsEditScreenArguments?) {
        super.setArguments(arguments)

        if (arguments != null) {
            analyticsService.sendNewsEditEvent()

            interactor.getItem(arguments.itemId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.fadeInProgress() }
                .doFinally { view.fadeOutProgress() }
                .subscribe { single, error ->

                    when {
                        error != null -> view.showLoadItemError()
                        single != null -> {
                            // Only the first result is shown and stored, so local edits to
                            // newsBodyForEdit are not overwritten by a repeated load.
                            if (newsBodyForEdit == null) {
                                view.setupContent(single.success!!.body!!)
                                newsBodyForEdit = single.success!!.body
                            }
                        }
                    }

                }.addDisposable()
        } else {
            analyticsService.sendNewsCreateEvent()
        }
    }

    override fun destroy() {
        super.destroy()
        coroutineScope.cancel()
    }

    fun onSendClick() {
        // Example: if a new image was picked, it is uploaded first and the result is passed on. If
        // the image was removed, an empty list is passed. If it was left alone, the loaded images
        // are passed, which may be null.
        if (imageForUpload.url.isNotEmpty()) {

            interactor.uploadImage(imageForUpload)
                .doOnSubscribe { view.fadeInProgress() }
                .doFinally { view.fadeOutProgress() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe { baseElberexBean: BaseElberexBean<*, *>?, throwable: Throwable? ->
                    when {
                        throwable != null -> view.showUploadFilesError()
                        baseElberexBean != null -> {
                            val uploadedFiles = mutableListOf<UploadedFile>()
                            // If the upload response has no success value, the post continues with
                            // an empty image list rather than stopping.
                            if (baseElberexBean.success != null)
                                uploadedFiles.add(baseElberexBean.success as UploadedFile)
                            sendDocument(uploadedFiles)
                        }
                    }
                }
                .addDisposable()


        } else if (isImageChanged) {
            sendDocument(mutableListOf())
        } else {
            sendDocument(newsBodyForEdit?.images)
        }
    }

    fun sendDocument(images: List<UploadedFile>?) {
        if (fileForUpload.url.isNotEmpty()) {
            interactor.uploadFile(fileForUpload)
                .doOnSubscribe { view.fadeInProgress() }
                .doFinally { view.fadeOutProgress() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe { baseElberexBean: BaseElberexBean<*, *>?, throwable: Throwable? ->
                    when {
                        throwable != null -> view.showUploadFilesError()
                        // A document response without a success value shows an error and stops, so
                        // the post is not sent.
                        baseElberexBean != null && baseElberexBean.success == null -> view.showUploadFilesError()
                        baseElberexBean != null -> {
                            val uploadedFiles = mutableListOf<UploadedFile>()
                            uploadedFiles.add(baseElberexBean.success as UploadedFile)
                            sendContent(images, uploadedFiles)
                        }
                    }
                }
                .addDisposable()
        } else if (isDocumentChanged) {
            sendContent(images, mutableListOf())
        } else {
            sendContent(images, newsBodyForEdit?.files)
        }
    }

    fun sendContent(images: List<UploadedFile>?, files: List<UploadedFile>?) {
        // The lists are copied into new mutable lists. getSurvey reads the view and may fire its
        // analytics event on every send attempt.
        val newsItem = NewsBody(
            view.getText(),
            images?.toMutableList(),
            getSurvey(),
            files?.toMutableList(),
            getItemSettings()
        )

        if (!this.isContentValid(newsItem))
            return

        // The arguments decide whether the post is updated or published as new.
        if (arguments != null) {
            analyticsService.sendNewsChangesSaveEvent()

            interactor.updateItem(arguments!!.itemId, newsItem)
                .doOnSubscribe { view.fadeInProgress() }
                .doFinally { view.fadeOutProgress() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe { single, error ->

                    when {
                        error != null -> view.showNetworkError()
                        single != null -> {
                            // Sends the item id and its list position so the feed can refresh that
                            // entry before this screen closes.
                            eventBus.fireEventOnUiThread(
                                NewsUpdatedEvent(
                                    arguments!!.itemId,
                                    arguments!!.position
                                )
                            )
                            router.back()
                        }
                    }
                }.addDisposable()
        } else {
            analyticsService.sendNewsPublishEvent()

            interactor.publishNew(newsItem)
                .doOnSubscribe { view.fadeInProgress() }
                .doFinally { view.fadeOutProgress() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe { single, error ->

                    when {
                        error != null -> view.showNetworkError()
                        // A response without a success counts as a failed publish.
                        single != null && single.success == null -> {
                            view.showNetworkError()
                        }
                        single != null -> {
                            router.back()
                        }
                        else -> view.showNetworkError()
                    }
                }.addDisposable()
        }

    }

    fun getItemSettings() = NewsItemSettings(
        view.getCommentsEnabledValue(),
        view.isSharedAll()
    )

    /**
     * The empty-post error needs all four parts empty, including a non-null empty survey. Example:
     * text "", files null, images [] and an empty survey is rejected.
     */
    fun isContentValid(item: NewsBody): Boolean {

        if (
            item.text.isNullOrEmpty() &&
            item.files.isNullOrEmpty() &&
            item.images.isNullOrEmpty() &&
            item.survey?.isEmpty() == true
        ) {
            view.showEmptyItemError()
            return false

        } else if (item.survey?.isEmpty() == false) {
            val isValid = view.checkSurveyContent()
            if (!isValid) return false
        }

        return true
    }

    fun getSurvey(): Survey {
        // This analytics event fires only when a survey was filled in.
        val survey = Survey(view.getSurveyQuestion(), view.getSurveyItems())
        if (!survey.isEmpty()) analyticsService.sendNewsSurveyAddEvent()

        return survey
    }

    fun onDocumentClick() {
        // Opens the pending document; its url is empty if none was picked.
        view.openFile(fileForUpload)
    }

    fun startCropperScreen(path: String) {
        // Passing this presenter as the callback routes the cropped result to onCropped.
        router.startCropperScreen(path, this)
    }

    override fun onCropped(path: String) {
        // Leaves the cropper screen first, then puts the cropped photo into the editor view.
        router.back()
        view.insertMakedPhoto(path)
    }

    fun photoChanged(path: String) {
        // Storing the path in the shared holder makes onSendClick upload this image.
        isImageChanged = true
        imageForUpload.url = path
        isImageExist = true
    }

    fun onDocumentChanged(path: String, size: Long) {
        // Records the path and size that sendDocument uploads on send.
        isDocumentChanged = true
        fileForUpload.url = path
        fileForUpload.size = size
    }
}
