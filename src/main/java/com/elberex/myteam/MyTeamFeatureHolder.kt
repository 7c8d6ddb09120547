package com.elberex.myteam

import com.elberex.common.EqFeatureModule
import com.elberex.core.data.ProfileKeys
import com.elberex.core.events.MyTeamEventBus
import com.elberex.feather.Provides
import com.elberex.myteam_api.MyTeamFeatureApi
import com.elberex.profile.screens.info.InfoProfileKeys
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/**
 * Makes the my-team feature once per application: adds its repositories, use cases and view
 * models to the app's assembly.
 */
object MyTeamFeatureHolder : EqFeatureModule<MyTeamFeatureApi, MyTeamFeatureDependencies>() {
    override fun create(dependencies: MyTeamFeatureDependencies): MyTeamFeatureApi {
        withDependencies(MyTeamDependencyContainer())
        withDependencies(EmployeeProfileDependencies())
        return object : MyTeamFeatureApi {}
    }
}

/** What the employee's profile and its badge screens need beside the module's own container. */
internal class EmployeeProfileDependencies : DependencyContainer {
    /** The data tab's sections named as on the user's own info page. */
    @Provides
    @Singleton
    fun profileKeys(keys: InfoProfileKeys): ProfileKeys = keys

    /** One bus for the module: a badge given or revoked refreshes the employee's profile and badge list. */
    @Provides
    @Singleton
    fun eventBus(): MyTeamEventBus = MyTeamEventBus()
}
