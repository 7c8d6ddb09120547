/*
 * Loads the company configuration and its module list through the API service, reshapes the
 * modules, saves them through the configuration and modules providers, and hands each result to
 * registered listeners. Every path that changes data ends in notifyConfigurationChanged, which
 * also stores the bean in lastConfigurationBean. The getters read that cached bean first and fall
 * back to the stored configuration. Dependencies come lazily from the application assembly. The
 * cache is filled during construction, so the order in which fields are declared matters.
 */
package com.elberex.core.services.configuration

import com.elberex.core.app.BaseApp
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.di.annotations.IsUnitedBuild
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.services.CodeException
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.configuration.api.ConfigurationApiService
import com.elberex.core.services.configuration.data.CompanyBrandingDto
import com.elberex.core.services.configuration.data.ConfigurationBean
import com.elberex.core.toBoolean
import com.elberex.keyvaluestore.KeyValueStore
import java.sql.SQLException
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException

@Singleton
class ConfigurationManager {

    /**
     * Each lazy lookup resolves once, on first access, so the assembly must be able to supply
     * these types by then.
     */
    private val configurationProvider by lazy { BaseApp.getApplication().assembly.getInstance(ConfigurationProvider::class.java) }
    private val modulesProvider by lazy { BaseApp.getApplication().assembly.getInstance(ModulesProvider::class.java) }
    private val apiService by lazy { BaseApp.getApplication().assembly.getInstance(ConfigurationApiService::class.java) }
    private val companyId by lazy { BaseApp.getApplication().assembly.getInstance(CompanyIdProvider::class.java) }
    private val moduleDescriptionProvider by lazy { BaseApp.getApplication().assembly.getInstance(ModuleDescriptionProvider::class.java) }
    private val keyValueStore by lazy { BaseApp.getApplication().assembly.getInstance(KeyValueStore::class.java) }
    /**
     * Declared before lastConfigurationBean on purpose: its initializer calls
     * notifyConfigurationChanged, which iterates this list, and a list declared later would still
     * be null at that point.
     */
    private val listeners: MutableList<ConfigurationChangeListener> = mutableListOf()

    /**
     * Runs getConfiguration during construction. The cache is still null here, so the stored
     * configuration is loaded and published, and the same bean ends up assigned here.
     */
    private var lastConfigurationBean: ConfigurationBean? = getConfiguration()

    /**
     * Resolved eagerly, unlike the lazy fields. It only decides whether deleteConfiguration clears
     * the cache.
     */
    private val isUnitedBuild: Boolean = BaseApp.getApplication().assembly
        .getNamedInstance(Boolean::class.javaObjectType, IsUnitedBuild::class.java)

    companion object {

        const val IS_TESTS_AVAILABLE = "is_tests_available"
        const val IS_PROF_TESTS_AVAILABLE = "is_prof_tests_available"
        const val IS_KPI_AVAILABLE = "is_visible_available"
        // setupModules puts this key into an evaluations module's defaultSettings, with the value
        // "competencies", when that entry stands in for a competencies module.
        const val IS_AVAILABLE_BY_CHILD = "is_available_by_child_module"
        // isVisible admits only these types, so getAvailableModules drops other types even when
        // they are available.
        private val menuVisibleModules = listOf(
            "dashboard",
            "discovers",
            "messages",
            "evaluations",
            "infos",
            "team",
            "learning_items",
            "achievements",
            "results",
            "shop",
            "events",
            "tasks",
            "links",
            "org_structure"
        )
    }

    private val eventBus by lazy { BaseApp.getApplication().assembly.getInstance(AppEventBus::class.java) }

