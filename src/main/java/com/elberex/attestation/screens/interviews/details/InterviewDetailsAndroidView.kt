/*
 * Shows the details of one interview and relays user actions to an InterviewDetailsPresenter. The
 * presenter fills the screen through setters (title, level, question count, description, completed
 * or available state) and moves the download button through its states. Clicks on start, on
 * download and on the favorite menu item go back to the presenter. Download dialogs and toasts are
 * delegated to providers taken from the application assembly, which get the presenter as their
 * click listener. Views are found lazily under root, so they must not be touched before root
 * exists.
 */
package com.elberex.attestation.screens.interviews.details

import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elberex.attestation.R_2
import com.elberex.commonresources.views.DownloadProgressView
import com.elberex.core.app.BaseApp
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.dialogs.MaterialDownloadDialogProvider
import com.elberex.core.dialogs.NetworkDialogWrapper
import com.elberex.core.providers.MaterialDownloadToastProvider
import com.elberex.core.screens.details.BaseDetailsView
import com.elberex.core.services.Notifier
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.utils.AttestationDownloadStringProvider
import com.elberex.core.view.ElberexProgressButtonView
import com.elberex.core.tint
import com.elberex.core.toMarkDown
import com.elberex.downloadable.Downloadable
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import javax.inject.Inject

/**
 * Only the network dialog wrapper comes through the injected constructor; the other services are
 * fetched from the application assembly when the instance is created.
 */
