/*
 * Navigation targets of the module: the user list, or one user's details by id.
 */
package com.ixvator.orgstructure.navigation

import com.elberex.common_utils.navigation.LegacyNavigation

sealed class OrgStructureRoute : LegacyNavigation() {

    class User(val id: Int) : OrgStructureRoute()
    class UserList : OrgStructureRoute()

}
