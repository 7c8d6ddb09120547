/*
 * Sends news-feed, tag, comment and message moments to the AnalyticManager, which is fetched
 * lazily from the application's assembly at the first event. Each method sends one fixed event
 * name, and changing a string changes the event every tracker receives. Most events carry no
 * attributes. The html and markdown opens carry one "value" attribute: the text of what was given,
 * or "" for null.
 */
package com.elberex.core.services.analytics

import com.elberex.core.app.BaseApp
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Analytics events of messages and the news feed.
 */
@Singleton
class MessagesAnalyticService @Inject constructor() {

    /**
     * Resolved once at the first send; the assembly must hold an AnalyticManager by then.
     */
    private val tracker by lazy { BaseApp.getApplication().assembly.getInstance(AnalyticManager::class.java) }
    private val performance by lazy { BaseApp.getApplication().assembly.getInstance(PerformanceManager::class.java) }

    /**
     * Each call fans out through AnalyticManager to every tracker in its list.
     */
    fun sendNewsTabOpenEvent() {
        tracker.sendAction("news_tab_open")
    }

    fun sendNewsSurveyAnswerClickEvent() {
        tracker.sendAction("news_survey_answer_click")
    }

    fun sendNewsImageShowEvent() {
        tracker.sendAction("news_image_show")
    }

    fun sendNewsDocOpenEvent() {
        tracker.sendAction("news_doc_open")
    }

    fun sendNewsDocDownloadEvent() {
        tracker.sendAction("news_doc_download")
    }

    fun sendNewsItemCollapseEvent() {
        tracker.sendAction("news_item_collapse")
    }

    fun sendNewsItemExpandEvent() {
        tracker.sendAction("news_item_expand")
    }

    fun sendViewCommentsClickEvent() {
        tracker.sendAction("view_comments_click")
    }

    fun sendLikeClickEvent() {
        tracker.sendAction("like_click")
    }

    /**
     * Image and document deletions are separate events (news_image_delete,
     * news_doc_delete_by_manager), so callers pick by what was removed.
     */
    fun sendNewsImageDeleteEvent() {
        tracker.sendAction("news_image_delete")
    }

    fun sendNewsDocDeleteByManagerEvent() {
        tracker.sendAction("news_doc_delete_by_manager")
    }

    fun sendNewsImageAddEvent() {
        tracker.sendAction("news_image_add")
    }

    fun sendNewsEditEvent() {
        tracker.sendAction("news_edit")
    }

    fun sendNewsCreateEvent() {
        tracker.sendAction("news_create")
    }

    fun sendNewsChangesSaveEvent() {
        tracker.sendAction("news_changes_save")
    }

    fun sendNewsPublishEvent() {
        tracker.sendAction("news_publish")
    }

    fun sendNewsSurveyAddEvent() {
        tracker.sendAction("news_survey_add")
    }

    fun sendNewsDocAddEvent() {
        tracker.sendAction("news_doc_add")
    }

    fun sendTagClickEvent() {
        tracker.sendAction("tag_click")
    }

    fun sendClearTagClickEvent() {
        tracker.sendAction("clear_tag_click")
    }

    fun sendTagMoreClickEvent() {
        tracker.sendAction("tag_more_click")
    }

    /**
     * Differs from tag_click only by its event name; neither carries the tag itself.
     */
    fun sendMessageTagClickEvent() {
        tracker.sendAction("message_tag_click")
    }

    /**
     * value is turned into text. For example, 42 sends value "42", and null sends value "".
     */
    fun sendHtmlOpenEvent(value: Any?) {
        tracker.sendAction("html_open", Attribute("value", value?.toString() ?: ""))
    }

    fun sendImageShowEvent() {
        tracker.sendAction("image_show")
    }

    /**
     * Same attribute shape as html_open, under mark_down_open.
     */
    fun sendMarkDownOpenEvent(value: Any?) {
        tracker.sendAction("mark_down_open", Attribute("value", value?.toString() ?: ""))
    }

    fun sendMessageViewCommentsBtnEvent() {
        tracker.sendAction("message_view_comments_btn")
    }

    fun sendSendMessageContactUsClickEvent() {
        tracker.sendAction("send_message_contact_us_click")
    }
}
