package com.elberex.core.screens

import android.content.Intent
import com.elberex.modules.ModuleArguments

/**
 * How the app was opened from outside: the module named by the link, the link itself and the
 * intent that carried it.
 */
class MainModuleArguments(
    val moduleName: String,
    val url: String?,
    val intent: Intent?
) : ModuleArguments
