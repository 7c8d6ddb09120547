/*
 * Sends the analytics events of the discover screens. Each method passes one fixed action name to
 * the AnalyticManager taken from the app assembly and returns that call's result.
 */
package com.elberex.discover.services

import com.elberex.core.app.BaseApp
import com.elberex.core.services.analytics.AnalyticManager
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Analytics events of the discover screens.
 */
@Singleton
class DiscoverAnalyticService @Inject constructor() {

    /**
     * Resolved on the first event sent rather than when the service is injected.
     */
    private val tracker by lazy { BaseApp.getApplication().assembly.getInstance(AnalyticManager::class.java) }

    fun sendDiscoverModuleOpenEvent() = tracker.sendAction("discover_module_open")
    fun sendDiscoverOpenEvent() = tracker.sendAction("discover_video_open")
    fun sendSeeCommentsEvent() = tracker.sendAction("discover_comments_btn")
    /**
     * Callers use this exact spelling; the details presenter calls it on a like click.
     */
    fun sendVideolLikeEvent() = tracker.sendAction("discover_like_btn")
    fun sendAddToFavoriteEvent() = tracker.sendAction("discover_favorite_btn")
    fun sendSortClickEvent() = tracker.sendAction("discover_sort_btn")
    fun sendSearchClickEvent() = tracker.sendAction("discover_search_btn")
    fun sendSeeMoreTagsClickEvent() = tracker.sendAction("discover_tags_more_btn")
    fun sendTagFilterClickEvent() = tracker.sendAction("discover_tag_filter_btn")
    fun sendOnTagClickFromSearchEvent() = tracker.sendAction("discover_tag_from_search_btn")
    fun sendCancelTagFilterClickEvent() = tracker.sendAction("discover_tag_filter_cancel_btn")
    fun sendTabClickEvent() = tracker.sendAction("discover_tab_btn")
    fun sendShareClickEvent() = tracker.sendAction("discover_share_btn")
}
