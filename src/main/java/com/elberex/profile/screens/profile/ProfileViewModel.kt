/*
 * Turns a shared trigger into profile data: each emit on updateFlow makes the user flow reload the
 * user from the repository on IO, and the same trigger feeds ActionsFlow. request() emits at once,
 * while fetch() first runs fetchProfileData on IO and emits only if that succeeds.
 */
package com.elberex.profile.screens.profile

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.user_api.data.UserRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProfileViewModel(
   val favoritesService: FavoritesService,
   val userRepository: UserRepository
) : ElberexViewModel() {

   /**
    * updateFlow replays the last emit, so request()'s emit reaches the collectors that subscribe
    * after it (they subscribe on IO, see flowOn).
    */
   private val updateFlow = MutableSharedFlow<Unit>(replay = 1)

   /**
    * The getter builds a new flow on each access, so every collector makes its own repository call
    * per emit.
    */
   val user: Flow<ProfileInfo>
      get() = updateFlow.map {
         val model = userRepository.getUser()
         ProfileInfo(
            avatar = model.avatar,
            name = model.lastName + " " + model.firstName
         )
      }.flowOn(Dispatchers.IO)

   val actions: Flow<List<ProfileAction>>
      get() = ActionsFlow(updateFlow, this).flowOn(Dispatchers.IO)

   fun request() {
      viewModelScope.launch {
         updateFlow.emit(Unit)
      }
   }

   fun fetch() {
      viewModelScope.launch {
         try {
            withContext(Dispatchers.IO) { fetchProfileData(this@ProfileViewModel) }
            updateFlow.emit(Unit)
         } catch (throwable: Throwable) {
            message(CommonMessage.error(throwable))
            throwable.printStackTrace()
         }
      }
   }

}
