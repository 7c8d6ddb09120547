package com.elberex.authorization.screens.lock

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elberex.authorization.R_2
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shown after too many wrong passwords: the account is locked, with the time left counting down;
 * sign-in opens again (back to the login screen) when it reaches zero.
 */
class LoginLockScreen : ElberexScreen() {

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R_2.layout.screen_login_lock, container, false)

    override fun onCreate() {
        super.onCreate()
        val timeView = root.findViewById<TextView>(R_2.id.lock_time)
        root.findViewById<View>(R_2.id.back_btn).setOnClickListener { navigate(Navigation.Back()) }
        val seconds = (arguments as? LoginLockArguments)?.expiresIn ?: 0
        lifeCycleScope.launch {
            for (left in seconds downTo 1) {
                timeView.text = context.getString(R_2.string.auth_login_locked_time_text, left / 60, left % 60)
                delay(1000)
            }
            navigate(Navigation.Back())
        }
    }
}
