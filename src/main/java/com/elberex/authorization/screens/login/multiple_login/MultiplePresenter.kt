/*
 * Runs the screen that offers several ways to sign in and sends each choice to the matching route.
 * A "login" item goes to the login screen, and an "sms" item goes to the phone login screen. An
 * "integration" item either opens the list of OAuth services or fetches the sign-in address of the
 * single service. That address opens the OAuth2 screen, whose result comes back through
 * setResultArguments and is exchanged for login data in oAuth2Process. Once auth data loads, a
 * "login" item holding a UserAccount can also trigger a biometric prompt.
 */
package com.elberex.authorization.screens.login.multiple_login

import com.elberex.authorization.data.requests.LoginRequestBean
import com.elberex.authorization.screens.auth2_screen.OAuth2ResultArguments
import com.elberex.authorization.screens.login.CommonLoginPresenter
import com.elberex.authorization.screens.login.login_oauth.LoginOAuthInteractor
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.user.UserAccount
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.providers.StringProvider
import com.elberex.core.providers.SupportProvider
import com.elberex.core.screens.wrapper_screen.EmptyWrapperListener
import com.elberex.core.services.CodeException
import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.core.showMessage
import com.elberex.screens.ResultScreenArguments
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.data.AuthUriDto
import com.elberex.core.data.IdComponent
import com.elberex.core.services.configuration.data.OAuthServiceTypeDto
import com.elberex.core.services.repository.Source

class MultiplePresenter : CommonLoginPresenter() {

    private val oAuthInteractor by lazy { BaseApp.application.assembly.getInstance(LoginOAuthInteractor::class.java) }
    private val stringProvider = BaseApp.application.assembly.getInstance(StringProvider::class.java)
    /**
     * Fetched lazily on first use, unlike stringProvider, which is resolved when the presenter is
     * built.
     */
    private val supportProvider by lazy { BaseApp.application.assembly.getInstance(SupportProvider::class.java) }

    override fun getInteractor(): MultipleLoginInteractor =
        super.getInteractor() as MultipleLoginInteractor

    override var listener: EmptyWrapperListener? = null

    override fun viewCreated() {
        super.viewCreated()

        // The view must be a MultipleLoginView, or this cast throws.
        if(supportProvider.hasAnySupport())
            (view as MultipleLoginView).showHelpLoginBtn()
        else
            (view as MultipleLoginView).hideHelpLoginBtn()
    }

    override fun onGetAuthComplete() {
        super.onGetAuthComplete()

        // Uses only the first item typed "login". If there is none, or it holds no UserAccount, no
        // biometric prompt appears.
        val data = data?.firstOrNull {
            (it.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type == "login"
        } ?: return

        val userAccount = (data.data[ItemComponent::class.java] as? ItemComponent)?.value as? UserAccount ?: return

        if(interactor.isBiometricLoginAvailable(userAccount))
            // The login screen opens with the account's login only when the biometric callback
            // reports true.
            view.showBiometricAuth { if(it) router.startLoginScreen(userAccount.login) }
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        val type = (item.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type

        when(type){

            "login" -> {
                router.startLoginScreen()
            }

            "sms" -> {
                router.startPhoneLoginScreen()
            }

            "integration" -> {
                val auth = configurationManager.configuration.getAuthByType("integration")
                // Two or more services open the list screen. With zero or one service, the first
                // one is used directly. If there is no auth entry or no params, the click does
                // nothing.
                if (auth != null && auth.services != null && auth.services!!.size > 1) {
                    router.startOauthListScreen()
                } else {
                    val service = auth?.services?.firstOrNull()
                    val params = service?.params

                    if (params != null) {
                        // Every '*' is stripped from the web link before '/0/auth' is appended, so
                        // "host*" yields the callback "host/0/auth". The stripped link is also
                        // handed to oAuthSuccess.
                        val link = stringProvider.getWebLink().replace("*", "")
                        val callback = link + "/0/auth"
                        oAuthInteractor.getOAuthUri(params.id, callback, MainThreadEmitBuilder<String?>()
                                .onStart {
                                    view.fadeInProgress()
                                }
                                .onSuccess(oAuthSuccess(service, this, params, link))
                                .onError { view.showConnectionError() }
                                .onCompleted {
                                    view.fadeOutProgress()
                                }
                                .build())
                    }

                }
            }
        }
    }

    private fun oAuth2Process(oAuth2Params: Map<String, Any>){
        oAuthInteractor.oAuth2Request(oAuth2Params, MainThreadEmitBuilder<LoginRequestBean>()
                .onStart {
                    view.fadeInProgress()
                    // Stored login data is cleared before the request, so a failed exchange leaves
                    // none behind.
                    interactor.clearLoginData()
                }
                .onSuccess { bean, _ -> saveAuthResult(bean) }
                .onError {
                    // error code 1009 is not shown to the user
                    if(it !is CodeException || it.code != 1009){
                        it.printStackTrace()
                        view.showMessage(CommonMessage.error(it))
                    }
                }
                .onCompleted {
                    view.fadeOutProgress()
                }
                .build()
        )

    }

    override fun setResultArguments(arguments: ResultScreenArguments?) {
        super.setResultArguments(arguments)
        // Only OAuth2ResultArguments start the token exchange. Other results are handled by the
        // superclass alone.
        if(arguments is OAuth2ResultArguments)
            oAuth2Process(arguments.data)
    }

    /**
     * Opens the service's sign-in page once its address is known; the page's redirect comes back
     * as OAuth2ResultArguments.
     */
    private fun oAuthSuccess(
        service: OAuthServiceTypeDto,
        presenter: MultiplePresenter,
        params: OAuthServiceTypeDto.Params,
        link: String
    ): (String?, Source) -> Unit = { uri, _ ->
        uri?.let {
            // A missing service type is passed to getType as an empty string.
            val item = ComponentData {
                +IdComponent(params.id)
                +TypeStringComponent(interactor.getType(service.type.orEmpty()))
            }
            // Navigates through the presenter passed in, which is the calling MultiplePresenter. A
            // null uri skips navigation, while onCompleted still hides the progress.
            presenter.router.navigate(AuthRouter.toOAuth2Screen(AuthUriDto(it), link, params.id, item))
        }
    }
}
