package com.elberex.learningprograms

import com.elberex.common.EqFeatureModule

/**
 * Makes the learning programs feature once per application: adds its dependency container, built
 * on the dependencies the host app gives, to the app's assembly.
 */
object ProgramsFeatureHolder : EqFeatureModule<ProgramsFeatureApi, ProgramsFeatureDependencies>() {
    override fun create(dependencies: ProgramsFeatureDependencies): ProgramsFeatureApi {
        withDependencies(ProgramsFeatureDependencyContainer(dependencies))
        return object : ProgramsFeatureApi {}
    }
}
