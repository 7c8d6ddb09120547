package com.elberex.complain.resources

import android.content.Context

/**
 * The complaint texts of the current activity's language.
 */
class ComplainStringProvider(private val context: Context)
