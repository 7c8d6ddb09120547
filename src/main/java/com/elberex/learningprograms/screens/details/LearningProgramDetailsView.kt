/*
 * Shows the details screen of a learning program as a passive view that a presenter drives. The
 * presenter calls the many show/hide/set methods to update the collapsing header, progress and
 * points labels, download state, the materials list, comment badges and a series of dialogs and
 * toasts. User actions go straight back to the presenter: download, favorite, share, comments,
 * rating, test start and the rate-app answers. `bindView` must run before the rating and like-us
 * sheets, the toolbar menu items and the header offset listener can act, because it creates or
 * assigns the state they share. The two bottom sheets open after a 300 ms delay through posted
 * runnables, and `showDialog` keeps at most one tracked dialog at a time.
 */
package com.elberex.learningprograms.screens.details

import android.app.Dialog
import android.content.res.Configuration
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.DownloadProgressView
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.bind
import com.elberex.core.gone
import com.elberex.core.snackBar
import com.elberex.core.string
import com.elberex.core.tint
import com.elberex.core.toHtml
import com.elberex.core.visible
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.dialogs.ConnectionStabilityWarningDialog
import com.elberex.core.dialogs.MaterialDownloadDialogProvider
import com.elberex.core.dialogs.NetworkDialogWrapper
import com.elberex.core.dialogs.TestDialogBuilder
import com.elberex.core.providers.MaterialDownloadToastProvider
import com.elberex.core.screens.details.BaseDetailsView
import com.elberex.core.services.FileOpenProvider
import com.elberex.core.services.Notifier
import com.elberex.core.services.QualityDownloadable
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.utils.FileSizeUtils
import com.elberex.core.utils.LearningProgramsDownloadStringProvider
import com.elberex.core.utils.MenuUtils
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.SuccessIndicatorComponentView
import com.elberex.core.view.adapters.materials.LearningProgramMaterialsAdapter
import com.elberex.downloadable.Downloadable
import com.elberex.learning_programs.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File

/**
 * The presenter is cast to OnComponentClickListener for the adapter and for every dialog provider
 * call, so the presenter must implement that interface or each of those casts throws
 * ClassCastException.
 */
class LearningProgramDetailsView : BaseDetailsView<LearningProgramDetailsPresenter>() {

    private val recyclerView by bind<RecyclerView>(id = R.id.list)

    private val programProgressBar by bind<ProgressBar>(R.id.progress_program_learning)
    private val pointsLabel by bind<TextView>(R.id.points)
    private val percentLabel by bind<TextView>(R.id.percent)
    private val descriptionPercentLabel by bind<TextView>(R.id.description_percent)
    private val successBadge by bind<SuccessIndicatorComponentView>(R.id.success_indicator)
    private val downloadContainer by bind<View>(R.id.download_container)
    private val downloadProgressView by bind<DownloadProgressView>(R.id.download_progress)
    private val ratingBar by bind<RatingBar>(R.id.rating_bar)
    /**
     * Looked up lazily on root, and used with null-safe calls. `bindView` casts it to CardView, so
     * the layout view with this id must be a CardView.
     */
    private val ratingBarContainer by lazy { root.findViewById<View>(R.id.rating_bar_container) }
    private val likeUsContainer by lazy { root.findViewById<View>(R.id.like_us_container) }
    private val isRating by bind<AppCompatImageView>(id = R.id.is_rating)
    /**
     * The three like-us views are reused by both like-us variants; `setDataForLikeUsDialog` and
     * `setDataForLikeUsNegativeDialog` overwrite their text and click listeners each time.
     */
    private val likeUsTitle by lazy { root.findViewById<TextView>(R.id.rateAppTitle) }
    private val likeUsPositiveBtn by lazy { root.findViewById<ElberexButtonView>(R.id.btn_position) }
    private val likeUsNegativeBtn by lazy { root.findViewById<ElberexButtonView>(R.id.btn_negative) }

    /**
     * Created on first access, which is the assignment in `bindView`. Row clicks go to the
     * presenter through the OnComponentClickListener cast.
     */
    private val adapter: LearningProgramMaterialsAdapter by lazy {
        LearningProgramMaterialsAdapter(
            presenter as OnComponentClickListener
        )
    }

    /**
     * The lookup only finds the item after `bindView` has inflated R.menu.menu_share_favorite, so
     * the first access must come after that inflation. In `bindView` the first access is the
     * listener setup, which follows the inflation.
     */
    private val menuFavoriteItem by lazy { root.findViewById<ElberexToolbar>(R.id.toolbar).menu.findItem(R.id.favorite) }
    private val menuShareLinkItem by lazy { root.findViewById<ElberexToolbar>(R.id.toolbar).menu.findItem(R.id.share) }

