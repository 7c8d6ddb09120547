/*
 * Shows the user's avatar, name and a list of actions that each open another screen through the
 * router. On creation it binds the views, starts two coroutines that collect the view model's user
 * and action flows, then asks for a first emit. Each resume asks for a refetch, which makes both
 * flows recompute when it succeeds.
 */
package com.elberex.profile.screens.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_api.data.model.ImageModel
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.setImage
import com.elberex.core.view.ElberexToolbar
import com.elberex.profile.ProfileAndroidRouter
import com.elberex.profile.R_2
import kotlinx.coroutines.launch

class ProfileScreen : ElberexScreen() {

   private val viewModel: ProfileViewModel by viewModels()

   override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
      return layoutInflater.inflate(
         R_2.layout.screen_user_profile,
         container,
         false
      )
   }

   override fun onCreate() {
      super.onCreate()
      val image = root.findViewById<ImageView>(R_2.id.image)
      val name = root.findViewById<TextView>(R_2.id.name)
      val list = root.findViewById<RecyclerView>(R_2.id.list)
      val toolbar = root.findViewById<ElberexToolbar>(R_2.id.toolbar)
      toolbar.setNavigationOnClickListener {
         navigate(Navigation.Back())
      }
      // Each action kind maps to one router destination, and the action value the adapter passes
      // to this lambda decides which screen opens.
      val actionAdapter = ProfileActionsAdapter { action ->
         when (action) {
            is ProfileAction.Downloads -> navigate(ProfileAndroidRouter.toDownloadsScreen())
            is ProfileAction.Favorites -> navigate(ProfileAndroidRouter.toFavoritesScreen())
            is ProfileAction.Info -> navigate(ProfileAndroidRouter.toInfoUserScreen())
            is ProfileAction.Settings -> navigate(ProfileAndroidRouter.toProfileSettingsScreen())
         }
      }
      list.adapter = actionAdapter
      lifeCycleScope.launch {
         viewModel.user.collect {
            // When avatar is null, no ImageModel is built, so null is passed along with the
            // highlight drawable.
            image.setImage(it.avatar?.let { avatar -> ImageModel(avatar) }, R_2.drawable.ic_avatar_highlight)
            name.text = it.name
         }
      }
      lifeCycleScope.launch {
         viewModel.actions
            .collect { actionAdapter.setItems(it) }
      }
      // Runs after both collectors are launched, and updateFlow's replay of one also hands this
      // emit to a collector that subscribes later.
      viewModel.request()
   }

   override fun onResume() {
      super.onResume()
      // Runs on every resume, including the first, so the profile reloads after the user returns
      // from the screens opened above.
      viewModel.fetch()
   }

}
