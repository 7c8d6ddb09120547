/*
 * Sends analytics events to Firebase Analytics and cuts event names and parameter values to fixed
 * maximum lengths. It also sets the user id and user properties from the stored user, the API
 * environment and the company configuration. Dependencies come lazily from the app container,
 * except the company id, which is read at construction. The first sendAction call runs a one-time
 * setup that sets the user id, subscribes to configuration changes, applies the current
 * configuration and records the environment.
 */
package com.elberex.mobileservice.gms.analytic

import android.content.Context
import android.os.Bundle
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.providers.ApiEnvironmentHashProvider
import com.elberex.core.services.analytics.AnalyticTracker
import com.elberex.core.services.analytics.Attribute
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.data.ConfigurationBean
import com.elberex.mobileservice.gms.R_2
import com.google.firebase.analytics.FirebaseAnalytics

internal class FirebaseAnalyticTracker : AnalyticTracker {

    private val storage by lazy { BaseApp.getApplication().assembly.getInstance<UserStorage>() }
    private val manager by lazy { BaseApp.getApplication().assembly.getInstance<ConfigurationManager>() }
    private val context by lazy { BaseApp.getApplication().assembly.getInstance<Context>() }
    private val apiEnvironmentProvider by lazy {BaseApp.getApplication().assembly.getInstance<ApiEnvironmentHashProvider>()}
    private val analyticInstance by lazy { FirebaseAnalytics.getInstance(context) }
    /**
     * Reading this runs initialize() once, right after the Firebase instance is created. Only
     * sendAction goes through it, so the setup happens before the first event is logged.
     */
    private val initializedAnalyticInstance by lazy { analyticInstance.also { initialize() } }
    private val companyId = BaseApp.getApplication().assembly.getInstance<CompanyIdProvider>().get()

    companion object {
        private const val MAX_LENGTH_EVENT = 40
        private const val MAX_LENGTH_PROPERTY = 36
    }

    private fun initialize() {
        actualizeUserId()
        manager.addOnConfigurationChangeListener(this)
        onConfigurationChange(manager.configuration)
        val url = context.getString(R_2.string.config_api_url)
        // The greedy pattern removes everything up to and including the last "api.", so
        // "x.api.stage.host" becomes "stage.host".
        val environment = url.replace(".*api\\.".toRegex(), "")
        analyticInstance.setUserProperty("environment", environment)
    }

    override fun actualizeUserId() {
        // For example, hash part "ab" and user id 7 give "ab_7".
        analyticInstance.setUserId("${apiEnvironmentProvider.apiHashPart}_${storage.user.id}")
    }

    override fun sendAction(action: String, vararg attributes: Attribute) {
        val bundle = Bundle()
        attributes.forEach {
            // Each value is cut to 36 characters, and a duplicate attribute name overwrites the
            // earlier value.
            bundle.putString(it.name, it.value.take(MAX_LENGTH_PROPERTY))
        }
        initializedAnalyticInstance.logEvent(action.take(MAX_LENGTH_EVENT), bundle)
    }

    override fun onConfigurationChange(item: ConfigurationBean) {
        // This reads manager.configuration, not the item argument. Company id 12 with name "Shop"
        // gives "[12] Shop", cut to 36 characters. If the company or its name is null, nothing is
        // set.
        val companyIdPart = String.format("[%d]", companyId)
        manager.configuration.company?.name?.let {
            val company = String.format("%s %s", companyIdPart, it)
            analyticInstance.setUserProperty("company_name", company.take(MAX_LENGTH_PROPERTY))
        }
    }


}
