package com.elberex.core.view

import android.app.Activity
import android.graphics.drawable.Drawable
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import java.lang.ref.WeakReference
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Shows the company logo in the app bar of the main activity and in the toolbars of screens that
 * ask for it (tablets).
 */
@Singleton
class LogoController @Inject constructor() {

    private var activity: WeakReference<Activity>? = null
    private val toolbars = mutableListOf<WeakReference<Toolbar>>()
    private var visible = false

    fun attachActivity(activity: Activity) {
        this.activity = WeakReference(activity)
        apply()
    }

    /** The activity is going away: it is no longer kept or updated. */
    fun detachActivity() {
        activity = null
    }

    fun attachToolbar(toolbar: Toolbar) {
        toolbars.removeAll { it.get() == null || it.get() === toolbar }
        toolbars.add(WeakReference(toolbar))
        apply()
    }

    fun showCompanyLogo() {
        visible = true
        apply()
    }

    fun hideLogo() {
        visible = false
        apply()
    }

    private fun logo(activity: Activity?): Drawable? =
        if (visible) activity?.applicationInfo?.loadIcon(activity.packageManager) else null

    private fun apply() {
        val current = activity?.get()
        (current as? AppCompatActivity)?.supportActionBar?.let {
            it.setDisplayUseLogoEnabled(visible)
            it.setLogo(logo(current))
        }
        toolbars.mapNotNull { it.get() }.forEach { toolbar ->
            val context = toolbar.context
            toolbar.logo = if (visible) context.applicationInfo.loadIcon(context.packageManager) else null
        }
    }
}
