/*
 * Runs the detail screen of one test: it fills the screen's widgets with values the presenter
 * passes in and sends clicks on the menu, start, details, certificate and download controls back
 * to the presenter. Widgets are found lazily under root. The dialog and toast providers and the
 * haptics service come from the application's assembly when the object is built, while the network
 * dialog wrapper and time handler come through the constructor. Download progress is shown by
 * moving one button through DownloadProgressView states. The favorite icon can only change after
 * prepareMenu has captured the menu item.
 */
package com.elberex.attestation.screens.tests.details

import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elberex.attestation.R_2
import com.elberex.commonresources.views.DownloadProgressView
import com.elberex.core.quantityString
import com.elberex.core.tint
import com.elberex.core.toMarkDown
import com.elberex.core.app.BaseApp
import com.elberex.core.data.CertificateItem
import com.elberex.core.dialogs.MaterialDownloadDialogProvider
import com.elberex.core.dialogs.NetworkDialogWrapper
import com.elberex.core.providers.MaterialDownloadToastProvider
import com.elberex.core.screens.details.BaseDetailsView
import com.elberex.core.services.Notifier
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.utils.AttestationDownloadStringProvider
import com.elberex.core.view.ElberexProgressButtonView
import com.elberex.core.view.image.ElberexImageView
import com.elberex.downloadable.Downloadable
import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import javax.inject.Inject

