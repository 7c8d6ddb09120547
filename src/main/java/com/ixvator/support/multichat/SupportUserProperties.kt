package com.ixvator.support.multichat

import android.content.Context
import android.os.Build
import com.ixvator.support.chat_api.SupportChat
import java.util.Locale

/**
 * The user's identity as the chat vendors' user properties: id, name, login, role, each group
 * and form answer (under its name, as "[id] name"), and the device, platform, locale and app
 * version.
 */
fun SupportChat.User.properties(context: Context): Map<String, String> {
    val properties = linkedMapOf(
        SupportChat.USER_ID to id.toString(),
        SupportChat.USER_NAME to name,
        SupportChat.LOGIN to login,
        SupportChat.ROLE to when (role) {
            SupportChat.User.Role.Manager -> SupportChat.ROLE_MANAGER
            SupportChat.User.Role.User -> SupportChat.ROLE_EMPLOYEE
        },
    )
    (groups + form).forEach { (key, group) -> properties[key] = SupportChat.idString(group.id, group.name) }
    properties[SupportChat.DEVICE] = "${Build.MANUFACTURER} ${Build.MODEL}"
    properties[SupportChat.PLATFORM] = SupportChat.ANDROID_PLATFORM
    properties[SupportChat.LOCALE] = Locale.getDefault().toLanguageTag()
    properties[SupportChat.APP_VERSION] =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    return properties
}