    @Throws(CodeException::class)
    suspend fun updateConfiguration(companyId: Int) {
        val response = apiService.updateConfig(companyId)
        // Fires before the response is inspected, so it fires on both error and success.
        // AccessCodeScreenExit below fires only when no error was thrown.
        eventBus.fireEvent(CoreEvents.AccessCodeSkip())

        response.error?.also {
            val configuration = configurationProvider.lastConfiguration
            // On error, the stored configuration gets the stored modules reshaped and is published
            // before the exception, so listeners still see a consistent fallback.
            configuration.modules = setupModules(modulesProvider.list.sortedBy { module -> module.order })
            notifyConfigurationChanged(configuration)
            throw CodeException(it.code, it.message)
        }

        response.success?.also {
            // The modules come from the stored list, not from this response. They are sorted by
            // order first, and setupModules keeps that order.
            val configurationBean = ConfigurationBean(companyId, it)

            val modules = modulesProvider.list.sortedBy { module -> module.order }
            configurationBean.modules = setupModules(modules)
            configurationProvider.addObject(configurationBean)
            notifyConfigurationChanged(configurationBean)

            BaseApp.getApplication().assembly.getInstance(AuthStorage::class.java).setCurrentCompanyId(companyId)
            // A null apiTimeout stores 60.
            keyValueStore.setInt("api_timeout", (configurationBean.apiTimeout ?: 60))
        }
        eventBus.fireEvent(CoreEvents.AccessCodeScreenExit())
    }

    @Throws(CodeException::class)
    suspend fun updateConfiguration() {
        updateConfiguration(companyId.get())
    }

    @Throws(CodeException::class)
    suspend fun updateModules() {
        // Captured before the request. The finally block publishes it whatever the outcome, so an
        // error response notifies listeners twice: once here and once in finally.
        val configurationBean = getConfiguration()
        try {
            apiService.getModules().also { response ->
                response.error?.also {
                    configurationBean.modules =
                        setupModules(modulesProvider.list).sortedBy { module -> module.order }
                    notifyConfigurationChanged(configurationBean)
                    throw CodeException(it.code, it.message)
                } ?: run {
                    response.success?.also { modules ->

                        val modulesBeans = setupModules(modules.map { module ->
                            ConfigurationModule(module)
                        })

                        // The stored modules are replaced wholesale and saved unsorted, while the
                        // cached bean gets the sorted copy. If the response has neither error nor
                        // success, nothing changes but listeners are still notified.
                        modulesProvider.deleteAll()
                        modulesProvider.addList(modulesBeans)

                        configurationBean.modules = modulesBeans.sortedBy { module -> module.order }
                    }
                }
            }
        } catch (ex: Throwable) {
            // Only CodeException and cancellation reach the caller; any other failure, network or
            // storage, is dropped.
            when (ex) {
                is CodeException, is CancellationException -> throw ex
                else -> {
                    // Do nothing
                }
            }
        } finally {
            notifyConfigurationChanged(configurationBean)
        }
    }

    @Throws(CodeException::class, IllegalStateException::class)
    suspend fun getCompanyIdByDomain(domain: String): Int {
        return apiService.getBranding(domain).let { response ->
            response.error?.let { errorBeen ->
                throw CodeException(errorBeen.code, errorBeen.message)
            }
            // A missing success body or a null companyId raises IllegalStateException carrying the
            // domain.
            response.success?.companyId ?: error("domain $domain is wrong")
        }
    }

    // Competencies are exposed through the evaluations module
    private suspend fun setupModules(modules: List<ConfigurationModule>): List<ConfigurationModule> {
        // Example: input [competencies(id 5, order 3)] with no evaluations gives [evaluations(id
        // 5, order 3), competencies(id 5, order 3)]. An unavailable evaluations module next to a
        // competencies module is changed in place instead.
        val modulesArray = mutableListOf<ConfigurationModule>()

        modules.forEach { module ->

            when (module.type) {

                "competencies" -> {
                    if (modules.none { it.type == "evaluations" })
                        modulesArray.add(
                            ConfigurationModule(
                                module.id,
                                "evaluations",
                                module.title,
                                module.isAvailable,
                                module.order,
                                module.defaultSettings?.let {
                                    // Copies the map so the competencies module's own settings
                                    // stay unchanged. When defaultSettings is null, the new entry
                                    // has no settings and so no IS_AVAILABLE_BY_CHILD marker.
                                    val settings = HashMap(it)
                                    settings[IS_AVAILABLE_BY_CHILD] = "competencies"
                                    return@let settings
                                },
                                icon = module.icon,
                                link = module.link
                            )
                        )
                }

                "evaluations" -> {
                    if (!module.isAvailable) {
                        modules.firstOrNull { it.type == "competencies" }?.also {
                            module.isAvailable = it.isAvailable
                            // The title comes from the description provider for the competencies
                            // id and may be null.
                            module.title = moduleDescriptionProvider.getModuleDescription(it.id)?.title
                            module.order = it.order
                            module.icon = it.icon
                            module.link = it.link

                            module.defaultSettings =
                                (module.defaultSettings ?: HashMap<String, Any>()).also { settings ->
                                    if (it.isAvailable) settings[IS_AVAILABLE_BY_CHILD] = "competencies"
                                }
                        }
                    }
                }

                else -> {
                    // Do nothing
                }
            }

            // Every input module is kept, competencies included, so the output can hold both types
            // with the same id and order.
            modulesArray.add(module)
        }

        return modulesArray
    }