    private val appBar by bind<AppBarLayout>(R.id.appBar)
    private val toolbar by bind<ElberexToolbar>(R.id.toolbar)
    private val toolbarNavigationContainer by bind<View>(R.id.ic_back_container)
    private val toolbarFavoriteContainer by bind<View>(R.id.ic_favorite_container)
    private val toolbarShareContainer by bind<View>(R.id.share_container)
    private val separatorCollapsed by bind<View>(R.id.separator_collapsed)

    private val titleView by bind<TextView>(R.id.title)
    private val takeToDate by bind<StatusTextView>(R.id.take_to_date)
    private val moreAbout by bind<TextView>(R.id.more_about)
    private val flags by bind<LinearLayout>(R.id.flags) // flags container
    private val imageView by bind<ElberexImageComponentView>(R.id.image)
    private val isOffline by bind<AppCompatImageView>(R.id.is_offline)
    private val isNecessarity by bind<AppCompatImageView>(R.id.is_necessarity)
    private val favoriteLp by bind<ImageView>(R.id.favorite_lp)
    private val commentsView by bind<View>(R.id.comment_container)
    private val commentsBadge by bind<StatusTextView>(R.id.comment_badge)

    /**
     * This and the following services are resolved from the application's assembly when the view
     * object is constructed, so the application instance must already exist at that point.
     */
    private val hapticsService: HapticsService =
        BaseApp.getApplication().assembly.getInstance(HapticsService::class.java)

    private val materialDownloadDialogProvider =
        BaseApp.getApplication().assembly.getInstance(MaterialDownloadDialogProvider::class.java)

    private val materialDownloadToastProvider =
        BaseApp.getApplication().assembly.getInstance(MaterialDownloadToastProvider::class.java)

    private val networkDialogWrapper =
        BaseApp.getApplication().assembly.getInstance(NetworkDialogWrapper::class.java)

    private val fileOpenProvider =
        BaseApp.getApplication().assembly.getInstance(FileOpenProvider::class.java)

    /**
     * Both are assigned at the end of `bindView` and read by the header offset listener. Until
     * they are assigned, the listener's null-safe calls skip them.
     */
    private var shareItem: MenuItem? = null
    private var favoriteItem: MenuItem? = null

    /**
     * Read from the toolbar when `prepareHeader` runs and subtracted from the app bar's scroll
     * range in every later offset computation.
     */
    private var collapsedHeight: Int = 0
    private var isTextFit = false

    /**
     * Created in `bindView`. The show and hide methods use null-safe calls, so they do nothing
     * before `bindView` has run.
     */
    private var ratingSheetBehavior: BottomSheetBehavior<CardView>? = null
    private var likeUsSheetBehavior: BottomSheetBehavior<CardView>? = null
    /**
     * The dialog last opened by `showDialog`. It is cancelled when a new one replaces it or when
     * `hideNodeCompletedDialog` runs.
     */
    private var dialog: Dialog? = null

