/*
 * Builds the sign-in feature's objects. Each @Provides method turns parameters resolved by the
 * assembly, plus a few objects fetched directly from AuthFeatureDependencies, into a use case. The
 * view-model providers then take those use cases as their own parameters, so each screen's view
 * model is wired from the providers above it. Two providers are marked @Singleton: the
 * GetInfoFieldsUseCase shared by sendUserInfoUseCase and verificationViewModel, and the
 * FormDropDownRepository. LogoutUseCase and HasUpdateUseCase are declared as provider return
 * types, so parameters of those abstract types, as in splashViewModel and licenseViewModel, get
 * the Impl classes made here.
 */
package com.elberex.authorization

import com.elberex.auth_api.usecase.HasUpdateUseCase
import com.elberex.auth_api.usecase.LogoutUseCase
import com.elberex.authorization.screens.biometric.BiometricViewModel
import com.elberex.authorization.screens.license.LicenseViewModel
import com.elberex.authorization.screens.login_help.LoginHelpViewModel
import com.elberex.authorization.screens.notification_permission.NotificationPermissionViewModel
import com.elberex.authorization.screens.restore.input_code.InputCodeViewModel
import com.elberex.authorization.screens.restore.restore_password.RestorePasswordViewModel
import com.elberex.authorization.screens.splash.SplashViewModel
import com.elberex.authorization.screens.united_url_login.UnitedUrlViewModel
import com.elberex.authorization.screens.verification.VerificationViewModel
import com.elberex.authorization.screens.verification.code.CodeViewModel
import com.elberex.authorization.screens.verification.email_or_phone.EmailOrPhoneViewModel
import com.elberex.authorization.screens.verification.form.FormViewModel
import com.elberex.authorization.screens.verification.form.form_dropdown.FormDropDownRepository
import com.elberex.authorization.screens.verification.form.form_dropdown.FormDropDownViewModel
import com.elberex.authorization.screens.verification.info.group.SelectVerificationGroupViewModel
import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.authorization.services.AuthorizationStringProvider
import com.elberex.authorization.services.UserVerificationStorage
import com.elberex.authorization.usecase.AcceptLicenseUseCase
import com.elberex.authorization.usecase.GetCodeFieldsUseCase
import com.elberex.authorization.usecase.GetCodeUseCase
import com.elberex.authorization.usecase.GetContentUseCase
import com.elberex.authorization.usecase.GetEmailOrPhoneFieldsUseCase
import com.elberex.authorization.usecase.GetFormDropDownFieldsUseCase
import com.elberex.authorization.usecase.GetFormFieldsUseCase
import com.elberex.authorization.usecase.GetInfoFieldsUseCase
import com.elberex.authorization.usecase.GetLicenseDataUseCase
import com.elberex.authorization.usecase.GetRestorePasswordCodeUseCase
import com.elberex.authorization.usecase.GetSupportDataUseCase
import com.elberex.authorization.usecase.HasUpdateUseCaseImpl
import com.elberex.authorization.usecase.IsAuthorizedUseCase
import com.elberex.authorization.usecase.IsDataDroppedUseCase
import com.elberex.authorization.usecase.LogoutUseCaseImpl
import com.elberex.authorization.usecase.SendCodeUseCase
import com.elberex.authorization.usecase.SendFormUseCase
import com.elberex.authorization.usecase.SendUserInfoUseCase
import com.elberex.authorization.usecase.SetBiometricUsagesUseCase
import com.elberex.authorization.usecase.VerifyCodeUseCase
import com.elberex.conference_api.VideoConferenceProvider
import com.elberex.core.data.db.ProfileDataProvider
import com.elberex.core.data.user.UserStorage
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.di.annotations.AppVersion
import com.elberex.core.features.locale.usecase.GetContentLocaleUseCase
import com.elberex.core.features.locale.usecase.SetContentLocaleUseCase
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.core.providers.NotificationPermissionProvider
import com.elberex.core.screens.support_chooser.EmailAppLauncher
import com.elberex.core.services.LocaleAnalytic
import com.elberex.core.services.LocaleRepository
import com.elberex.core.services.WhatsNewController
import com.elberex.core.services.analytics.AuthAnalyticService
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.auth.LicenseStorage
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.trash.TrashCrutchStorage
import com.elberex.core.usecase.DeleteUpdateApkUseCase
import com.elberex.feather.Provides
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.screens.assembly.DependencyContainer
import com.ixvator.support.chat_api.SupportChat
import javax.inject.Singleton

