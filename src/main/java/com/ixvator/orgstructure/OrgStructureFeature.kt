/*
 * Assembles the org-structure feature's dependency container for the rest of the app to resolve.
 * It has three providers: one for the repository and one for each of two view models. The
 * repository provider takes NetworkApiFactory as a parameter. The view models instead look up
 * their collaborators in BaseApp's application assembly. This means the repository must be
 * resolvable there before either view model is requested.
 */
package com.ixvator.orgstructure

import com.elberex.core.app.BaseApp
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import com.ixvator.orgstructure.data.OrgStructureRepository
import com.ixvator.orgstructure.data.network.OrgStructureApi
import com.ixvator.orgstructure.ui.user_details.OrgStructureUserDetailsViewModel
import com.ixvator.orgstructure.ui.user_list.OrgStructureUserListViewModel
import com.ixvator.orgstructure_api.OrgStructureFeatureApi
import javax.inject.Singleton

class OrgStructureFeature: OrgStructureFeatureApi {
    companion object {
        fun createDependencies(): DependencyContainer {
            return object: DependencyContainer {
                @Singleton
                @Provides
                fun orgStructureRepository(networkApiFactory: NetworkApiFactory): OrgStructureRepository {
                    // A Retrofit instance is built from the factory's builder each time this
                    // provider runs. The API interface is then generated from that instance.
                    val retrofit = networkApiFactory.retrofit.build()
                    return OrgStructureRepository(retrofit.create(OrgStructureApi::class.java))
                }

                @Provides
                fun orgStructureUserListViewModel(): OrgStructureUserListViewModel {
                    // Each dependency is fetched from the global assembly at call time. Each run
                    // of this method constructs a new view model, since this provider carries no
                    // @Singleton.
                    return OrgStructureUserListViewModel(
                        moduleProvider = BaseApp.getApplication().assembly.getInstance(ModuleDescriptionProvider::class.java),
                        isNewMenuProvider = BaseApp.getApplication().assembly.getInstance(IsNewEntityRepository::class.java),
                        orgStructureRepository = BaseApp.getApplication().assembly.getInstance(OrgStructureRepository::class.java)
                    )
                }

                @Provides
                fun orgStructureUserDetailsViewModel(): OrgStructureUserDetailsViewModel {
                    return OrgStructureUserDetailsViewModel(
                        orgStructureRepository = BaseApp.getApplication().assembly.getInstance(OrgStructureRepository::class.java)
                    )
                }
            }
        }
    }
}
