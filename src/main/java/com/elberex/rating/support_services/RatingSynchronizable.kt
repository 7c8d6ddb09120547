package com.elberex.rating.support_services

import com.elberex.core.app.BaseApp
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.core.services.synchronization.Synchronizable
import com.elberex.core.services.synchronization.UpdateListener
import com.elberex.rating.services.RatingApi
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The achievements module's part of a full sync: the badges whose "new" mark the user dropped on
 * this device (opened in the rating details, on the dashboard or in the badge's card, whichever
 * module showed them) are told to the server by their assignment ids; the marks wait on the device
 * until the server has them.
 */
class RatingSynchronizable : Synchronizable {

    override fun sync(listener: UpdateListener) {
        val assembly = BaseApp.getApplication().assembly
        val isNew = assembly.getInstance(IsNewEntityRepository::class.java)
        val api = assembly.getInstance(NetworkApiFactory::class.java).retrofit.build().create(RatingApi::class.java)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val seen = isNew.getPendingEvents(IsNewEntityRepository.EventType.IsNew, null).keys.filter { it.type == "reward" }
                if (seen.isNotEmpty()) {
                    val ids = JsonArray().apply { seen.forEach { add(it.id) } }
                    withContext(Dispatchers.IO) { api.sendRewardIsNew(JsonObject().apply { add("badges_assignments", ids) }).blockingGet() }
                    isNew.removePendingEvents(IsNewEntityRepository.EventType.IsNew, seen)
                }
                listener.onEndUpdate()
            } catch (e: Exception) {
                listener.onError(e)
            }
        }
    }
}