/**
 * The sign-in feature's providers: its use cases and the view models of its screens (their
 * parameters come from the assembly), and what it takes from other features.
 */
internal class AuthDependencyContainer(
    private val dependencies: AuthFeatureDependencies
) : DependencyContainer {

    // region Use cases
    @Provides
    fun logoutUseCase(authStorage: AuthStorage, profileProvider: ProfileDataProvider, videoConference: VideoConferenceProvider): LogoutUseCase =
        LogoutUseCaseImpl(authStorage, profileProvider, videoConference)

    @Provides
    fun hasUpdateUseCase(
        @AppVersion appVersion: String,
        companyIdProvider: CompanyIdProvider,
        whatsNewController: WhatsNewController,
        trashCrutchStorage: TrashCrutchStorage
    ): HasUpdateUseCase = HasUpdateUseCaseImpl(appVersion, companyIdProvider, dependencies.updateApiService(), whatsNewController, trashCrutchStorage)

    /**
     * Its return type is inferred as the concrete IsAuthorizedUseCase, the type splashViewModel's
     * parameter names.
     */
    @Provides
    fun isAuthorizedUseCase(authStorage: AuthStorage) = IsAuthorizedUseCase(authStorage)

    /**
     * Built on the KeyValueStore from the assembly; splashViewModel is the provider here that
     * takes it.
     */
    @Provides
    fun isDataDroppedUseCase(store: KeyValueStore) = IsDataDroppedUseCase(store)

    /**
     * Reads configuration through dependencies.getConfigurationRepository(), the same source
     * splashViewModel and unitedUrlViewModel are handed directly.
     */
    @Provides
    fun getContentUseCase(supportServicesStore: SupportServicesStore) =
        GetContentUseCase(dependencies.getConfigurationRepository(), supportServicesStore)

    /**
     * Only the API is needed to fetch the licence text; licenseViewModel pairs it with
     * acceptLicenseUseCase.
     */
    @Provides
    fun getLicenseDataUseCase(api: AuthRetrofitInteractorService) = GetLicenseDataUseCase(api)

    /**
     * Takes UserVerificationStorage besides the API and licence storage. This is the type
     * AuthRouter reads for isNeedToAcceptLicense and for the list of missing profile fields.
     */
    @Provides
    fun acceptLicenseUseCase(api: AuthRetrofitInteractorService, licenseStorage: LicenseStorage, verificationStorage: UserVerificationStorage) =
        AcceptLicenseUseCase(api, licenseStorage, verificationStorage)

    /**
     * Needs the company id provider as well as the API. Both inputCodeViewModel and
     * restorePasswordViewModel take this use case.
     */
    @Provides
    fun getRestorePasswordCodeUseCase(api: AuthRetrofitInteractorService, companyIdProvider: CompanyIdProvider) =
        GetRestorePasswordCodeUseCase(api, companyIdProvider)

    /**
     * Used only by inputCodeViewModel, together with getRestorePasswordCodeUseCase for asking for
     * a new code.
     */
    @Provides
    fun verifyCodeUseCase(api: AuthRetrofitInteractorService) = VerifyCodeUseCase(api)

    /**
     * Combines strings with the ConfigurationManager; loginHelpViewModel is its one consumer here.
     */
    @Provides
    fun getSupportDataUseCase(stringProvider: AuthorizationStringProvider, configurationManager: ConfigurationManager) =
        GetSupportDataUseCase(stringProvider, configurationManager)

    /**
     * Works on UserStorage, whose userAccount.useBiometricAuth AuthRouter checks before offering
     * the fingerprint screen.
     */
    @Provides
    fun setBiometricUsagesUseCase(userStorage: UserStorage) = SetBiometricUsagesUseCase(userStorage)

    /**
     * Built from strings alone, with no API, unlike the code-sending use cases below.
     */
    @Provides
    fun getEmailOrPhoneFieldsUseCase(stringProvider: AuthorizationStringProvider) = GetEmailOrPhoneFieldsUseCase(stringProvider)

    /**
     * Like the e-mail-or-phone fields, built from strings only; codeViewModel takes it.
     */
    @Provides
    fun getCodeFieldsUseCase(stringProvider: AuthorizationStringProvider) = GetCodeFieldsUseCase(stringProvider)

    /**
     * Shared by two screens: emailOrPhoneViewModel and codeViewModel both take GetCodeUseCase.
     */
    @Provides
    fun getCodeUseCase(api: AuthRetrofitInteractorService) = GetCodeUseCase(api)

    /**
     * Used by codeViewModel alongside getCodeUseCase.
     */
    @Provides
    fun sendCodeUseCase(api: AuthRetrofitInteractorService) = SendCodeUseCase(api)

    /**
     * Loads the form's questions; formViewModel takes it together with sendFormUseCase.
     */
    @Provides
    fun getFormFieldsUseCase(api: AuthRetrofitInteractorService) = GetFormFieldsUseCase(api)

    /**
     * Sends the filled form; formViewModel is its consumer here.
     */
    @Provides
    fun sendFormUseCase(api: AuthRetrofitInteractorService) = SendFormUseCase(api)

    /**
     * Loads the answers a dropdown question offers; formDropDownViewModel takes it.
     */
    @Provides
    fun getFormDropDownFieldsUseCase(api: AuthRetrofitInteractorService) = GetFormDropDownFieldsUseCase(api)

    /** One instance, so that [SendUserInfoUseCase] sends the rows it gave out. */
    @Singleton
    @Provides
    fun getInfoFieldsUseCase(api: AuthRetrofitInteractorService, stringProvider: AuthorizationStringProvider) =
        GetInfoFieldsUseCase(api, stringProvider)

    @Provides
    fun sendUserInfoUseCase(api: AuthRetrofitInteractorService, getInfoFieldsUseCase: GetInfoFieldsUseCase) =
        SendUserInfoUseCase(api, getInfoFieldsUseCase)

    /**
     * A single FormDropDownRepository serves every request. formViewModel is the only provider in
     * this container that takes it.
     */
    @Singleton
    @Provides
    fun formDropDownRepository() = FormDropDownRepository()
    // endregion

    // region View models
    @Provides
    fun splashViewModel(
        isAuthorizedUseCase: IsAuthorizedUseCase,
        hasUpdateUseCase: HasUpdateUseCase,
        getContentUseCase: GetContentUseCase,
        logoutUseCase: LogoutUseCase,
        getContentLocaleUseCase: GetContentLocaleUseCase,
        setContentLocaleUseCase: SetContentLocaleUseCase,
        deleteUpdateApkUseCase: DeleteUpdateApkUseCase,
        authAnalyticService: AuthAnalyticService,
        localeAnalytic: LocaleAnalytic,
        isDataDroppedUseCase: IsDataDroppedUseCase,
        localeRepository: LocaleRepository,
        supportChat: SupportChat
    ) = SplashViewModel(
        dependencies.getChangeCompanyDialog(),
        dependencies.getCompanyIdUseCase(),
        isAuthorizedUseCase,
        hasUpdateUseCase,
        dependencies.getConfigurationRepository(),
        getContentUseCase,
        logoutUseCase,
        getContentLocaleUseCase,
        setContentLocaleUseCase,
        deleteUpdateApkUseCase,
        authAnalyticService,
        localeAnalytic,
        isDataDroppedUseCase,
        localeRepository,
        dependencies.getUserStorage(),
        supportChat
    )

    /**
     * The configuration and domain repositories come from dependencies rather than from the
     * assembly; the rest are provider parameters.
     */
    @Provides
    fun unitedUrlViewModel(
        analyticService: AuthAnalyticService,
        emailAppLauncher: EmailAppLauncher,
        networkStateProvider: NetworkStateProvider,
        supportChat: SupportChat
    ) = UnitedUrlViewModel(
        analyticService,
        emailAppLauncher,
        dependencies.getConfigurationRepository(),
        dependencies.getDomainRepository(),
        networkStateProvider,
        supportChat
    )

    /**
     * The logout parameter is the abstract LogoutUseCase, so it resolves through the logoutUseCase
     * provider to LogoutUseCaseImpl.
     */
    @Provides
    fun licenseViewModel(getLicense: GetLicenseDataUseCase, accept: AcceptLicenseUseCase, logout: LogoutUseCase) =
        LicenseViewModel(getLicense, accept, logout)

    /**
     * Gets the same SetBiometricUsagesUseCase type built on UserStorage above.
     */
    @Provides
    fun biometricViewModel(useCase: SetBiometricUsagesUseCase) = BiometricViewModel(useCase)

    /**
     * Wraps the NotificationPermissionProvider that AuthRouter also queries before showing the
     * permission screen.
     */
    @Provides
    fun notificationPermissionViewModel(provider: NotificationPermissionProvider) = NotificationPermissionViewModel(provider)

    /**
     * Takes the support chat alongside the support data.
     */
    @Provides
    fun loginHelpViewModel(useCase: GetSupportDataUseCase, supportChat: SupportChat) = LoginHelpViewModel(useCase, supportChat)

    /**
     * Verifies the entered code, and can ask for another one through the restore-password code use
     * case.
     */
    @Provides
    fun inputCodeViewModel(verifyCode: VerifyCodeUseCase, getCode: GetRestorePasswordCodeUseCase) = InputCodeViewModel(verifyCode, getCode)

    /**
     * Only asks for a recovery code; verifying it happens on the input-code screen.
     */
    @Provides
    fun restorePasswordViewModel(getCode: GetRestorePasswordCodeUseCase) = RestorePasswordViewModel(getCode)

    /**
     * Shows the fields and asks for a code to be sent to the entered address.
     */
    @Provides
    fun emailOrPhoneViewModel(fields: GetEmailOrPhoneFieldsUseCase, getCode: GetCodeUseCase) = EmailOrPhoneViewModel(fields, getCode)

    /**
     * Takes getCodeUseCase too, besides the use case that submits the code.
     */
    @Provides
    fun codeViewModel(fields: GetCodeFieldsUseCase, sendCode: SendCodeUseCase, getCode: GetCodeUseCase) = CodeViewModel(fields, sendCode, getCode)

    @Provides
    fun formViewModel(fields: GetFormFieldsUseCase, sendForm: SendFormUseCase, repository: FormDropDownRepository) =
        FormViewModel(fields, sendForm, repository)

    /**
     * Takes only the dropdown answers use case, not the repository.
     */
    @Provides
    fun formDropDownViewModel(useCase: GetFormDropDownFieldsUseCase) = FormDropDownViewModel(useCase)

    /**
     * Its fields use case is the singleton that sendUserInfoUseCase also holds.
     */
    @Provides
    fun verificationViewModel(fields: GetInfoFieldsUseCase, send: SendUserInfoUseCase, stringProvider: AuthorizationStringProvider) =
        VerificationViewModel(fields, send, stringProvider)

    /**
     * Uses the API service directly with no use case in between, and gets the same storage type
     * AuthRouter reads group ids from.
     */
    @Provides
    fun selectVerificationGroupViewModel(api: AuthRetrofitInteractorService, storage: UserVerificationStorage) =
        SelectVerificationGroupViewModel(api, storage)
    // endregion
}
