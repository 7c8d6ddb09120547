/*
 * Maps a type string to the support-services creator registered for it, so callers can look up a
 * module's creator by type through getCreator. All creators are constructed once, when the factory
 * is built, and each is indexed by its own type value.
 */
package com.elberex.providers

import com.ixvator.orgstructure.module.OrgStructureSupportServices
import com.elberex.attestation.support_services.AttestationSupportServices
import com.elberex.attestation.support_services.CompetenciesSupportServices
import com.elberex.authorization.support_services.AuthSupportServices
import com.elberex.core.new_support_services.SupportServicesCreator
import com.elberex.core.new_support_services.SupportServicesFactoryInterface
import com.elberex.discover.support_services.DiscoverSupportServices
import com.elberex.events.support_services.EventsSupportServices
import com.elberex.gift_store.support_services.GiftStoreSupportServices
import com.elberex.info.support_services.InfoSupportServices
import com.elberex.learningprograms.support_services.LearnProgramsSupportServices
import com.elberex.learningprograms.support_services.LearningItemsSupportServices
import com.elberex.message_chat.support_services.MessageSupportServices
import com.elberex.modules.services.LinkSupportServices
import com.elberex.myteam.support_services.MyTeamSupportServices
import com.elberex.profile.support_services.ProfileSupportServices
import com.elberex.rating.support_services.RatingSupportServices
import com.elberex.results.support_services.KpiSupportServices
import com.elberex.results.support_services.ResultSupportServices
import com.elberex.tasks.support_services.TasksSupportServices

class SupportServicesFactory : SupportServicesFactoryInterface {
    /**
     * Despite its name, this is a map from type to creator. To register another module, add its
     * creator to this argument list.
     */
    val list = getCreators(
        AuthSupportServices(),
        AttestationSupportServices(),
        DiscoverSupportServices(),
        EventsSupportServices(),
        GiftStoreSupportServices(),
        InfoSupportServices(),
        MessageSupportServices(),
        MyTeamSupportServices(),
        ProfileSupportServices(),
        RatingSupportServices(),
        ResultSupportServices(),
        TasksSupportServices(),
        LinkSupportServices(),
        CompetenciesSupportServices(),
        KpiSupportServices(),
        LearningItemsSupportServices(),
        LearnProgramsSupportServices(),
        OrgStructureSupportServices()
    )

    /**
     * Keys come from each creator's type. If two creators report the same type, toMap keeps the
     * later one, so the order of the list above decides which one wins.
     */
    private fun getCreators(vararg creators: SupportServicesCreator) =
        creators.toList().map { it.type to it }.toMap()

    /**
     * Returns null for any type that no creator reported, so callers must handle that case.
     */
    override fun getCreator(type: String): SupportServicesCreator? = list[type]
}
