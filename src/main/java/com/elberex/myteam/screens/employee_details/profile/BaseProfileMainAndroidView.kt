/*
 * Builds an employee profile screen with a header and a two-page pager. The header shows an
 * avatar, a name and a two-cell rating or materials summary. The pager's first page lists progress
 * widgets, and its second lists profile data widgets. bindView inflates both pages, links the
 * pager to the tab strip and the pull-to-refresh layout, and caches the header views; after that
 * the presenter pushes content through the show and set methods. The moduleKey string picks the
 * layout and adapter behind the second page. The pager scroll callbacks and the app bar offset
 * listener share the refresh gate, so pull-to-refresh works only when the pager is idle, the
 * subclass allows it and the app bar is fully expanded.
 */
package com.elberex.myteam.screens.employee_details.profile

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.data.rewards.screens.RewardDetailsAlert
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.core.R_2
import com.elberex.core.bind
import com.elberex.core.modeCenter
import com.elberex.core.quantityString
import com.elberex.core.string
import com.elberex.core.data.ProfileKeys
import com.elberex.core.data.Reward
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.dialogs.NetworkDialogWrapper
import com.elberex.core.services.Notifier
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.utils.DeepLinkHandler
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.image.ElberexImageView
import com.elberex.core.view.image.ErrorDesc
import com.elberex.core.view.results_widget.Widget
import com.elberex.myteam.screens.employee_details.ProfileProgressAdapter
import com.elberex.myteam.screens.employee_details.dataMain.ProfileMainDataAdapter
import com.elberex.myteam.screens.employee_details.dataMyTeam.ProfileMyTeamDataAdapter
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.screens.routing.RouterWrapper
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout

/**
 * Generic base view bound to its presenter type; subclasses can override isSwipeEnabled, the
 * placeholder methods and showRewardDetails.
 */
