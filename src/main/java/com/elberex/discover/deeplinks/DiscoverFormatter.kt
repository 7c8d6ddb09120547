/*
 * Writes discover links in two forms. formatArguments appends the in-app segments that
 * DiscoverParser reads back. formatWebUrl builds the public page path that DiscoverUrlConverter
 * turns back into a module link.
 */
package com.elberex.discover.deeplinks

import com.elberex.core.parser.RouterFormatter
import com.elberex.core.parser.Url

/**
 * Builds discover links read by DiscoverParser ("video/{id}[/comments/{id}]"), and their public web
 * pages ("discovers[/{id}]").
 */
class DiscoverFormatter : RouterFormatter<DiscoverFormatterArguments>() {

    override fun formatArguments(data: DiscoverFormatterArguments, url: Url): String {
        // The comments segment is only written inside the video branch, so a comment id without a
        // video id is dropped. For example, video 5 with comment 9 gives ".../video/5/comments/9".
        data.discoverId?.let {
            url.addPathSegments(WebUrlConsts.SEGMENT_VIDEO, it.toString())
            data.commentId?.let { commentId -> url.addPathSegments(WebUrlConsts.SEGMENT_COMMENTS, commentId.toString()) }
        }
        // A root link also gets the clear-stack query flag set to true.
        if (data.isRoot) url.addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
        return url.stringUrl
    }

    override fun formatWebUrl(data: DiscoverFormatterArguments): String {
        val url = Url(webLink)
        url.addPathSegments(DiscoverUrlConverter.DISCOVERS)
        // Without a video id this gives the list page, webLink plus "/discovers"; with id 7 it
        // gives "/discovers/7".
        data.discoverId?.let { url.addPathSegments(it.toString()) }
        return url.stringUrl
    }
}
