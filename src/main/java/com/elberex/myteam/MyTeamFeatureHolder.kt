package com.elberex.myteam

import com.elberex.common.EqFeatureModule
import com.elberex.myteam_api.MyTeamFeatureApi

/**
 * Makes the my-team feature once per application: adds its repositories, use cases and view
 * models to the app's assembly.
 */
object MyTeamFeatureHolder : EqFeatureModule<MyTeamFeatureApi, MyTeamFeatureDependencies>() {
    override fun create(dependencies: MyTeamFeatureDependencies): MyTeamFeatureApi {
        withDependencies(MyTeamDependencyContainer())
        return object : MyTeamFeatureApi {}
    }
}