class TestDetailsAndroidView @Inject constructor(
    private val networkDialogWrapper: NetworkDialogWrapper,
    private val handler: ElberexTimeHandler
) :
    BaseDetailsView<TestDetailsPresenter>() {

    /**
     * Each lookup runs on first access and then stays cached, so root must already hold the
     * inflated layout by then. The nullable types let an id missing from the layout resolve to
     * null, and the setters then skip it through ?.
     */
    private val titleTextView: TextView? by lazy { root.findViewById(R_2.id.title) }
    private val levelTextView: TextView? by lazy { root.findViewById(R_2.id.level_name) }
    private val questionCountTextView: TextView? by lazy { root.findViewById(R_2.id.question_count) }
    private val timeTextView: TextView? by lazy { root.findViewById(R_2.id.time) }
    private val turnTextView: TextView? by lazy { root.findViewById(R_2.id.turn_count) }
    /**
     * Declared non-null, unlike its neighbours, so a layout without description_test fails on
     * first access instead of being skipped.
     */
    private val descriptionTextView: TextView by lazy { root.findViewById(R_2.id.description_test) }
    private val descriptionLayout: View? by lazy { root.findViewById(R_2.id.description_layout) }
    private val buttonStartView: View? by lazy { root.findViewById(R_2.id.button_start) }
    private val buttonDetailsView: View? by lazy { root.findViewById(R_2.id.button_details) }
    private val resultsChecking: TextView? by lazy { root.findViewById(R_2.id.results_checking) }
    private val certificateView: View? by lazy { root.findViewById(R_2.id.certificate) }
    private val questionsErrorLayout: Unit by lazy { }
    /**
     * Fetched eagerly from the application's assembly rather than injected, so the application and
     * its assembly must be ready before this view is constructed.
     */
    private val materialDownloadDialogProvider: MaterialDownloadDialogProvider =
        BaseApp.getApplication().assembly.getInstance(MaterialDownloadDialogProvider::class.java)
    private val materialDownloadToastProvider: MaterialDownloadToastProvider =
        BaseApp.getApplication().assembly.getInstance(MaterialDownloadToastProvider::class.java)
    /**
     * Non-null, so the lookup must succeed; bindView touches it first, which forces the lookup as
     * soon as the view is bound.
     */
    private val downloadContentButton: ElberexProgressButtonView by lazy {
        root.findViewById(R_2.id.download_content)
    }
    /**
     * Stays null until prepareMenu runs, and stays null if the menu has no favorite item; until
     * then setIsFavoriteActive and setIsFavoriteInactive do nothing.
     */
    private var favoriteMenuItem: MenuItem? = null

    private val hapticsService =
        BaseApp
            .getApplication()
            .assembly
            .getInstance(HapticsService::class.java)

    /**
     * Wires the download button once: its clicks go to the presenter, and
     * AttestationDownloadStringProvider supplies its labels for the states set further down.
     */
    override fun bindView(view: View) {
        downloadContentButton.setOnClickListener {
            presenter.onDownloadContentClick()
        }
        downloadContentButton.setStringProvider(
            AttestationDownloadStringProvider(context)
        )
    }

    override fun getPlaceHolderLayoutId(): Int {
        return R_2.layout.screen_details_placeholder
    }

    override fun getLayoutId(): Int {
        return R_2.layout.screen_attestation_test_details
    }

    override fun getMenuResourceId(): Int {
        return R_2.menu.menu_favorite
    }

    override fun prepareMenu(menu: Menu?) {
        super.prepareMenu(menu)
        // A null menu leaves favoriteMenuItem null.
        favoriteMenuItem = menu?.findItem(R_2.id.favorite)
    }

    override fun onDataLoaded() {
        super.onDataLoaded()
        // Runs after the base handling, so this title replaces whatever the base set, each time
        // data loads.
        setTitle(context.getString(R_2.string.tests_details_test_title))
    }

    /**
     * Haptic feedback fires before the presenter is told. Every item, favorite included, still
     * falls through to super, and the base result is what is returned.
     */
    override fun onMenuItemSelected(menuItem: MenuItem?): Boolean {
        if (menuItem?.itemId == R_2.id.favorite) {
            hapticsService.trigger(root)
            presenter.onFavoriteClick()
        }
        return super.onMenuItemSelected(menuItem)
    }

    fun setLevelName(name: String) {
        levelTextView?.text = name
    }

    fun setName(name: String) {
        titleTextView?.text = name
    }

    fun setDescription(description: String?) {
        // INVISIBLE rather than GONE keeps the description area's space, so an empty or null
        // description leaves a blank gap instead of shifting the layout.
        if (description.isNullOrEmpty()) {
            descriptionLayout?.visibility = View.INVISIBLE
        } else {
            descriptionLayout?.visibility = View.VISIBLE
            descriptionTextView.toMarkDown(description)
        }
    }

    /**
     * Both dialog callback arguments are discarded; listener runs whenever the wrapper invokes
     * that callback.
     */
    fun showNetworkWarningDialog(listener: () -> Unit) {
        networkDialogWrapper.showNetworkDialog(
            context,
            R_2.string.profile_dialog_network_limited_message
        ) { _, _ ->
            listener()
        }
    }

    /**
     * Transient message; showNoFreeSpaceDialog is the dialog form of the same condition.
     */
    fun showNoFreeSpaceError() {
        Notifier.notify(root, R_2.string.common_no_free_space, Notifier.Length.LONG)
    }

    fun showConnectionError() {
        Notifier.notify(
            root, R_2.string.common_internet_connect_error_alert_text, Notifier.Length.LONG
        )
    }

    /**
     * count goes in twice, once as the quantity and once as the format argument, so the number
     * shown and the number that picks the form always agree.
     */
    fun setQuestionCount(count: Int) {
        questionCountTextView?.text = quantityString(
            context,
            R_2.plurals.tests_details_question_count,
            count,
            count
        )
    }

    fun setTestTime(minutes: Int) {
        timeTextView?.text = quantityString(
            context,
            R_2.plurals.tests_details_time_limit_minutes,
            minutes,
            minutes
        )
    }

    /**
     * The quantity is max, not current, and current then max are the format arguments, so
     * setTurn(2, 3) chooses the form for 3 and fills in 2 and 3.
     */
    fun setTurn(current: Int, max: Int) {
        turnTextView?.text = quantityString(
            context,
            R_2.plurals.common_attempt_number_fraction_text,
            max,
            current,
            max
        )
    }

    /**
     * The listener is set again on each call, replacing the old one. With no presenter, the safe
     * call makes a click do nothing.
     */
    fun showStartButton() {
        buttonStartView?.setOnClickListener { presenter?.onStartTestClick() }
        buttonStartView?.visibility = View.VISIBLE
    }

    fun showDetailsButton() {
        buttonDetailsView?.setOnClickListener { presenter?.onDetailsClick() }
        buttonDetailsView?.visibility = View.VISIBLE
    }

    /**
     * GONE removes the button from layout, unlike hideButtons, which keeps the start button's
     * space.
     */
    fun hideStartButton() {
        buttonStartView?.visibility = View.GONE
    }

    fun hideDetailsButton() {
        buttonDetailsView?.visibility = View.GONE
    }

    /**
     * The presenter is handed to the provider together with root and the title.
     */
    fun showOnPauseClickDialog(materialTitle: String, downloadable: Downloadable) {
        materialDownloadDialogProvider.showMaterialOnPauseDialog(
            root,
            materialTitle,
            presenter
        )
    }

    fun showNoFreeSpaceDialog() {
        materialDownloadDialogProvider.showNotEnoughSpaceDialog(root, presenter)
    }

    /**
     * Unlike the pause dialog, this one also receives the downloadable.
     */
    fun showOnDownloadedClickDialog(title: String, downloadable: Downloadable) {
        materialDownloadDialogProvider.showDeleteMaterialDialog(
            root,
            title,
            downloadable,
            presenter
        )
    }

    fun showDownloadableInQueueDialog(materialTitle: String) {
        materialDownloadDialogProvider.showOnDownloadInQueueDialog(
            root,
            materialTitle,
            presenter
        )
    }

    fun showOnUpdateClickDialog() {
        materialDownloadDialogProvider.showMaterialNeedUpdateDialog(root, presenter)
    }

    fun showProblemsWithDownloadDialog() {
        materialDownloadDialogProvider.showProblemsWithDownloadDialog(root, presenter)
    }

    fun showMaterialInDownloadingDialog(materialTitle: String) {
        materialDownloadDialogProvider.showMaterialInDownloadingDialog(
            root,
            materialTitle,
            presenter
        )
    }

    fun showAddedToDownloadsToast() {
        materialDownloadToastProvider.showAddedToDownloadsToast(root)
    }

    fun showAddedToDownloadsQueueToast() {
        materialDownloadToastProvider.showAddedToDownloadsQueueToast(root)
    }

    fun showDownloadDeletedToast() {
        materialDownloadToastProvider.showDownloadDeletedToast(root)
    }

    /**
     * The start button becomes INVISIBLE and keeps its space, while the details button becomes
     * GONE.
     */
    fun hideButtons() {
        buttonStartView?.visibility = View.INVISIBLE
        buttonDetailsView?.visibility = View.GONE
    }

    /**
     * Builds its own dialog from dialog_has_content, inflated with no parent. The message string
     * is parsed as HTML, the picture is tinted with the secondary color, and OK only dismisses.
     */
    fun showAlertHasContent() {
        val title = R_2.string.tests_test_imgs_in_test_alert_text
        val text = R_2.string.tests_load_cont_in_inter_alert_text

        val view = LayoutInflater.from(context).inflate(R_2.layout.dialog_has_content, null)
        val titleView: TextView = view.findViewById(R_2.id.title)
        titleView.text = context.getString(title)
        val messageView: TextView = view.findViewById(R_2.id.message)
        messageView.text = Html.fromHtml(context.getString(text))
        val pic: ImageView = view.findViewById(R_2.id.pic)
        pic.setColorFilter(ContextCompat.getColor(context, R_2.color.secondary))
        val builder = MaterialAlertDialogBuilder(context)
        builder.setView(view)
        builder.setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
        builder.show()
    }

    fun setDownloadContentInProgressState() {
        downloadContentButton.setState(DownloadProgressView.State.DOWNLOADING)
    }

    fun setDownloadContentInQueueState() {
        downloadContentButton.setState(DownloadProgressView.State.IN_QUEUE)
    }

    /**
     * The only setter that forwards progress and size with the state; the others pass the state
     * alone.
     */
    fun setDownloadContentProgress(progress: Int, size: Long) {
        downloadContentButton.setState(
            DownloadProgressView.State.DOWNLOADING,
            progress,
            size
        )
    }

    fun setDownloadContentErrorNetworkState() {
        downloadContentButton.setState(DownloadProgressView.State.ERROR)
    }

    fun setDownloadContentErrorNoSpaceState() {
        downloadContentButton.setState(DownloadProgressView.State.ERROR_NO_SPACE)
    }

    /**
     * UPDATE is shown while a newer content version is available; the click path still goes
     * through onDownloadContentClick.
     */
    fun setDownloadContentNeedUpdateState() {
        downloadContentButton.setState(DownloadProgressView.State.UPDATE)
    }

    fun setDownloadContentPausedState() {
        downloadContentButton.setState(DownloadProgressView.State.PAUSED)
    }

    /**
     * DOWNLOADED state; the next setter maps to NEED_DOWNLOAD despite its name.
     */
    fun setDownloadContentDownloadedState() {
        downloadContentButton.setState(DownloadProgressView.State.DOWNLOADED)
    }

    fun setDownloadContentDownloadState() {
        downloadContentButton.setState(DownloadProgressView.State.NEED_DOWNLOAD)
    }

    /**
     * Only visibility changes here; the state last set is kept.
     */
    fun showDownloadContentButton() {
        downloadContentButton.visibility = View.VISIBLE
    }

    fun hideDownloadContentButton() {
        downloadContentButton.visibility = View.GONE
    }

    /**
     * GONE, not INVISIBLE, so the line takes no space while no check is running.
     */
    fun showIsChecking(checking: Boolean) {
        resultsChecking?.visibility = if (checking) View.VISIBLE else View.GONE
    }

    fun setCertificate(certificate: CertificateItem?) {
        // When a certificate is present, each child lookup is force-cast, so the certificate
        // layout must contain an ElberexImageView with id image and TextViews with ids title and
        // description, or this throws. The image is always cleared with a null Downloadable, and
        // the click listener captures this certificate, so calling again with another one replaces
        // both the text and the click target.
        if (certificate != null) {
            (certificateView?.findViewById<View>(R_2.id.image) as ElberexImageView)
                .setImage(downloadable = null)
            (certificateView?.findViewById<View>(R_2.id.title) as TextView)
                .setText(R_2.string.common_certificate_text)
            // certificate.date is multiplied by 1000 before conversion, so it is read as seconds:
            // 1,700 becomes 1,700,000 ms. The text is the received-date label, one space, then the
            // formatted date.
            val dateString = String.format(
                "%s %s",
                context.getString(R_2.string.common_certificate_received_date_text),
                handler.convertLongToDateString(certificate.date * 1000)
            )
            (certificateView?.findViewById<View>(R_2.id.description) as TextView).text = dateString
            certificateView?.visibility = View.VISIBLE
            certificateView?.setOnClickListener { presenter?.onClickCertificate(certificate) }
        } else {
            certificateView?.visibility = View.GONE
        }
    }

    /**
     * Same long notification path as the connection and no-space errors.
     */
    fun showVideoConferenceRunningWarning() {
        Notifier.notify(
            root, R_2.string.common_unable_to_open_zoom_meeting_in_progress_toast, Notifier.Length.LONG
        )
    }

    /**
     * Only a FavoriteAddedSnackBar is constructed with root; no reference is kept.
     */
    fun showFavoriteAddedMessage() {
        FavoriteAddedSnackBar(root)
    }

    fun showFavoriteRemovedMessage() {
        FavoriteRemovedSnackBar(root)
    }

    /**
     * The active icon is tinted with favoriteActive, but unlike setIsFavoriteInactive this does
     * not call invalidateOptionsMenu.
     */
    fun setIsFavoriteActive() {
        favoriteMenuItem?.setIcon(
            tint(
                R_2.drawable.ic_bookmark_active,
                R_2.color.favoriteActive
            )
        )
    }

    /**
     * The plain icon is set without a tint, then invalidateOptionsMenu is called, which
     * setIsFavoriteActive does not do.
     */
    fun setIsFavoriteInactive() {
        favoriteMenuItem?.setIcon(R_2.drawable.ic_bookmark)
        invalidateOptionsMenu()
    }
}
