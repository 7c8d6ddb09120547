/*
 * Loads a material and its assigned users from the API and turns them into one component tree for
 * the details screen. getMaterialEmployees works only online: it maps the material into header
 * data and then adds the mapped users to it as a list. splitByStatus groups components by status,
 * and uses a fixed two-status set for interviews.
 */
package com.elberex.myteam.screens.material_details

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ListComponent
import com.elberex.core.data.user.UserStorage
import com.elberex.myteam.MyTeamContextService
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.MyTeamConverter
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

class MaterialDetailsInteractor @Inject constructor(
    private val userStorage: UserStorage,
    private val contextService: MyTeamContextService,
    private val api: MyTeamApiService
    ) : Interactor() {

    /**
     * Taken from the application's assembly on first use, not injected.
     */
    private val myTeamConverter by lazy {
        BaseApp.getApplication().assembly.getInstance(MyTeamConverter::class.java)
    }

    fun isOnline(): Boolean = contextService.isOnline()

    suspend fun getMaterialEmployees(
            contentType: String,
            materialId: Int ,
            parentId: ParentId
    ): ComponentData {
        if (isOnline()) {
            val newApiEmployeeList = api.getMaterialEmployeesNew(contentType, materialId, parentId)
            // Only the success payload is read, and its material and users are unpacked as a pair.
            val (material, users) = newApiEmployeeList.success.run {
                material to users
            }
            // Users that the converter maps to null are dropped, and the signed-in user's id from
            // storage is passed with each user.
            val usersList = users.mapNotNull {
                myTeamConverter.mapMaterialUser(material, it, userStorage.getUser().id)
            }
            val dataWithoutList = myTeamConverter.mapMaterial(material, users)
            // The mapped users are added to the header data as a single list component.
            dataWithoutList += ListComponent(usersList)
            return dataWithoutList
        } else {
            // Offline calls throw rather than returning any data.
            throw IllegalStateException("offline")
        }

    }

    /**
     * Only the exact type "interviews" passes the NONE and SUCCESS statuses; any other type,
     * including null, uses the converter's default split.
     */
    fun splitByStatus(source: List<ComponentData>, type : String?) = if (type == "interviews")
        myTeamConverter.splitByStatus(source,
            listOf(StatusMaterial.NONE, StatusMaterial.SUCCESS))
        else
        myTeamConverter.splitByStatus(source)
}
