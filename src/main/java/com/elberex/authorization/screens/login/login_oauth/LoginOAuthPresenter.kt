/*
 * Handles the external sign-in screen. A tap on a service asks the interactor for that provider's
 * sign-in address and opens the OAuth2 screen with it. The arguments that screen returns are then
 * sent to the server to finish login. Progress is shown in each request's onStart and hidden in
 * onCompleted, and errors appear as messages on the view. A tap carrying ARG_HELP_CLICK opens the
 * help screen instead.
 */
package com.elberex.authorization.screens.login.login_oauth

import com.elberex.authorization.AuthRouter
import com.elberex.authorization.data.AuthUriDto
import com.elberex.authorization.data.requests.LoginRequestBean
import com.elberex.authorization.screens.auth2_screen.OAuth2ResultArguments
import com.elberex.authorization.screens.login.CommonLoginPresenter
import com.elberex.core.showMessage
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.providers.StringProvider
import com.elberex.core.screens.wrapper_screen.EmptyWrapperListener
import com.elberex.core.services.CodeException
import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.android.screen.base.AndroidView

internal class LoginOAuthPresenter : CommonLoginPresenter() {
    private val stringProvider: StringProvider =
        BaseApp.getApplication().assembly.getInstance(StringProvider::class.java)

    companion object {
        const val ARG_HELP_CLICK = "click_help"
    }

    override fun needShowArrowBack(): Boolean {
        // The back arrow also shows when the configuration's isFewAuth flag is set.
        return super.needShowArrowBack() || (configurationManager.configuration.isFewAuth)
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        if (argument == ARG_HELP_CLICK) {
            router.navigate(AuthRouter.toLoginHelpScreen())
        } else {
            // Items without an IdComponent start no request.
            checkOldCompanyForUnitedBuild {
                (item.data.get(IdComponent::class.java) as? IdComponent).let { idComponent ->
                    idComponent?.let { component ->
                        val uri = stringProvider.getWebLink().replace("*", "")

                        interactor.getOAuthUri(component.id, uri + "/0/auth", MainThreadEmitBuilder<BaseElberexBean<AuthUriDto, Any>?>()
                                .onStart {
                                    view.fadeInProgress()
                                }
                                .onSuccess { bean, _ ->
                                    bean?.data?.let { authUri ->
                                        router.navigate(AuthRouter.toOAuth2Screen(authUri, uri, component.id, item))
                                    }
                                }
                                .onError {
                                    showMessage(view as AndroidView<*>, CommonMessage.error(it))
                                }
                                .onCompleted {
                                    view.fadeOutProgress()
                                }
                                .build())
                    }
                }
            }
        }
    }

    override fun setResultArguments(arguments: ResultScreenArguments?) {
        super.setResultArguments(arguments)

        // Only results from the OAuth2 screen start the login request; other result types go to
        // the base class alone.
        if (arguments is OAuth2ResultArguments) {
            oAuth2Process(arguments.data)
        }
    }

    private fun oAuth2Process(oAuth2Params: Map<String, Any>) {
        interactor.oAuth2Request(oAuth2Params, MainThreadEmitBuilder<LoginRequestBean>()
                .onStart {
                    view.fadeInProgress()
                    // Saved login data is cleared as the request starts, before saveAuthResult
                    // stores the new result.
                    interactor.clearLoginData()
                }
                .onSuccess { bean, _ ->
                    saveAuthResult(bean)
                }
                .onError {
                    // Ошибку с кодом 1009 здесь не показываем
                    if (!(it is CodeException && it.code == 1009)) {
                        // All other errors are logged and shown to the user.
                        it.printStackTrace()
                        showMessage(view as AndroidView<*>, CommonMessage.error(it))
                    }
                }
                .onCompleted {
                    view.fadeOutProgress()
                }
                .build())
    }

    /**
     * Registration is never offered on this screen.
     */
    override fun canShowRegistration(): Boolean = false

    override fun getInteractor(): LoginOAuthInteractor {
        // The cast throws if the base class supplies any other interactor type.
        return super.getInteractor() as LoginOAuthInteractor
    }

    override var listener: EmptyWrapperListener? = null

}
