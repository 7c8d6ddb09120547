package com.elberex.authorization.screens.splash

import com.elberex.screens.ScreenArguments

/** The splash screen's start: the link the app was opened with, if any. */
class SplashArguments(val deeplink: String?) : ScreenArguments
