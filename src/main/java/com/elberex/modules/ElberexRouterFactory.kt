/*
 * Resolves a string route type to a router instance looked up in the application assembly, and
 * returns null for unknown types. Each call repeats the lookup, so whether an instance is shared
 * is up to the assembly. Both "learning_items" and "learning_programs" resolve to the same
 * LearningProgramsRouter class.
 */
package com.elberex.modules

import com.ixvator.orgstructure.navigation.OrgStructureRouter
import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.core.app.BaseApp
import com.elberex.core.module.RouterFactory
import com.elberex.discover.DiscoverRouter
import com.elberex.events.EventsRouter
import com.elberex.gift_store.GiftStoreRouter
import com.elberex.info.InfoAndroidRouter
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.modules.auth.ElberexAuthRouter
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.profile.ProfileAndroidRouter
import com.elberex.rating.RatingAndroidRouter
import com.elberex.results.ResultsAndroidRouter
import com.elberex.screens.routing.RouterWrapper
import com.elberex.tasks.TasksRouter

/**
 * Callers must handle a null result, which marks a type with no router.
 */
class ElberexRouterFactory : RouterFactory {

    @Suppress("LineLength", "ImplicitUnitReturnType")
    override fun createRouter(type: String): RouterWrapper? {
        // Matching is exact string equality, so "shop" returns the GiftStoreRouter instance, while
        // "Shop", " shop" or "" all reach the else branch and return null.
        return when (type) {
            "achievements" ->
                BaseApp.getApplication().assembly.getInstance(RatingAndroidRouter::class.java)
            "events" ->
                BaseApp.getApplication().assembly.getInstance(EventsRouter::class.java)
            "dashboard" ->
                BaseApp.getApplication().assembly.getInstance(ProfileAndroidRouter::class.java)
            "messages" ->
                BaseApp.getApplication().assembly.getInstance(MessagesChatAndroidRouter::class.java)
            "learning_items" ->
                BaseApp.getApplication().assembly.getInstance(LearningProgramsRouter::class.java)
            "discovers" ->
                BaseApp.getApplication().assembly.getInstance(DiscoverRouter::class.java)
            "auth" ->
                BaseApp.getApplication().assembly.getInstance(ElberexAuthRouter::class.java)
            "shop" ->
                BaseApp.getApplication().assembly.getInstance(GiftStoreRouter::class.java)
            "team" ->
                BaseApp.getApplication().assembly.getInstance(MyTeamAndroidRouter::class.java)
            "infos" ->
                BaseApp.getApplication().assembly.getInstance(InfoAndroidRouter::class.java)
            "tasks" ->
                BaseApp.getApplication().assembly.getInstance(TasksRouter::class.java)
            "evaluations" ->
                BaseApp.getApplication().assembly.getInstance(AttestationAndroidRouter::class.java)
            "results" ->
                BaseApp.getApplication().assembly.getInstance(ResultsAndroidRouter::class.java)
            "learning_programs" ->
                BaseApp.getApplication().assembly.getInstance(LearningProgramsRouter::class.java)
            "org_structure" ->
                BaseApp.getApplication().assembly.getInstance(OrgStructureRouter::class.java)
            else -> null
        }
    }
}
