/*
 * Turns an incoming web link into an in-app Url. MainLinkMapper first rewrites the link, and its
 * leading path segment is taken off as a template number. When the whole link matches the
 * configured regex, the remaining path picks a converter from a fixed list, and
 * convertTemplateUrlCompanyId applies the template number to the result. When nothing matches, the
 * configured web root goes through the profile converter instead.
 */
package com.elberex.parser

import com.ixvator.orgstructure.deeplink.OrgStructureUrlConverter
import com.elberex.attestation.deeplinks.AttestationUrlConverter
import com.elberex.core.app.BaseApp
import com.elberex.core.convertTemplateUrlCompanyId
import com.elberex.core.di.WebUrlDeeplinkProvider
import com.elberex.core.di.WebUrlRegExpDeeplinkProvider
import com.elberex.core.isNumber
import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter
import com.elberex.core.parser.WebUrlConverter
import com.elberex.discover.deeplinks.DiscoverUrlConverter
import com.elberex.events.deeplinks.EventsUrlConverter
import com.elberex.gift_store.deeplinks.GiftStoreUrlConverter
import com.elberex.info.deeplinks.InfoUrlConverter
import com.elberex.learningprograms.deeplinks.LearningItemUrlConverter
import com.elberex.message_chat.deeplinks.MessagesUrlConverter
import com.elberex.myteam.deeplinks.MyTeamUrlConverter
import com.elberex.profile.deeplinks.ProfileUrlConverter
import com.elberex.rating.deeplinks.RatingUrlConverter
import com.elberex.results.deeplinks.ResultsUrlConverter
import com.elberex.tasks.deeplinks.TasksUrlConverter

class WebUrlConverterImpl : WebUrlConverter {

    /**
     * The web root and its regex are read from the application's assembly on first use, not at
     * construction.
     */
    private val webUrl : String by lazy {
        BaseApp.getApplication().assembly
            .getInstance(WebUrlDeeplinkProvider::class.java).get()
    }
    private val webUrlRegExp : Regex by lazy {
        BaseApp.getApplication().assembly
            .getInstance(WebUrlRegExpDeeplinkProvider::class.java).get()
    }

    private val linkMapper = MainLinkMapper()

    private val deeplinkConverters: List<UrlConverter> = listOf(
        OrgStructureUrlConverter(),
        ProfileUrlConverter(), LearningItemUrlConverter(), AttestationUrlConverter(),
        DiscoverUrlConverter(), ResultsUrlConverter(), RatingUrlConverter(), MyTeamUrlConverter(),
        EventsUrlConverter(), MessagesUrlConverter(), GiftStoreUrlConverter(),
        TasksUrlConverter(), InfoUrlConverter()
    )

    override fun convert(deeplink: String, state: ApplicationState): Url {
        val newDeeplink = linkMapper.map(deeplink)
        val incomeUrl = Url(newDeeplink)
        // The link must have at least one path segment. For /42/profile/7, templatePath is 42 and
        // the segments left are profile and 7. A non-numeric first segment gives -1 but is still
        // removed.
        val templatePath = when (incomeUrl.pathSegments[0].isNumber()) {
            true -> incomeUrl.pathSegments[0].toInt()
            false -> -1
        }
        incomeUrl.pathSegments.removeAt(0)
        if (webUrlRegExp.matches(newDeeplink)) {
            // Converters are tried in list order and the first non-null result wins, so list order
            // decides between converters that claim the same segment.
            val deeplinkConverter = deeplinkConverters
                .filter { it.forType(incomeUrl.pathSegments.firstOrNull()) || it.type == incomeUrl.pathSegments.firstOrNull() }
                .firstNotNullOfOrNull { it.convertUrlOrDefault(incomeUrl, state) }
            if (deeplinkConverter != null) {
                return deeplinkConverter.convertTemplateUrlCompanyId(templatePath)
            }
        }
        // No converter matched: fall back to the profile page of the web root
        val deeplinkConverter = ProfileUrlConverter()
        // The web root loses its first path segment in the same way. If the profile converter
        // returns null, the unchanged web root Url is used.
        val webRootUrl = Url(webUrl).apply { pathSegments.removeAt(0) }

        return (deeplinkConverter.convertUrlOrDefault(webRootUrl, state) ?: Url(webUrl))
            .convertTemplateUrlCompanyId(templatePath)
    }
}