    /**
     * Posted by `showRatingBar` with a 300 ms delay. `hideRatingBar` removes it so that a pending
     * expansion cannot reopen the sheet after it has been hidden.
     */
    private val showRatingBarRunnable = Runnable {
        ratingSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Same delayed-expand pattern for the like-us sheet, shared by both like-us variants and
     * cancelled by `hideLikeUsDialog`.
     */
    private val showLikeUsRunnable = Runnable {
        likeUsSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun getLayoutId(): Int {
        return R.layout.screen_detalization
    }

    override fun getPlaceHolderLayoutId(): Int {
        return R.layout.skeleton_program_details
    }

    @Override
    override fun prepareMenu(menu: Menu?) {
        // After the base preparation, the toolbar's menu items are recoloured and its navigation
        // icon is tinted with navBarElement. The navigation icon is skipped when the toolbar has
        // none.
        super.prepareMenu(menu)
        MenuUtils.customizeMenuItemsColor(
            root.findViewById<ElberexToolbar>(R.id.toolbar).menu,
            context
        )
        root.findViewById<ElberexToolbar>(R.id.toolbar).navigationIcon?.tint(
            context,
            R.color.navBarElement
        )
    }

    /**
     * Does nothing, and the base implementation is not called.
     */
    @Override
    override fun hidePlaceHolder() {
    }


    /**
     * `prepareHeader` runs first, so its offset listener exists before the menu is inflated and
     * before favoriteItem and shareItem are assigned at the end of this method.
     */
    override fun bindView(view: View) {
        prepareHeader(view)
        with(recyclerView) {
            this.adapter = this@LearningProgramDetailsView.adapter
            layoutManager = LinearLayoutManager(this@LearningProgramDetailsView.context)
            // With no item animator, `setItems` and `notifyDataSetChanged` redraw rows without
            // change animations.
            itemAnimator = null
        }
        downloadContainer.setOnClickListener { presenter.onDownloadClick() }
        with(ratingBar) {
            // Android calls this listener for programmatic changes too. `showRatingBar` resets the
            // rating to 0f, and this filter keeps that reset from reaching the presenter, so only
            // ratings above zero are reported.
            setOnRatingBarChangeListener { _, rating, _ ->
                if (rating > 0) {
                    presenter.onRatingChanged(rating)
                }
            }
        }

        // BottomSheetBehavior.from throws IllegalArgumentException unless the view's parent layout
        // params carry a BottomSheetBehavior. Hideable plus skipCollapsed makes the sheet move
        // only between hidden and expanded, and it starts hidden.
        ratingSheetBehavior = BottomSheetBehavior.from(ratingBarContainer as CardView)
        ratingSheetBehavior?.setHideable(true)
        ratingSheetBehavior?.setSkipCollapsed(true)
        ratingSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN


        // Same setup as the rating sheet: hideable, no collapsed state, initially hidden.
        likeUsSheetBehavior = BottomSheetBehavior.from(likeUsContainer as CardView)
        likeUsSheetBehavior?.setHideable(true)
        likeUsSheetBehavior?.setSkipCollapsed(true)
        likeUsSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN



        downloadProgressView.setStringProvider(LearningProgramsDownloadStringProvider(context))
        // Must come before the lazy menuFavoriteItem and menuShareLinkItem are first read on the
        // following lines.
        root.findViewById<ElberexToolbar>(R.id.toolbar).inflateMenu(R.menu.menu_share_favorite)
        menuFavoriteItem.setOnMenuItemClickListener {
            // A haptic pulse fires on every favorite tap from the menu, before the presenter
            // handles it. The header favorite container set up in `prepareHeader` calls the
            // presenter without this pulse.
            hapticsService.trigger(root)
            presenter.onFavoriteClick()
            true
        }

        menuShareLinkItem.setOnMenuItemClickListener {
            presenter.onShareClick()
            true
        }

        commentsView.setOnClickListener { presenter.onCommentsClick() }

        // These references come from the same inflated menu as the lazy menu properties. They are
        // the ones the header offset listener shows, hides, enables and disables.
        val toolbar = view.findViewById<ElberexToolbar>(R.id.toolbar)
        favoriteItem = toolbar.menu.findItem(R.id.favorite)
        shareItem = toolbar.menu.findItem(R.id.share)



    }

    fun showIsRating() {
        isRating.visibility = View.VISIBLE
    }

    fun hideIsRating() {
        isRating.visibility = View.GONE
    }




    /**
     * Every download dialog below is delegated to the provider together with root for placement
     * and the presenter as listener, so button choices are handled by the presenter.
     */
    fun showOnDownloadingClickDialog(materialTitle: String) {
        materialDownloadDialogProvider.showMaterialInDownloadingDialog(
            root,
            materialTitle,
            presenter as OnComponentClickListener
        )
    }



    fun showOnPauseClickDialog(materialTitle: String) {
        materialDownloadDialogProvider.showMaterialOnPauseDialog(
            root,
            materialTitle,
            presenter as OnComponentClickListener
        )
    }

    fun showNoFreeSpaceDialog() {
        materialDownloadDialogProvider.showNotEnoughSpaceDialog(
            root,
            presenter as OnComponentClickListener
        )
    }

    fun showOnDownloadedClickDialog(title: String, downloadable: Downloadable) {
        materialDownloadDialogProvider.showDeleteMaterialDialog(
            root,
            title,
            downloadable,
            presenter as OnComponentClickListener
        )
    }

    fun showDownloadableInQueueDialog(materialTitle: String) {
        materialDownloadDialogProvider.showOnDownloadInQueueDialog(
            root,
            materialTitle,
            presenter as OnComponentClickListener
        )
    }

    // Colors the leading part of the hint and the last occurrence of its second part.
    private fun showHintNotHide(): SpannableString {
        // hintText is used only to find where part2 occurs. The spans are set on a separate
        // SpannableString built from the same resource.
        val hintText = context.resources.getString(R.string.learn_fin_test_no_interr_alert_text)
        val hintPart2 =
            context.resources.getString(R.string.common_test_no_inter_hint_selection_text_part2)
        val spannableHint = SpannableString(context.resources.getString(R.string.learn_fin_test_no_interr_alert_text))
        // The first colored span starts at index 0 and is as long as the part1 string, so it
        // colors the opening of the hint. If part1 were longer than the hint text, setSpan would
        // throw IndexOutOfBoundsException.
        spannableHint.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    context,
                    R.color.wrong
                )
            ),
            0,
            context.resources.getString(R.string.common_test_no_inter_hint_selection_text_part1).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // lastIndexOf returns -1 when part2 is absent. For example, with hint "Do not leave the
        // test" and part2 "the test", the index is 13 and the span covers 13 to 21.
        val hintPart2Index = hintText.lastIndexOf(hintPart2)
        // A value greater than zero excludes both "not found" (-1) and a match at index 0, where
        // the first span already starts.
        if (hintPart2Index > 0) {
            spannableHint.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.wrong
                    )
                ),
                hintPart2Index,
                hintPart2Index + hintPart2.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannableHint
    }

    /**
     * Builds the test dialog from whatever arguments are non-null, skipping each section whose
     * value is missing. `isContainsUpload` defaults to false, so callers that omit it get no files
     * warning.
     */
    fun showTestDialog(
        position: Int,
        title: String?,
        description: String?,
        threshold: String?,
        startText: String?,
        detailsText: String?,
        userId: String?,
        date: String?,
        showHint: Boolean,
        showSync: Boolean,
        materialName: String?,
        attempts: Int?,
        isContainsUpload:Boolean = false
    ) {
        val dialogBuilder = TestDialogBuilder(context)

        // The proof section needs both the user id and the end date. If either one is null, the
        // whole section is left out.
        if (userId != null && date != null) {
            dialogBuilder.showProofInfo()
            dialogBuilder.setUserID(userId)
            dialogBuilder.setDateEndTest(date)
        }
        title?.let { dialogBuilder.setTitle(it) }
        description?.let { dialogBuilder.setDescription(it) }
        threshold?.let {
            dialogBuilder.setThresholdPassage(threshold)
        }
        if (isContainsUpload) {
            dialogBuilder.setFilesWarning()
        }
        startText?.let {
            // The start button exists only when startText is given. Tapping it passes the
            // material's list position and name to the presenter.
            dialogBuilder.setButtonStart(startText) {
                presenter.onMaterialTestStartClick(
                    position,
                    materialName
                ) }
        }
        // The details button always reports true as the second argument, together with the tapped
        // material's position.
        detailsText?.let { dialogBuilder.setButtonDetails(detailsText) {
            presenter.onMaterialTestDetailsClick(
                position,
                true
            ) } }
        // The hint is the colored SpannableString built by `showHintNotHide`.
        if (showHint) dialogBuilder.setHint(showHintNotHide())
        if (showSync) dialogBuilder.showNecessaritySyncStatistic()
        attempts?.let { dialogBuilder.showAttempts(it) }
        // If `create()` returns null, nothing is shown.
        dialogBuilder.create()?.show()
    }

    fun showNoInternetMaterialsNotDownloadDialog() {
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.common_no_internet_error_title_text)
            .setMessage(R.string.common_no_internet_connect_to_download_error_hint_text)
            .setPositiveButton(context.string(R.string.common_tip_its_clear_button)) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    fun showMaterialUnavailableDialog() {
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.lj_this_material_is_not_available_yet_alert_title_text)
            .setMessage(R.string.lj_this_material_is_not_available_yet_alert_hint_text)
            .setNegativeButton(context.string(R.string.common_close_button)) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    fun showTestOnChecking() {
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.common_test_results_under_check_text)
            .setMessage(R.string.common_test_results_under_check_hint_text)
            .setNegativeButton(context.string(R.string.common_close_button)) { dialog, _ ->
                dialog.dismiss()
            }
            .show()

    }

    /**
     * The positive label joins the download text, a comma and the size formatted by FileSizeUtils.
     * Confirming dismisses the dialog and then enters the same `onDownloadClick` path as the
     * download container.
     */
    fun showNeedDownloadMaterialsDialog(size: Long) {
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.lj_download_journey_to_access_scorm_alert_text)
            .setPositiveButton(
                context.string(R.string.common_download_button_text) + ", " +
                        FileSizeUtils.readableFileSize(size)
            ) { dialog, _ ->
                dialog.dismiss()
                presenter.onDownloadClick()
            }
            .setNegativeButton(context.string(R.string.common_close_button)) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }


    /**
     * Shows the same provider dialog as `showOnDownloadingClickDialog`.
     */
    fun showWaitDownloadingDialog(materialTitle: String) {
        materialDownloadDialogProvider.showMaterialInDownloadingDialog(
            root,
            materialTitle,
            presenter as OnComponentClickListener
        )
    }

    /**
     * The callback is handed unchanged to the provider together with reservedSize and the upload
     * flag.
     */
    fun showQualityDialog(
        downloadable: QualityDownloadable,
        reservedSize: Long,
        isContainsUploading: Boolean,
        function: (Int, String) -> Unit
    ) {
        materialDownloadDialogProvider.showQualityDialog(root, downloadable, presenter as OnComponentClickListener, function, reservedSize, isContainsUploading)
    }

    fun showDownloadDialog(
        downloadable: QualityDownloadable,
        reservedSize: Long,
        isContainsUploading: Boolean) {
        materialDownloadDialogProvider.showDownloadDialog(root, downloadable, presenter as OnComponentClickListener, reservedSize, isContainsUploading)
    }

    fun showDeleteDownloadToast() {
        materialDownloadToastProvider.showDownloadDeletedToast(root)
    }

    fun showNeedUpdateDialog() {
        materialDownloadDialogProvider.showMaterialNeedUpdateDialog(
            root,
            presenter as OnComponentClickListener
        )
    }

    fun showAddedToDownloadsToast() {
        materialDownloadToastProvider.showAddedToDownloadsToast(root)
    }

    fun showAddedInDownloadQueueToast() {
        materialDownloadToastProvider.showAddedToDownloadsQueueToast(root)
    }

    /**
     * The body string is rendered as HTML. Because the dialog is not cancelable, only the OK
     * button closes it.
     */
    fun showHasContentDialog() {
        val dialogLayout = View.inflate(context, R.layout.dialog_has_content, null)

        val bodyText = dialogLayout.findViewById<TextView>(R.id.message)
        val body = context.getString(R.string.common_test_images_alert_text)
        bodyText.text = body.toHtml()

        val titleText = dialogLayout.findViewById<TextView>(R.id.title)
        val title = context.getString(R.string.tests_test_imgs_in_test_alert_text)
        titleText.text = title

        val dialogBuilder = MaterialAlertDialogBuilder(context)
        dialogBuilder.setView(dialogLayout)
        dialogBuilder.setPositiveButton(android.R.string.ok) { dialog, _ ->
            dialog.dismiss()
        }
            .setCancelable(false)
            .show()
    }




    /**
     * Replaces the adapter's rows. Positions used by `scrollToMaterial` and the test dialogs refer
     * to this list.
     */
    fun setData(list: List<ComponentData>) {
        adapter.setItems(list)
    }

    /**
     * lastVisibleItem is one less than the last fully visible row. If no row is fully visible, the
     * call returns -1, so the value becomes -2. Example: first 2, last fully visible 8, position
     * 15. Then lastVisibleItem is 7, delta is (7-2)/2 = 2, and the scroll targets row 17.
     */
    fun scrollToMaterial(position: Int, toLastVisible: Boolean) {
        val firstVisibleItem =
            (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        val lastVisibleItem =
            (recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition() - 1

        if (toLastVisible) {
            // Only scrolls when 1 <= lastVisibleItem < position, that is, when the target lies
            // below the visible rows. Otherwise the call does nothing.
            if (lastVisibleItem in 1 until position) {
                val appBarLayout = root.findViewById<AppBarLayout>(R.id.appBar)
                // Collapses the header with animation before scrolling, in both branches.
                appBarLayout?.setExpanded(false, true)
                val delta = (lastVisibleItem - firstVisibleItem) / 2
                recyclerView.smoothScrollToPosition(position + delta)
            }
        } else {
            // This branch scrolls without checking where the target lies, using the same delta
            // offset past position.
            val appBarLayout = root.findViewById<AppBarLayout>(R.id.appBar)
            appBarLayout?.setExpanded(false, true)
            val delta = (lastVisibleItem - firstVisibleItem) / 2
            recyclerView.smoothScrollToPosition(position + delta)
        }
    }

    fun showProgress(currentPercent: Int) {
        programProgressBar.visibility = View.VISIBLE
        // The value is assigned directly, so the ProgressBar's max in the layout defines what 100
        // percent means.
        programProgressBar.progress = currentPercent
    }

    fun hideProgress() {
        programProgressBar.visibility = View.GONE
    }

    fun showPointsText(text: String) {
        pointsLabel.visibility = View.VISIBLE
        pointsLabel.text = text
    }

    fun hidePointsText() {
        pointsLabel.visibility = View.GONE
    }

    fun showPercent(text: String) {
        percentLabel.visibility = View.VISIBLE
        percentLabel.text = text
    }

    fun hidePercent() {
        percentLabel.visibility = View.GONE
    }

    /**
     * Each download method maps to one DownloadProgressView state. Size and progress are passed
     * only where that state displays them.
     */
    fun showNeedDownload(size: Long) {
        downloadProgressView.setState(DownloadProgressView.State.NEED_DOWNLOAD, size = size)
    }


    fun showInQueue() {
        downloadProgressView.setState(DownloadProgressView.State.IN_QUEUE)
    }

    fun showErrorNoSpace() {
        downloadProgressView.setState(DownloadProgressView.State.ERROR_NO_SPACE)
    }

    fun showErrorNoInternet() {
        // Both this and `showDownloadError` set the same ERROR state.
        downloadProgressView.setState(DownloadProgressView.State.ERROR)
    }

    fun showNeedUpdate() {
        downloadProgressView.setState(DownloadProgressView.State.UPDATE)
    }

    fun showDownloading(
        size: Long,
        progress: Int
    ) {
        downloadProgressView.setState(DownloadProgressView.State.DOWNLOADING, progress, size)
    }

    fun showPausedDownloading(
        size: Long,
        progress: Int
    ) {
        downloadProgressView.setState(DownloadProgressView.State.PAUSED, progress, size)
    }

    fun showDownloaded(size: Long) {
        // Progress is fixed at 100 for the downloaded state.
        downloadProgressView.setState(DownloadProgressView.State.DOWNLOADED, 100, size)
    }

    fun showDownloadError() {
        downloadProgressView.setState(DownloadProgressView.State.ERROR)
    }

    fun showSuccessIndicator() {
        successBadge.visibility = View.VISIBLE
        // The badge is made visible first and then switched to the success look.
        // `showFailureIndicator` follows the same order.
        successBadge.setSuccess()
    }

    fun showFailureIndicator() {
        successBadge.visibility = View.VISIBLE
        successBadge.setFailure()
    }

    fun hideIndicator() {
        successBadge.visibility = View.GONE
    }

    fun showDescriptionPercent(description: String) {
        descriptionPercentLabel.visibility = View.VISIBLE
        descriptionPercentLabel.text = description
    }

    fun hideDescriptionPercent() {
        descriptionPercentLabel.visibility = View.GONE
    }

    fun showDownloadButton() {
        downloadContainer.visibility = View.VISIBLE
    }

    fun hideDownloadButton() {
        downloadContainer.visibility = View.GONE
    }


    /**
     * Registers a listener that maps the app bar offset to a collapse fraction. Example: with a
     * scroll range of 400, collapsedHeight 100 and an offset of -150, percent is 150/300 = 0.5, so
     * the toolbar alpha is min(1, 1.0) = 1. The fraction goes above 1 once the offset passes range
     * minus collapsedHeight.
     */
    fun prepareHeader(view: View) {
        collapsedHeight = toolbar.height
        // paddingDp holds the pixel value returned by dpToPx(8f). The three icon containers shift
        // by multiples of it as the fraction grows.
        val paddingDp = dpToPx(8f)
        var lastOffset: Float = -1F
        // Fades in the collapsed toolbar and shifts its icons while the app bar collapses
        appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
            val maxTransition =
                appBarLayout.totalScrollRange
            val percent =
                Math.abs(i).toFloat() / (appBarLayout.totalScrollRange - collapsedHeight)
            // The listener can be called repeatedly with an unchanged offset. Comparing against
            // the last fraction skips the repeated work.
            if (lastOffset == percent) {
                return@OnOffsetChangedListener
            }
            lastOffset = percent
            // When the app bar cannot scroll, the toolbar's alpha and the icon positions are left
            // unchanged.
            if (maxTransition > 0) {
                toolbar.alpha = Math.min(1f, percent * 2)
                toolbarNavigationContainer.translationX = -paddingDp * percent
                toolbarFavoriteContainer.translationX = paddingDp * percent
                toolbarShareContainer.translationX = 2 * paddingDp * percent
            }

            // The toolbar's favorite and share menu items appear and accept taps only once the
            // fraction reaches 1. Below that they are invisible (alpha 0) and disabled, and the
            // separator is hidden.
            if (percent >= 1.0f) {
                separatorCollapsed.visibility = View.VISIBLE
                favoriteItem?.icon?.alpha = 255
                favoriteItem?.isEnabled = true
                shareItem?.icon?.alpha = 255
                shareItem?.isEnabled = true
            } else {
                separatorCollapsed.visibility = View.GONE
                favoriteItem?.icon?.alpha = 0
                favoriteItem?.isEnabled = false
                shareItem?.icon?.alpha = 0
                shareItem?.isEnabled = false
            }
        })
        toolbar.setNavigationOnClickListener { presenter.back() }
        // The header containers call the same presenter methods as the menu items, so favorite and
        // share stay reachable while the menu items are disabled.
        toolbarFavoriteContainer.setOnClickListener { presenter.onFavoriteClick() }
        toolbarShareContainer.setOnClickListener { presenter.onShareClick() }
    }

    /**
     * Writes the title into the header text and, through `setTitle`, into the toolbar.
     */
    fun setTitleHeader(title: String) {
        titleView.setText(title)
        setTitle(title)
    }

    override fun setTitle(title: String?) {
        toolbar.setTitle(title)
    }

    fun showTakeTo(textToDate: CharSequence, status: StatusMaterial) {
        takeToDate.text = textToDate
        takeToDate.setStatus(status)
        takeToDate.visible()
    }

    fun hideTakeTo() {
        takeToDate.gone()
    }

    fun showMoreAbout() {
        moreAbout.visibility = View.VISIBLE
        // The click listener exists only while the link is shown. `hideMoreAbout` clears it along
        // with hiding the view.
        moreAbout.setOnClickListener { presenter.showAllDescription() }
    }

    fun hideMoreAbout() {
        moreAbout.visibility = View.GONE
        moreAbout.setOnClickListener(null)
    }


    fun showNecessarity() {
        isNecessarity.visibility = View.VISIBLE
    }

    fun hideNecessarity() {
        isNecessarity.visibility = View.GONE
    }

    fun showOffline() {
        isOffline.visibility = View.VISIBLE
    }

    fun hideOffline() {
        isOffline.visibility = View.GONE
    }
    fun showFlags() {
        flags.visibility = View.VISIBLE
    }

    fun hideFlags() {
        flags.visibility = View.GONE
    }
    fun setImage(image: Image, error: Int) {
        imageView.setImage(image)
    }

    fun hideContent() {
        // Hides the whole app bar, including the header, progress and download controls inside it.
        appBar.visibility = View.GONE
    }

    fun showContent() {
        appBar.visibility = View.VISIBLE
    }



    fun showNetworkDialog(function: () -> Unit) {
        // The callback's two arguments are ignored, and the given function runs whenever the
        // dialog invokes it.
        networkDialogWrapper.showNetworkDialog(context, R.string.common_3g_video_charge_limit_alert_text) { _, _ ->
            function()
        }
    }

    fun showRatingBar() {
        // Resetting to 0f fires the rating listener, which ignores zero. Removing the pending
        // runnable before reposting means repeated calls produce a single expansion 300 ms after
        // the last call.
        ratingBar.rating = 0f
        ratingBarContainer?.removeCallbacks(showRatingBarRunnable)
        ratingBarContainer?.postDelayed(showRatingBarRunnable, 300L)
    }

    fun hideRatingBar() {
        // Does nothing when the sheet is already hidden.
        if (ratingSheetBehavior?.state != BottomSheetBehavior.STATE_HIDDEN) {
            ratingBarContainer?.removeCallbacks(showRatingBarRunnable)
            ratingSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    fun showLikeUsDialog() {
        // Fills in the texts and listeners before scheduling the expansion, so the sheet opens
        // with this variant's content.
        setDataForLikeUsDialog()
        likeUsContainer?.removeCallbacks(showLikeUsRunnable)
        likeUsContainer?.postDelayed(showLikeUsRunnable, 300L)
    }

    fun showLikeUsNegativeDialog() {
        // Uses the same sheet and delay as `showLikeUsDialog`, with the negative-path texts and
        // actions.
        setDataForLikeUsNegativeDialog()
        likeUsContainer?.removeCallbacks(showLikeUsRunnable)
        likeUsContainer?.postDelayed(showLikeUsRunnable, 300L)
    }

    fun hideLikeUsDialog() {
        // Hides the sheet and also cancels an expansion that is still pending.
        likeUsContainer?.removeCallbacks(showLikeUsRunnable)
        likeUsSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    fun showNoInternetWarning() {
        Notifier.notify(root, R.string.common_review_connect_to_internet_see_reviews_error, Notifier.Length.LONG)
    }

    /**
     * Alias that shows the same message as `showNetworkError`.
     */
    fun showNoNetworkToast() = showNetworkError()

    fun showNetworkError() {
        Notifier.notify(root, R.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    fun showVideoConferenceRunningWarning() {
        Notifier.notify(root, R.string.common_unable_to_open_zoom_meeting_in_progress_toast, Notifier.Length.LONG)
    }

    fun showNetworkStabilityWarning(function: () -> Unit) {
        // The negative button restarts the presenter's download click, and the positive button
        // runs the caller's function. Any other result is ignored.
        ConnectionStabilityWarningDialog(context) { result ->
            when (result) {
                AlertDialog.BUTTON_NEGATIVE -> presenter.onDownloadClick()
                AlertDialog.BUTTON_POSITIVE -> function()
            }
        }
    }

    fun showNetworkStabilityWarning(size: Long, function: () -> Unit) {
        // Same button handling as the overload above, with the size passed to the dialog.
        ConnectionStabilityWarningDialog(context, size) { result ->
            when (result) {
                AlertDialog.BUTTON_NEGATIVE -> presenter.onDownloadClick()
                AlertDialog.BUTTON_POSITIVE -> function()
            }
        }
    }

    fun showFavoriteAddedMessage() {
        // Constructing the snackbar object with root is the whole action. No reference is kept.
        FavoriteAddedSnackBar(root)
    }

    fun showFavoriteRemovedMessage() {
        FavoriteRemovedSnackBar(root)
    }

    fun showErrorProblemsWithDownloadDialog() {
        materialDownloadDialogProvider.showProblemsWithDownloadDialog(
            root,
            presenter as OnComponentClickListener
            )
    }

    fun showErrorNoSpaceDialog() {
        materialDownloadDialogProvider.showNotEnoughSpaceDialog(root, presenter as OnComponentClickListener)
    }



    fun setIsFavoriteActive() {
        // Both the header bookmark and the toolbar menu item get the tinted active icon.
        favoriteLp.setImageDrawable(tint(R.drawable.ic_bookmark_active, R.color.favoriteActive))
        menuFavoriteItem.setIcon(tint(R.drawable.ic_bookmark_active, R.color.favoriteActive))
    }

    fun setIsFavoriteInactive() {
        favoriteLp.setImageDrawable(tint(R.drawable.ic_bookmark, R.color.navBarElement))
        // Unlike the active case, the menu item gets the untinted drawable here, and the options
        // menu is then invalidated through the base class.
        menuFavoriteItem.setIcon(R.drawable.ic_bookmark)
        invalidateOptionsMenu()
    }



    @Override
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Posting defers the rebind until after the current pass, so all rows are redrawn with the
        // new configuration.
        root.post {
            adapter.notifyDataSetChanged()
        }
    }

    private fun setDataForLikeUsDialog() {
        // The rate-app string is formatted with the app name as its argument. "No" and "Yes" then
        // route to the presenter's negative and positive rate-app handlers.
        likeUsTitle?.text =
            String.format(context.string(R.string.common_rate_app_dialogue_text), context.string(R.string.app_name))
        likeUsNegativeBtn?.text = context.string(R.string.common_no_button)
        likeUsNegativeBtn?.setOnClickListener {
            presenter.onNegativeRateAppClick()
        }

        likeUsPositiveBtn?.text = context.string(R.string.common_yes_button)
        likeUsPositiveBtn?.setOnClickListener {
            presenter.onPositiveRateAppClick()
        }

    }

    private fun setDataForLikeUsNegativeDialog() {
        // The negative variant replaces the title and both buttons: "Later" goes to
        // `onNegativeNotLikeAppClick`, and "Tell us" goes to `onPositiveNotLikeAppClick`.
        likeUsTitle?.text =
            context.string(R.string.common_rate_app_dislike_dialogue_text)
        likeUsNegativeBtn?.text = context.string(R.string.common_later_btn_text)
        likeUsNegativeBtn?.setOnClickListener {
            presenter.onNegativeNotLikeAppClick()
        }

        likeUsPositiveBtn?.text = context.string(R.string.common_tell_us_btn_text)
        likeUsPositiveBtn?.setOnClickListener {
            presenter.onPositiveNotLikeAppClick()
        }
    }

    fun showToastThxForReview(isShowWithRateApp: Boolean) {
        // The trailing callback ignores its argument. It asks the presenter for the rate-app
        // dialog only when isShowWithRateApp is true.
        root.snackBar(
            context.getString(R.string.common_review_thank_for_review_text), null,
            -1, 0, 0
        ) { _ ->
            if (isShowWithRateApp) presenter.showRateAppDialog()
        }
    }

    fun showToastChangeAssessments(isShowWithRateApp: Boolean) {
        // Same snackbar flow as `showToastThxForReview`, with the review-changed text.
        root.snackBar(
            context.getString(R.string.common_review_review_changed_toast), null,
            -1, 0, 0
        ) { _ ->
            if (isShowWithRateApp) presenter.showRateAppDialog()
        }
    }

    fun showOnTestWithFilesDialog() {
    }

    fun openFile(file: File) {
        fileOpenProvider.openFile(context, file)
    }

    /**
     * Example: 5 shows "+5" and 120 shows the common_is_new_99 string. The badge takes the NEW
     * status.
     */
    fun setCommentsNewCount(count: Int) {
        commentsBadge.text = when {
            count > 99 -> context.string(R.string.common_is_new_99)
            else -> "+$count"
        }
        commentsBadge.setStatus(StatusMaterial.NEW)
        commentsBadge.visibility = View.VISIBLE
    }

    /**
     * Same cap above 99, but without the plus sign and with the ASSIGNED status. Example: 5 shows
     * "5".
     */
    fun setCommentsCount(count: Int) {
        commentsBadge.text = when {
            count > 99 -> context.string(R.string.common_is_new_99)
            else -> count.toString()
        }
        commentsBadge.setStatus(StatusMaterial.ASSIGNED)
        commentsBadge.visibility = View.VISIBLE
    }

    fun hideCommentsCount() {
        commentsBadge.visibility = View.GONE
    }

    fun showCommentsButton() {
        commentsView.visibility = View.VISIBLE
    }

    fun hideCommentsButton() {
        commentsView.visibility = View.GONE
    }

    fun showTestOnlineRequired() {
        Notifier.notify(root, R.string.tests_online_only_error_text, Notifier.Length.LONG)
    }

    fun showDialog(dialog: com.elberex.common_utils.notification.Dialog) {
        // Any previously tracked dialog is cancelled first, so at most one dialog opened here is
        // on screen. The object that `create(context)` returns must be an android.app.Dialog to
        // fit the stored field.
        this.dialog?.cancel()
        val newDialog = dialog.create(context)
        newDialog.show()
        this.dialog = newDialog
    }

    fun hideNodeCompletedDialog() {
        // Cancels the tracked dialog but keeps the reference. A later `showDialog` or a repeated
        // call will cancel the same instance again.
        this.dialog?.cancel()
    }
}
