/*
 * Presents a bottom sheet telling the user that learning material cannot be opened or downloaded
 * in the current app version. One of two layouts is picked from the presenter's fromMaterial
 * argument. Views are looked up lazily from root, and each of the four init methods fills the same
 * icon, title, subtitle and buttons for one case, routing taps to the presenter's update, download
 * or back actions. fadeIn and fadeOut swap a placeholder with the real content as the sheet
 * appears or leaves.
 */
package com.elberex.learningprograms.screens.material_not_available

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elberex.core.app.BaseApp
import com.elberex.core.screens.bottom_sheet.BottomSheetView
import com.elberex.core.utils.TintUtils
import com.elberex.core.view.ElberexButtonView
import com.elberex.learning_programs.R_2
import com.elberex.learningprograms.services.LearningProgramStringProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior

class MaterialNotAvailableView: BottomSheetView<MaterialNotAvailablePresenter>() {

    /**
     * Resolved from the application's assembly when this view is constructed, so that instance
     * must already be registered at that point.
     */
    private val stringProvider = BaseApp.getApplication()
            .assembly
            .getInstance(LearningProgramStringProvider::class.java)

    /**
     * Each lazy lookup runs on first access, so root must already be inflated from getLayoutId's
     * layout before any of these is read.
     */
    private val container by lazy { root.findViewById<View>(R_2.id.container) }

    private val icon by lazy { root.findViewById<ImageView>(R_2.id.icon) }

    private val titleText by lazy { root.findViewById<TextView>(R_2.id.title) }

    private val subtitleText by lazy { root.findViewById<TextView>(R_2.id.subtitle)}

    private val commonButton by lazy { root.findViewById<ElberexButtonView>(R_2.id.common_button)}

    /**
     * Used with safe calls below because findViewById yields null when the inflated layout has no
     * view with this id.
     */
    private val downloadButton by lazy { root.findViewById<TextView>(R_2.id.download_button) }

    private val placeholder by lazy { root.findViewById<View>(R_2.id.placeholder) }

    override fun isTransparent(): Boolean {
        return true
    }

    override fun isAutoExpandable(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        // fromMaterial true selects the tap layout; false selects the download layout.
        return if (presenter.arguments.fromMaterial) R_2.layout.screen_material_tap_not_available else R_2.layout.screen_material_download_not_available
    }

    override fun bindView(view: View) {
        hideHead()
    }

    /**
     * While the sheet expands, the content is kept invisible rather than gone and the placeholder
     * is shown; fadeOut reverses both visibilities.
     */
    override fun fadeIn(view: View) {
        container.visibility = View.INVISIBLE
        placeholder.visibility = View.VISIBLE
        setStateBottomSheet(BottomSheetBehavior.STATE_EXPANDED)
    }

    override fun fadeOut(view: View) {
        container.visibility = View.VISIBLE
        placeholder.visibility = View.INVISIBLE
    }

    fun initUpdateAvailableFields() {
        icon.setImageDrawable(
            TintUtils.setDrawableTint(
                icon.context,
                R_2.drawable.ic_update,
                R_2.color.secondary
            )
        )
        titleText.setText(stringProvider.updateAppText)
        subtitleText.setText(stringProvider.materialWillBeAvailableInNewVersionText)
        commonButton.setText(stringProvider.updateText)
        commonButton.setOnClickListener {
            presenter.onUpdateClick()
        }
        // In this case the title, subtitle and main button all point to the update action, and the
        // download link is hidden.
        downloadButton?.visibility = View.GONE
    }

    fun initUpdateNotAvailableFields() {
        icon.setImageDrawable(
            TintUtils.setDrawableTint(
                getContext(),
                R_2.drawable.ic_feature,
                R_2.color.secondary
            )
        )
        titleText.setText(stringProvider.materialWillBeAvailableInNextVersionsText)
        // This case has no subtitle; the main button only confirms and leaves through
        // presenter.back().
        subtitleText.visibility = View.GONE
        commonButton.setText(stringProvider.confirmText)
        commonButton.setOnClickListener {
            presenter.back()
        }
        downloadButton?.visibility = View.GONE
    }

    fun initUpdateAvailableOnDownloadMaterialsFields() {
        icon.setImageDrawable(
            TintUtils.setDrawableTint(
                icon.context,
                R_2.drawable.ic_update,
                R_2.color.secondary
            )
        )
        titleText.setText(stringProvider.updateAppText)
        subtitleText.setText(stringProvider.notAllMaterialAvailableInCurrentVersion)
        commonButton.setText(stringProvider.updateText)
        commonButton.setOnClickListener {
            presenter.onUpdateClick()
        }
        // Both actions are offered: the main button updates the app, and the link downloads the
        // materials this version can open.
        downloadButton?.visibility = View.VISIBLE
        downloadButton?.setText(stringProvider.downloadAvailableMaterialsText)
        downloadButton?.setOnClickListener {
            presenter.onDownloadClick()
        }
    }

    fun initUpdateNotAvailableOnDownloadMaterialsFields() {
        icon.setImageDrawable(
            TintUtils.setDrawableTint(
                icon.context,
                R_2.drawable.ic_exclamation_in_circle,
                R_2.color.secondary
            )
        )
        titleText.setText(stringProvider.someMaterialsNotAvailableText)
        subtitleText.setText(stringProvider.fixInNearTimeText)
        // No update is offered here, so the download link is the only remaining action.
        commonButton.visibility = View.GONE
        downloadButton?.visibility = View.VISIBLE
        downloadButton?.setText(stringProvider.downloadAvailableMaterialsText)
        downloadButton?.setOnClickListener {
            presenter.onDownloadClick()
        }
    }

}
