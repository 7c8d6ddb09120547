/*
 * Gives the presenter a function that looks up the EmailAppLauncher in the application assembly on
 * each call.
 */
package com.elberex.gift_store.screens.order_details

import com.elberex.core.app.BaseApp
import com.elberex.core.screens.support_chooser.EmailAppLauncher

val OrderDetailsPresenterEmailAppLauncherProvider: () -> EmailAppLauncher = {
    BaseApp.getApplication().assembly.getInstance(EmailAppLauncher::class.java)
}
