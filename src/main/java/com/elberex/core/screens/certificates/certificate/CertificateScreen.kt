/*
 * Shows a certificate image for an entity named by the screen arguments. The user can switch
 * between that entity's certificates and share the selected one. onCreate starts two collectors
 * that share a local activeCertId: one reads the certificate list, and one reads the image for a
 * single certificate. The initial request goes out only after both are launched.
 * showCertificateSelectMenu lists the certificates by date, and picking one asks the view model
 * for that certificate's image, which comes back through the image collector.
 */
package com.elberex.core.screens.certificates.certificate

import android.net.Uri
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.data.Certificate
import com.elberex.core.dp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.gone
import com.elberex.core.screens.certificates.CertificateContextInteractorService
import com.elberex.core.screens.certificates.certificate.viewmodel.CertificateViewModel
import com.elberex.core.screens.screen_interfaces.ContentScreen
import com.elberex.core.services.analytics.CoreAnalyticService
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.tint
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.visible
import com.github.chrisbanes.photoview.PhotoView
import kotlinx.coroutines.launch
import java.io.File

class CertificateScreen : ElberexScreen(), ContentScreen {
    private val viewModel: CertificateViewModel by viewModels()

    /**
     * Resolved from the application assembly on first access, not when the screen is created.
     */
    private val timeHandler by lazy {
        BaseApp.getApplication().getAssembly().getInstance(ElberexTimeHandler::class.java)
    }

    private val certificateContextInteractor by lazy {
        BaseApp.getApplication().getAssembly().getInstance(CertificateContextInteractorService::class.java)
    }

    private val analyticTracker by lazy {
        BaseApp.getApplication().getAssembly().getInstance(CoreAnalyticService::class.java)
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_certificate_detail, container, false)
    }


    override fun onCreate() {
        super.onCreate()
        // Throws ClassCastException if the screen was opened with any other argument type.
        val arguments: CertificateArguments = arguments as CertificateArguments

        // Shared by both collectors and the menu handlers. It is null until the first list or
        // image result sets it.
        var activeCertId: Int? = null

        val imageView = root.findViewById<PhotoView>(R.id.image)
        val emptyView = root.findViewById<View>(R.id.empty)

        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        toolbar.setTitle(context.resources.getString(R.string.info_certs_view_cert_screen_title_text))
        toolbar.setNavigationIcon(R.drawable.ic_close)

        toolbar.setNavigationOnClickListener {
            navigate(Navigation.Back())
        }

        // Loading is ignored, so the screen keeps whatever it showed before until a Success or
        // Error arrives.
        getLifeCycleScope().launch {
            viewModel.certificateFlow.collect { result ->
                when (result) {
                    is CertificateViewModel.Result.Loading -> {
                    }
                    is CertificateViewModel.Result.Error -> {
                        showMessage(CommonMessage.NoNetworkError())
                    }
                    is CertificateViewModel.Result.Success -> {
                        // first() throws NoSuchElementException if the list is empty. Otherwise
                        // the first certificate becomes active and its image is requested.
                        activeCertId = result.certificate.certificateList.first().id
                        activeCertId?.let { id -> viewModel.requestCertificateById(certificateId = id) }
                        toolbar.inflateMenu(R.menu.info_certificate_detail_menu)
                        toolbar.setOnMenuItemClickListener { item: MenuItem ->
                            when (item.itemId) {
                                R.id.action_share -> {
                                    // Looks up the active id in the list from this Success result.
                                    // If no certificate matches, nothing is shared, but the click
                                    // is still reported as handled.
                                    activeCertId?.let { id ->
                                        val cert = result.certificate
                                            .certificateList
                                            .filter { it.id == id }
                                            .firstOrNull()
                                        cert?.let {
                                            analyticTracker.sendCertificateShareEvent()
                                            // Any throwable from sharing is shown to the user as a
                                            // no-network message.
                                            try { certificateContextInteractor.shareCertificate(cert.url) }
                                            catch (e: Throwable) { showMessage(CommonMessage.NoNetworkError()) }
                                        }
                                    }
                                    return@setOnMenuItemClickListener true
                                }
                                R.id.action_select_certificate -> {
                                    // Falls back to 0 when no certificate is active yet, so no row
                                    // is checked unless a certificate actually has id 0.
                                    showCertificateSelectMenu(result.certificate, activeCertId?: 0)
                                    return@setOnMenuItemClickListener true
                                }
                            }
                            // Returning false for unknown items leaves them to default menu
                            // handling.
                            return@setOnMenuItemClickListener false
                        }
                    }
                }
            }
        }

        // Both outcomes update activeCertId, so sharing and the check mark follow the certificate
        // whose image result arrived last, even if it failed to load.
        getLifeCycleScope().launch {
            viewModel.certificateImageFlow.collect { result ->
                when (result) {
                    is CertificateViewModel.ImageResult.Success -> {
                        imageView.setImageURI(Uri.fromFile(File(result.file)))
                        imageView.visible()
                        emptyView.gone()
                        activeCertId = result.certificateId
                    }
                    is CertificateViewModel.ImageResult.Error -> {
                        showMessage(CommonMessage.NoNetworkError())
                        imageView.gone()
                        emptyView.visible()
                        activeCertId = result.certificateId
                    }
                }
            }
        }

        // Starts loading the certificate list for the entity type and id from the arguments.
        viewModel.request(arguments.entityType, arguments.id)
    }


    /**
     * Показать меню выбора сертификата
     * */
    private fun showCertificateSelectMenu(certificate: Certificate, selectedCertId: Int) {
        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        // The icon is tinted active while the popup is open and restored when the popup is
        // dismissed.
        val icon = toolbar.menu.findItem(R.id.action_select_certificate).icon
        icon?.tint(context, colorId = R.color.navBarElementActive)

        val inflater = LayoutInflater.from(context)
        val popupView = inflater.inflate(R.layout.popup_menu_checkable, null)
        // A focusable popup, so touching outside it dismisses it.
        val popupMenu = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        val container = popupView.findViewById<ViewGroup>(R.id.item_container)

        certificate.certificateList.forEach { cert ->
            val title = timeHandler.getDateWithYYYY(timeStamp = cert.date)
            val itemView = inflater.inflate(R.layout.item_menu_checkable, container, false)
            itemView.findViewById<TextView>(R.id.item_title).text = title

            // Only the row whose id equals selectedCertId shows the check mark.
            itemView.findViewById<View>(R.id.check_image).visibility = if (selectedCertId != cert.id) View.GONE else View.VISIBLE

            itemView.setOnClickListener {
                popupMenu.dismiss()
                // Only the image is requested here. activeCertId changes when the image result
                // arrives.
                viewModel.requestCertificateById(certificateId = cert.id)
            }

            container.addView(itemView)
        }

        popupMenu.elevation = context.dp(20).toFloat()
        // The x offset is measured from the toolbar's left edge. For example, with a 1080px
        // toolbar, dp(56)=168px and a 600px item width, the popup starts at 312px.
        popupMenu.showAsDropDown(toolbar, (toolbar.width - context.dp(56) - container.findViewById<View>(R.id.item).layoutParams.width), 0, 0)
        popupMenu.setOnDismissListener { icon?.tint(context, colorId = R.color.navBarElement) }
    }
}