    fun getConfiguration(): ConfigurationBean {
        // The fallback publishes the loaded bean, which fills the cache, so it runs only once
        // until the cache is cleared.
        return lastConfigurationBean ?: configurationProvider.lastConfiguration.also {
            it.modules = modulesProvider.list.sortedBy { module -> module.order }
            notifyConfigurationChanged(it)
        }
    }

    /**
     * Reads only the cache and never triggers a load. It is null when nothing is cached or custom
     * branding is off.
     */
    val lastBranding: CompanyBrandingDto?
        get() = lastConfigurationBean
            ?.branding
            ?.takeIf { it.useCustomBranding.toBoolean() }

    fun getSetting(key: String): String? {
        // Returns null when the key is absent.
        return getConfiguration().settings[key]
    }

    fun hasConfiguration(): Boolean {
        return configurationProvider.isNotEmpty
    }

    fun hasConfiguration(id: Int): Boolean {
        return configurationProvider.contains(id)
    }

    @Throws(SQLException::class)
    fun deleteConfiguration() {
        configurationProvider.deleteAll()
        modulesProvider.deleteAll()
        // In other builds the cache survives, so getConfiguration keeps returning the deleted
        // bean.
        if (isUnitedBuild) lastConfigurationBean = null
    }

    fun getFirstModuleId(): Int? {
        // Reads the modules provider directly, not the cached bean.
        return modulesProvider.getFirstModule()?.id
    }

    fun getModuleConfiguration(id: Int): ConfigurationModule? {
        return getConfiguration().modules.firstOrNull { it.id == id }
    }

    fun getAvailableModules(): List<ConfigurationModule> = getConfiguration().modules
        .filter { it.isAvailable && isVisible(it) }
        .sortedBy { it.order }

    /**
     * Throws NoSuchElementException when no module is both available and visible.
     */
    fun getFirstVisibleModule(): ConfigurationModule = getAvailableModules().first()

    // Callers read these both as properties and as calls.
    val configuration: ConfigurationBean @JvmName("configurationValue") get() = getConfiguration()
    val firstModuleId: Int? @JvmName("firstModuleIdValue") get() = getFirstModuleId()
    val availableModules: List<ConfigurationModule> @JvmName("availableModulesValue") get() = getAvailableModules()
    val firstVisibleModule: ConfigurationModule @JvmName("firstVisibleModuleValue") get() = getFirstVisibleModule()

    /**
     * Returns the first module of that type. getModuleConfigurationForType returns all of them, or
     * an empty list.
     */
    fun getSupportModuleConfiguration(type: String): ConfigurationModule? =
        getConfiguration().modules.find { it.type == type }

    fun addOnConfigurationChangeListener(listener: ConfigurationChangeListener): ConfigurationManager {
        // Duplicates are allowed, and a listener added twice is called twice. Removal drops one
        // occurrence.
        this.listeners.add(listener)
        return this
    }

    private fun isVisible(module: ConfigurationModule): Boolean {
        return module.type in menuVisibleModules
    }

    fun removeOnConfigurationChangeListener(listener: ConfigurationChangeListener) {
        listeners.remove(listener)
    }

    /**
     * The default is evaluated only when the argument is omitted. With an empty cache,
     * getConfiguration notifies once itself and this call notifies again.
     */
    fun notifyConfigurationChanged(config: ConfigurationBean = getConfiguration()) {
        lastConfigurationBean = config
        listeners.forEach { it.onConfigurationChange(config) }
    }

    fun getModuleConfigurationForType(type: String) = getConfiguration().modules.filter { it.type == type }

}