class InterviewDetailsAndroidView @Inject private constructor(
    private val networkDialogWrapper: NetworkDialogWrapper,
) : BaseDetailsView<InterviewDetailsPresenter>() {

    /**
     * Stays null until prepareMenu runs, and also when the menu is null or has no favorite item;
     * the favorite icon setters use safe calls, so before that point they change nothing.
     */
    private var favoriteMenuItem: MenuItem? = null

    override fun getLayoutId(): Int {
        return R_2.layout.screen_attestation_interview_details
    }

    override fun onDataLoaded() {
        super.onDataLoaded()
        // The title is set after the base class has handled the loaded data, so this fixed string
        // is what the screen ends up showing.
        setTitle(context.getString(R_2.string.tests_details_interview_title))
    }

    override fun getMenuResourceId(): Int = R_2.menu.menu_favorite

    override fun prepareMenu(menu: Menu?) {
        super.prepareMenu(menu)
        favoriteMenuItem = menu?.findItem(R_2.id.favorite)
    }

    /**
     * Haptic feedback fires before the presenter is told. The result always comes from super, so
     * handling the favorite item here does not itself consume the event.
     */
    override fun onMenuItemSelected(item: MenuItem?): Boolean {
        item?.let {
            if (it.itemId == R_2.id.favorite) {
                hapticsService.trigger(root)
                this.presenter.onFavoriteClick()
            }
        }
        return super.onMenuItemSelected(item)
    }

    /**
     * Each lazy lookup resolves once, on first access, against root and is cached from then on.
     */
    private val titleTextView: TextView by lazy { this.root.findViewById(R_2.id.title) }
    // The level view may be absent from the layout
    private val levelTextView: TextView? by lazy { this.root.findViewById<TextView?>(R_2.id.level_name) }
    private val questionCountTextView: TextView by lazy { this.root.findViewById(R_2.id.question_count) }
    private val descriptionTextView: TextView by lazy { this.root.findViewById(R_2.id.description_test) }
    private val descriptionLayout: View by lazy { this.root.findViewById(R_2.id.description_layout) }
    private val buttonStartView: View by lazy { this.root.findViewById(R_2.id.button_start) }
    private val completedView: View by lazy { this.root.findViewById(R_2.id.completed) }
    private val backgroundImage: View by lazy { this.root.findViewById(R_2.id.back_image) }
    /**
     * Resolved eagerly while the object is being built, so the application and its assembly must
     * be ready before this view is constructed.
     */
    private val hapticsService: HapticsService = BaseApp.getApplication().assembly.getInstance(HapticsService::class.java)
    private val materialDownloadDialogProvider: MaterialDownloadDialogProvider =
        BaseApp.getApplication().assembly.getInstance(MaterialDownloadDialogProvider::class.java)
    private val materialDownloadToastProvider: MaterialDownloadToastProvider =
        BaseApp.getApplication().assembly.getInstance(MaterialDownloadToastProvider::class.java)
    private val downloadContentButton: ElberexProgressButtonView by lazy {
        root.findViewById(R_2.id.download_content)
    }

    /**
     * Binding attaches the click listeners and the label provider once, so the button can show the
     * right text for each state set later.
     */
    override fun bindView(view: View) {
        buttonStartView.setOnClickListener {
            presenter.onStartInterviewClick()
        }

        downloadContentButton.setOnClickListener {
            presenter.onDownloadContentClick()
        }

        downloadContentButton.setStringProvider(AttestationDownloadStringProvider(context))
    }

    override fun getPlaceHolderLayoutId(): Int {
        return R_2.layout.screen_details_placeholder
    }

    /**
     * Each of these setters maps one download condition from the presenter onto a
     * DownloadProgressView state, with no extra logic.
     */
    fun setDownloadContentInProgressState() {
        downloadContentButton.setState(DownloadProgressView.State.DOWNLOADING)
    }

    fun setDownloadContentInQueueState() {
        downloadContentButton.setState(DownloadProgressView.State.IN_QUEUE)
    }

    fun setDownloadContentDownloadState() {
        downloadContentButton.setState(DownloadProgressView.State.NEED_DOWNLOAD)
    }

    fun setDownloadContentErrorNetworkState() {
        downloadContentButton.setState(DownloadProgressView.State.ERROR)
    }

    fun setDownloadContentErrorNoSpaceState() {
        downloadContentButton.setState(DownloadProgressView.State.ERROR_NO_SPACE)
    }

    fun setDownloadContentNeedUpdateState() {
        downloadContentButton.setState(DownloadProgressView.State.UPDATE)
    }

    fun setDownloadContentPausedState() {
        downloadContentButton.setState(DownloadProgressView.State.PAUSED)
    }

    /**
     * Unlike the plain DOWNLOADING setter above, this one also passes the current progress and
     * total size, so the button can show how far the download has got.
     */
    fun setDownloadContentProgress(progress: Int, size: Long) {
        downloadContentButton.setState(DownloadProgressView.State.DOWNLOADING, progress, size)
    }

    fun setDownloadContentDownloadedState() {
        downloadContentButton.setState(DownloadProgressView.State.DOWNLOADED)
    }


    /**
     * The presenter must implement OnComponentClickListener to receive the dialog's button clicks;
     * the cast throws ClassCastException if it does not, and so does every dialog method below.
     */
    fun showOnPauseClickDialog(materialTitle: String, downloadable: Downloadable) {
        materialDownloadDialogProvider.showMaterialOnPauseDialog(
            root,
            materialTitle,
            (presenter as OnComponentClickListener)
        )
    }

    fun showNoFreeSpaceDialog() {
        materialDownloadDialogProvider.showNotEnoughSpaceDialog(
            root,
            (presenter as OnComponentClickListener)
        )
    }

    /**
     * This is the only dialog that receives the downloadable itself, so the provider can act on
     * that specific item when the user confirms.
     */
    fun showOnDownloadedClickDialog(title: String, downloadable: Downloadable) {
        materialDownloadDialogProvider.showDeleteMaterialDialog(
            root,
            title,
            downloadable,
            (presenter as OnComponentClickListener)
        )
    }

    fun showDownloadableInQueueDialog(materialTitle: String) {
        materialDownloadDialogProvider.showOnDownloadInQueueDialog(
            root,
            materialTitle,
            (presenter as OnComponentClickListener)
        )
    }

    fun showOnUpdateClickDialog() {
        materialDownloadDialogProvider.showMaterialNeedUpdateDialog(
            root,
            (presenter as OnComponentClickListener)
        )
    }

    fun showProblemsWithDownloadDialog() {
        materialDownloadDialogProvider.showProblemsWithDownloadDialog(
            root,
            (presenter as OnComponentClickListener)
        )
    }

    fun showMaterialInDownloadingDialog(materialTitle: String) {
        materialDownloadDialogProvider.showMaterialInDownloadingDialog(
            root,
            materialTitle,
            (presenter as OnComponentClickListener)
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

    fun showConnectionError() {
        Notifier.notify(root, R_2.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    /**
     * Both arguments of the dialog callback are ignored; the caller's listener runs when that
     * button is pressed.
     */
    fun showNetworkWarningDialog(listener: () -> Unit) {
        networkDialogWrapper.showNetworkDialog(context, R_2.string.profile_dialog_network_limited_message) { _, _ ->
            listener()
        }
    }

    fun showNoFreeSpaceError() {
        Notifier.notify(root, R_2.string.common_no_free_space, Notifier.Length.LONG)
    }

    /**
     * If the layout has no level view, the name is silently dropped.
     */
    fun setLevelName(name: String?) {
        levelTextView?.text = name
    }

    fun setName(name: String?) {
        titleTextView.text = name
    }

    /**
     * Null or empty text makes the layout INVISIBLE, so it keeps its space and the screen does not
     * shift. Any other text is rendered as markdown.
     */
    fun setDescription(description: String?) {
        if (description.isNullOrEmpty()) {
            descriptionLayout.visibility = View.INVISIBLE
        } else {
            descriptionLayout.visibility = View.VISIBLE
            descriptionTextView.toMarkDown(description)
        }
    }

    fun setQuestionCount(count: Int) {
        // count is used twice, to pick the locale's plural form and as the format argument, so 1
        // and 5 can get different wording, each with its own number.
        questionCountTextView.text = context.resources.getQuantityString(R_2.plurals.tests_details_question_count, count, count)
    }

    /**
     * Completed and available are opposite states: each flips the completed marker, the start
     * button and whether the background image is enabled.
     */
    fun showAsCompleted() {
        completedView.visibility = View.VISIBLE
        buttonStartView.visibility = View.GONE
        backgroundImage.isEnabled = true
    }

    fun showAsAvailable() {
        completedView.visibility = View.GONE
        buttonStartView.visibility = View.VISIBLE
        backgroundImage.isEnabled = false
    }

    /**
     * Hides only the start button and leaves the completed marker untouched, unlike
     * showAsCompleted.
     */
    fun hideStartButton() {
        buttonStartView.visibility = View.GONE
    }

    fun showDownloadContentButton() {
        downloadContentButton.visibility = View.VISIBLE
    }

    fun hideDownloadContentButton() {
        downloadContentButton.visibility = View.GONE
    }

    fun showAlertHasContent() {
        val titleId = R_2.string.tests_inter_imgs_in_test_alert_text
        val messageId = R_2.string.tests_load_cont_in_test_alert_text

        // Inflated with no parent because the dialog, not a view group, will host this layout.
        val viewLayout = LayoutInflater
            .from(context)
            .inflate(R_2.layout.dialog_has_content, null)

        viewLayout.findViewById<TextView>(R_2.id.title).text = context.getString(titleId)
        // The message string is parsed as HTML, so any markup in the resource is shown as
        // formatted text.
        viewLayout.findViewById<TextView>(R_2.id.message).text = Html.fromHtml(context.getString(messageId))
        viewLayout.findViewById<ImageView>(R_2.id.pic).setColorFilter(ContextCompat.getColor(context, R_2.color.secondary))

        MaterialAlertDialogBuilder(context).apply {
            setView(viewLayout)
            // OK only closes the dialog; nothing is reported back to the presenter.
            setPositiveButton(android.R.string.ok) { dialogInterface, _ -> dialogInterface.dismiss() }
            show()
        }
    }

    fun showVideoConferenceRunningWarning() {
        Notifier.notify(root, R_2.string.common_unable_to_open_zoom_meeting_in_progress_toast, Notifier.Length.LONG)
    }

    fun showFavoriteAddedMessage() {
        FavoriteAddedSnackBar.invoke(root)
    }

    fun showFavoriteRemovedMessage() {
        FavoriteRemovedSnackBar.invoke(root)
    }

    /**
     * The active icon is tinted at runtime with the favoriteActive color rather than loaded as a
     * ready-coloured drawable.
     */
    fun setIsFavoriteActive() {
        favoriteMenuItem?.icon = tint(
            R_2.drawable.ic_bookmark_active,
            R_2.color.favoriteActive
        )
    }

    /**
     * Switches back to the untinted drawable, then invalidates the options menu.
     */
    fun setIsFavoriteInactive() {
        favoriteMenuItem?.setIcon(R_2.drawable.ic_bookmark)
        invalidateOptionsMenu()
    }
}