abstract class BaseProfileMainAndroidView<ROUTER : RouterWrapper, INTERACTOR : BaseProfileMainInteractor, ARGUMENTS : ProfileMainArguments, VIEW : BaseProfileMainAndroidView<ROUTER, INTERACTOR, ARGUMENTS, VIEW, PRESENTER>, PRESENTER : BaseProfileMainPresenter<ROUTER, INTERACTOR, ARGUMENTS, PRESENTER, VIEW>>
constructor(
    private val moduleKey: String,
    private val networkDialogWrapper: NetworkDialogWrapper,
    protected val deepLinkHandler: DeepLinkHandler,
    protected val timeHandler: ElberexTimeHandler,
    private val profileKeys: ProfileKeys,
    @param:IsTablet protected val isTablet: Boolean,
    private val configurationManager: ConfigurationManager
) : AndroidView<PRESENTER>(), HorizontalScrollListener.ScrollEventListener {
    /**
     * Bottom-swipe refresh container; its enabled flag is rewritten by the app bar listener,
     * onStartScrolling and onFinishScroll, and a pull calls presenter.refresh().
     */
    protected val refreshLayout: SwipyRefreshLayout by bind(R_2.id.swipe_layout)
    private val progressLayoutManager: LinearLayoutManager by lazy { LinearLayoutManager(activity) }

    protected var menuMessagesDrawable: Drawable? = null
    /**
     * Lazily created so presenter is ready when first touched; bindView attaches it to the
     * progress list and showProgress replaces its items.
     */
    protected val profileProgressAdapter: ProfileProgressAdapter by lazy {
        ProfileProgressAdapter(presenter, this, isTablet)
    }
    private val profileMainDataAdapter: ProfileMainDataAdapter by lazy {
        ProfileMainDataAdapter(presenter)
    }
    /**
     * Used only when moduleKey is "MODULE_KEY_MY_TEAM"; it gets the configured minimum section
     * count, read at first access.
     */
    private val profileMyTeamDataAdapter: ProfileMyTeamDataAdapter by lazy {
        ProfileMyTeamDataAdapter(
            presenter,
            profileKeys,
            configurationManager.configuration.minSectionCount
        )
    }
    /**
     * Custom tab views indexed by tab position: bindView adds the progress tab at 0 and the data
     * tab at 1, and changeIsNew looks them up by that index.
     */
    private val tabs: ArrayList<View> = ArrayList<View>()
    private val tabsView: TabLayout by bind(R_2.id.tabs)

    private val profileTabs: TabLayout by bind(R_2.id.profile_tabs)
    private val profilePagerView: ViewPager by bind(R_2.id.profile_pager)
    private val profileRoot: CoordinatorLayout by bind(R_2.id.profile_root)
    /**
     * Second pager page, chosen by moduleKey in bindView before the pager adapter is built.
     */
    private lateinit var profileData: View

    private lateinit var userPlace: TextView
    private lateinit var userPlaceText: TextView
    private lateinit var userPoints: TextView
    private lateinit var userPointsText: TextView
    private lateinit var inRaiting: View
    private lateinit var ratingPoints: View
    private lateinit var progressPlaceHolder: View
    private lateinit var dataPlaceHolder: View
    private var qualityChooseDialog: Dialog? = null
    private var alertDialog: AlertDialog? = null
    private var profilePager: ProfilePager? = null
    /**
     * Page currently shown, updated by the second page-change listener so showPlaceholder knows
     * which placeholder to reveal.
     */
    private var selectedPosition: Int = profileProgressTabPosition
    /**
     * True while horizontal pager movement blocks refresh; bindView and onFinishScroll set it to
     * the negation of isSwipeEnabled, and onStartScrolling forces it true.
     */
    private var isHorizontalSwipeEnabled: Boolean = false
    /**
     * True only while the app bar offset is 0, meaning fully expanded.
     */
    private var isAppBarExpanded: Boolean = true

    /**
     * With this default, isHorizontalSwipeEnabled stays true and refresh stays disabled; a
     * subclass returning true allows pull-to-refresh whenever the pager is idle and the app bar is
     * expanded.
     */
    open fun isSwipeEnabled(): Boolean = false

    override fun getLayoutId(): Int {
        return R_2.layout.screen_profile_main
    }

    override fun bindView(view: View) {

        val inflater = LayoutInflater.from(container.context)
        val progressView = inflater.inflate(R_2.layout.profile_progress, container, false)
        // Sets the initial refresh gate before any listener fires.
        isHorizontalSwipeEnabled = !isSwipeEnabled()
        // For "MODULE_KEY_MY_TEAM" the second page reuses the progress layout, so its list is
        // found by the profile_progress_list id further down.
        if (moduleKey == "MODULE_KEY_MY_TEAM") {
            profileData = inflater.inflate(R_2.layout.profile_progress, container, false)
        }
        if (moduleKey == "MODULE_KEY_PROFILE") {
            profileData = inflater.inflate(R_2.layout.profile_data, container, false)
        }
        // Page 0 is progress and page 1 is profileData, matching profileProgressTabPosition and
        // profileDataTabPosition.
        profilePager = ProfilePager(arrayOf(progressView, profileData))
        profilePagerView.adapter = profilePager
        profilePagerView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
            }

            // Any non-idle state, dragging or settling, blocks refresh; returning to idle
            // recomputes the gate.
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    onFinishScroll()
                } else {
                    onStartScrolling()
                }
            }

        })
        // The tabs are created from the pager adapter here, so the getTabAt calls below find tabs
        // at positions 0 and 1 only after this call.
        profileTabs.setupWithViewPager(profilePagerView)
        // Offset 0 means fully expanded; any collapse, for example an offset of -40, makes
        // isAppBarExpanded false and disables refresh until the bar is fully expanded again.
        view.findViewById<AppBarLayout>(R_2.id.user_app_bar).addOnOffsetChangedListener { _, i ->
            isAppBarExpanded = i == 0
            refreshLayout.isEnabled = !isHorizontalSwipeEnabled && isAppBarExpanded
        }
        refreshLayout.setColorSchemeResources(R_2.color.refresh_color)
        refreshLayout.setOnRefreshListener {
            presenter.refresh()
        }
        modeCenter(profileTabs)
        val progressTab = LayoutInflater.from(root.context)
            .inflate(R_2.layout.tab_custom_view_main_screen, profileTabs, false)
        val tabTitle = progressTab.findViewById<AppCompatTextView>(R_2.id.tab_title)
        tabTitle.text = context.getResources().getText(R_2.string.profile_progress_text)
        // Insertion order matters: the progress tab must go in at index 0 before the data tab is
        // added at index 1.
        tabs.add(profileProgressTabPosition, progressTab)
        profileTabs.getTabAt(profileProgressTabPosition)?.customView =
            tabs.get(profileProgressTabPosition)

        val dataTab = LayoutInflater.from(root.context)
            .inflate(R_2.layout.tab_custom_view_main_screen, profileTabs, false)
        val tabTitleData = dataTab.findViewById<AppCompatTextView>(R_2.id.tab_title)
        tabTitleData.text = context.getResources().getText(R_2.string.profile_data_tab)
        tabs.add(profileDataTabPosition, dataTab)
        profileTabs.getTabAt(profileDataTabPosition)?.customView =
            tabs.get(profileDataTabPosition)
        // Unlike the scroll-state listener above, this one tracks the selected page; while content
        // is hidden it swaps the placeholder to match the new page.
        profilePagerView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                selectedPosition = position
                if (profileRoot.visibility == View.GONE) {
                    showPlaceholder()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        val progressList = progressView.findViewById<RecyclerView>(R_2.id.profile_progress_list)
        // No item animator, so the full redraw in showProgress happens without change animations.
        progressList.itemAnimator = null
        progressList.layoutManager = progressLayoutManager
        progressList.adapter = profileProgressAdapter
        if (moduleKey == "MODULE_KEY_MY_TEAM") {
            val profileDataList = profileData.findViewById<RecyclerView>(R_2.id.profile_progress_list)
            profileDataList.layoutManager =
                LinearLayoutManager(getActivity())
            profileDataList.adapter = profileMyTeamDataAdapter
        }
        if (moduleKey == "MODULE_KEY_PROFILE") {
            val profileDataList = profileData.findViewById<RecyclerView>(R_2.id.profile_data_list)
            profileDataList.layoutManager =
                LinearLayoutManager(getActivity())
            profileDataList.adapter = profileMainDataAdapter
        }
        // The avatar falls back to ic_avatar when its image cannot be shown.
        root.findViewById<ElberexImageView>(R_2.id.user_avatar)
            .errorDesc = ErrorDesc(R_2.drawable.ic_avatar)
        // Header views are cached only here; the rating, materials and placeholder methods below
        // read these fields, so they must not run before bindView.
        userPlace = root.findViewById(R_2.id.user_place)
        userPlaceText = root.findViewById(R_2.id.user_place_text)
        userPoints = root.findViewById(R_2.id.user_points)
        userPointsText = root.findViewById(R_2.id.user_points_text)
        inRaiting = root.findViewById(R_2.id.in_rating)
        ratingPoints = root.findViewById(R_2.id.rating_points)
        progressPlaceHolder = root.findViewById(R_2.id.progress_placeholder)
        dataPlaceHolder = root.findViewById(R_2.id.data_placeholder)
    }

    /**
     * Hides all content and shows exactly one placeholder: the progress one when page 0 is
     * selected, otherwise the data one.
     */
    open fun showPlaceholder() {
        profileRoot.visibility = View.GONE
        if (selectedPosition == profileProgressTabPosition) {
            progressPlaceHolder.visibility = View.VISIBLE
            dataPlaceHolder.visibility = View.GONE
        } else {
            progressPlaceHolder.visibility = View.GONE
            dataPlaceHolder.visibility = View.VISIBLE
        }
    }

    /**
     * Reverses showPlaceholder: both placeholders are hidden whichever page is selected.
     */
    open fun hidePlaceholder() {
        if (profileRoot.visibility == View.GONE) {
            fadeIn(profileRoot) // показываем анимировано только один раз
        }
        progressPlaceHolder.visibility = View.GONE
        dataPlaceHolder.visibility = View.GONE
    }

    /**
     * tabId is a page index, 0 for progress and 1 for data.
     */
    fun showCurrentPage(tabId: Int) = profilePagerView.setCurrentItem(tabId)


    /**
     * Fills the header cells as a rating: place goes into a formatted string and points into a
     * plural phrase. Both click targets report "rating" to the presenter, which is cast to
     * WidgetClick; the place cell passes null, and the points cell passes index.
     */
    fun showRating(index: Int, place: Int, points: Int) {
        userPlace.text = activity.string(R_2.string.common_rating_place_text, place)
        userPlaceText.text = context.string(R_2.string.common_rating_in_rating_text)
        userPoints.text = points.toString()
        // points is both the plural selector and the format argument, so for example 1 and 5 may
        // pick different word forms.
        userPointsText.text = context.quantityString(R_2.plurals.common_point_without_number_text, points,points)
        inRaiting.setOnClickListener {
            (presenter as WidgetClick).onWidgetClick("rating", null, null)
        }
        ratingPoints.setOnClickListener {
            (presenter as WidgetClick).onWidgetClick("rating", index, null)
        }
        inRaiting.visibility = View.VISIBLE
        ratingPoints.visibility = View.VISIBLE
    }

    /**
     * Reuses the rating header cells for learning materials, with the completion percent in the
     * first cell and the material count in the second.
     */
    fun showMaterials(
        percent: Int,
        countMaterials: Int,
        isOwnerProfile: Boolean = false
    ) {
        // Example: percent 75 gives "75%", because the doubled percent sign prints a literal
        // percent.
        val percentText = "%d%%".format(percent)
        userPlace.text = percentText
        userPlaceText.text = context.string(R_2.string.dashboard_completed_text)
        userPoints.text = countMaterials.toString()

        userPointsText.text = context.quantityString(
            R_2.plurals.common_materials_plural_text,
            countMaterials,
            countMaterials
        )

        // Click handlers that report "results" are attached only for the owner's profile.
        if (isOwnerProfile) {
            inRaiting.setOnClickListener {
                (presenter as WidgetClick).onWidgetClick(
                    "results",
                    null,
                    null
                )
            }
            ratingPoints.setOnClickListener {
                (presenter as WidgetClick).onWidgetClick(
                    "results",
                    null,
                    null
                )
            }
        }

        inRaiting.visibility = View.VISIBLE
        ratingPoints.visibility = View.VISIBLE
    }

    /**
     * Shows dashes with empty captions and removes both click handlers, so the cells stay visible
     * but do nothing when tapped.
     */
    fun showEmptyRating() {
        userPlace.text = "-"
        userPlaceText.text = ""
        userPoints.text = "-"
        userPointsText.text = ""
        inRaiting.setOnClickListener(null)
        ratingPoints.setOnClickListener(null)
        inRaiting.visibility = View.VISIBLE
        ratingPoints.visibility = View.VISIBLE
    }

    fun hideRating() {
        inRaiting.visibility = View.GONE
        ratingPoints.visibility = View.GONE
    }



    /**
     * Routes widgets to the second page's adapter chosen by moduleKey; any other key leaves both
     * adapters untouched.
     */
    fun showProfileData(data: List<Widget>) {
        if (moduleKey == "MODULE_KEY_MY_TEAM") {
            profileMyTeamDataAdapter.items = data
        }
        if (moduleKey == "MODULE_KEY_PROFILE") {
            profileMainDataAdapter.items = data
        }
    }

    /**
     * The dialog callback ignores its dialog and which arguments and just runs listener.
     */
    fun downloadDialog(listener: () -> (Unit)) {
        networkDialogWrapper.showNetworkDialog(
            context,
            R_2.string.profile_dialog_network_limited_message
        ) { dialog, which -> listener() }
    }

    fun showToastErrorOffline() {
        Notifier.notify(
            root,
            R_2.string.common_internet_connect_error_alert_text,
            Notifier.Length.LONG
        )
    }

    /**
     * False when no validation dialog has been created yet.
     */
    private fun isDialogShowing(): Boolean {
        return alertDialog?.isShowing ?: false
    }

    /**
     * The three validation dialogs share alertDialog and this guard, so while one is visible
     * further requests are dropped rather than stacked.
     */
    fun showEmptyEmailDialog() {
        if (!isDialogShowing()) {
            val template = MaterialAlertDialogBuilder(context)
            template.setTitle(R_2.string.profile_dialog_validate_title)
            template.setMessage(R_2.string.profile_dialog_change_email_body)
            template.setPositiveButton(android.R.string.ok, null)
            alertDialog = template.show()
        }
    }

    fun showEmptyPhoneDialog() {
        if (!isDialogShowing()) {
            val template = MaterialAlertDialogBuilder(context)
            template.setTitle(R_2.string.profile_dialog_validate_title)
            template.setMessage(R_2.string.profile_dialog_change_phone_body)
            template.setPositiveButton(android.R.string.ok, null)
            alertDialog = template.show()
        }
    }

    fun showDialogChangeInfo() {
        if (!isDialogShowing()) {
            val template = MaterialAlertDialogBuilder(context)
            template.setTitle(R_2.string.profile_dialog_validate_title)
            template.setMessage(R_2.string.profile_dialog_change_info_body)
            template.setPositiveButton(android.R.string.ok, null)
            alertDialog = template.show()
        }
    }

    /**
     * Shows the same offline message whatever error is passed.
     */
    fun showError(error: Throwable) {
        Notifier.notify(root, R_2.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    /**
     * Widgets are shown in ascending order value; the adapter's own list is cleared and refilled,
     * then fully redrawn.
     */
    fun showProgress(list: List<Widget>) {
        profileProgressAdapter.items.apply {
            clear()
            addAll(list.sortedBy { x -> x.order }.toTypedArray())
        }
        profileProgressAdapter.notifyDataSetChanged()
    }

    fun notifyDataSetChanged() {
        profileProgressAdapter.notifyDataSetChanged()
    }


    fun setUserName(firstName: String, lastName: String) {
        // Last name comes first: firstName "A" and lastName "B" give "B A".
        root.findViewById<TextView>(R_2.id.user_name).text = "%s %s".format(lastName, firstName)
    }

    fun setUserAvatar(avatar: ApiFile?) {
        // A null avatar is still wrapped in Image; what appears then is left to the image view and
        // the errorDesc set in bindView.
        root.findViewById<ElberexImageView>(R_2.id.user_avatar).setImage(Image(avatar))
    }

    open fun showRewardDetails(reward: Reward) {
        RewardDetailsAlert(
            context,
            timeHandler,
            deepLinkHandler
        ).show(reward)
    }

    /**
     * Not stored in alertDialog, so the validation-dialog guard does not limit it; the call button
     * hides the keyboard before the presenter handles the number.
     */
    fun showPhoneDialog(phone: String) {
        MaterialAlertDialogBuilder(context)
            .setMessage(phone)
            .setPositiveButton(R_2.string.common_call_button) { dialog, which ->
                hideKeyboard()
                presenter.onPhoneDialogClick(phone)
            }
            .setNegativeButton(R_2.string.common_cancel_btn, null)
            .show()
    }

    fun showTab(value: Int) {
        profilePagerView.setCurrentItem(value)
    }

    /**
     * Toggles the new-item badge on a custom tab; positions past the stored tabs are ignored, and
     * INVISIBLE keeps the badge's layout space.
     */
    fun changeIsNew(position: Int, isNewCount: Int) {
        if (position < tabs.size) {
            tabs.get(position).findViewById<AppCompatImageView>(R_2.id.tab_is_new).visibility =
                if (isNewCount > 0) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Stops the spinner that a pull started.
     */
    fun hideRefreshing() {
        refreshLayout.isRefreshing = false
    }

    /**
     * Runs when the pager leaves its idle state, blocking refresh for the whole horizontal
     * gesture.
     */
    override fun onStartScrolling() {
        refreshLayout.isEnabled = false
        isHorizontalSwipeEnabled = true
    }

    /**
     * After the pager settles, refresh is enabled only if it is not blocked and the app bar is
     * fully expanded.
     */
    override fun onFinishScroll() {
        isHorizontalSwipeEnabled = !isSwipeEnabled()
        refreshLayout.isEnabled = !isHorizontalSwipeEnabled && isAppBarExpanded
    }

    companion object {
        /**
         * Page and tab indices shared by the pager, the tab list and the placeholder choice.
         */
        const val profileProgressTabPosition: Int = 0
        const val profileDataTabPosition: Int = 1
    }
}
