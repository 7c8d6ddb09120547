package com.elberex.core

import android.app.Dialog
import android.view.View

/** The dialog's whole view (its window's decor view), to look up the views of a custom layout. */
val Dialog.root: View
    get() = window!!.decorView
