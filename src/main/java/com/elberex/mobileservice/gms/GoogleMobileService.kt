/*
 * Connects the app to Google Play services and Firebase. It reports whether Play services are
 * usable, hands out Firebase-backed analytics, performance and location helpers, tags crash
 * reports with the stored user's id, and registers the push token with the backend. When sending a
 * push token, the code uses the token passed in or fetches the current one from Firebase
 * Messaging. It then sends that token with the Firebase project id through GmsApiService.
 */
package com.elberex.mobileservice.gms

import android.content.Context
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.services.analytics.AnalyticTracker
import com.elberex.mobileservice.api.MobileService
import com.elberex.mobileservice.gms.analytic.FirebaseAnalyticTracker
import com.elberex.mobileservice.gms.location.GmsGeoLocationService
import com.elberex.mobileservice.gms.performance.FirebasePerformanceTracker
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CompletableDeferred

internal class GoogleMobileService(private val context: Context) : MobileService {

    override fun initialize() {
        val userStorage = BaseApp.getApplication().assembly.getInstance<UserStorage>()
        // The user is read from UserStorage on every call, so calling this again after a login
        // picks up the new id.
        val user = userStorage.user
        try {
            FirebaseCrashlytics.getInstance().setUserId(user.id.toString())
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

    }

    /**
     * Besides success, a service that is updating or needs a version update still counts as
     * available.
     */
    private val availableStatuses = arrayOf(
        ConnectionResult.SUCCESS,
        ConnectionResult.SERVICE_UPDATING,
        ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
    )
    override val isAvailable: Boolean
        get() = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
            .let { it in availableStatuses }

    /**
     * These getters build a new object on every access, so callers never share a tracker or
     * location service through this class.
     */
    override val tracker: AnalyticTracker
        get() = FirebaseAnalyticTracker()
    override val locationService: GmsGeoLocationService
        get() = GmsGeoLocationService(context)

    override val performanceTracker: FirebasePerformanceTracker
        get() = FirebasePerformanceTracker()

    /**
     * Created with this object, so the container lookups in GmsApiService happen at the same time.
     */
    private val apiService: GmsApiService = GmsApiService()

    override suspend fun sendPushToken(token:String?) {
        // A null token makes the call suspend until Firebase Messaging answers. A failed task or a
        // null token makes the await throw to the caller.
        val refreshToken = token ?: run {
            val deferred = CompletableDeferred<String>()
            // The success listener completes the deferred with the token, and a failed token
            // task completes it exceptionally so the await below resumes.
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                if (token != null) deferred.complete(token)
                else deferred.completeExceptionally(NullPointerException("token is null"))
            }.addOnFailureListener { exception ->
                deferred.completeExceptionally(exception)
            }
            deferred.await()
        }

        val projectId = FirebaseApp.getInstance().options.projectId
        // If the Firebase options carry no project id, nothing is sent.
        projectId?.let { apiService.sendToken(it, refreshToken) }
    }
}
