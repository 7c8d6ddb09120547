/*
 * Android view for an employee's profile screen, built on BaseProfileMainAndroidView under the
 * my-team module key. Taps on the favorite and filter menu items and on the floating action button
 * go to the presenter. The presenter then calls the public show, hide and set methods to switch
 * the placeholder, empty state, button, last-active hint, favorite icon and filter badge.
 * Menu-based updates need prepareMenu to have stored the menu first: favorite changes made earlier
 * are lost, while the filter flag is kept and reapplied. The group-path dialog is built fresh as a
 * bottom sheet on each call.
 */
package com.elberex.myteam.screens.employee_details

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.elberex.core.app.BaseApp
import com.elberex.core.bind
import com.elberex.core.data.ProfileKeys
import com.elberex.core.data.Reward
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.dialogs.NetworkDialogWrapper
import com.elberex.core.services.Notifier
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.string
import com.elberex.core.tint
import com.elberex.core.utils.DeepLinkHandler
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.R
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainAndroidView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import javax.inject.Inject

class EmployeeDetailsView @Inject constructor(
    networkDialogWrapper: NetworkDialogWrapper,
    deepLinkHandler: DeepLinkHandler,
    timeHandler: ElberexTimeHandler,
    profileKeys: ProfileKeys,
    @IsTablet isTablet: Boolean,
    configurationManager: ConfigurationManager
) : BaseProfileMainAndroidView<MyTeamAndroidRouter, MyTeamMainInteractor, EmployeeDetailsArgument, EmployeeDetailsView, EmployeeDetailsPresenter>(
    "MODULE_KEY_MY_TEAM",
    networkDialogWrapper,
    deepLinkHandler,
    timeHandler,
    profileKeys,
    isTablet,
    configurationManager
) {

    private val actions: FloatingActionButton by bind(R.id.actions)
    private val employeePlaceholder: View by bind(R.id.employee_placeholder)
    private val screenEmployeeDetailsNew: View by bind(R.id.screen_employee_details_new)
    private val containerView: ViewGroup by bind(R.id.container)
    private val emptyEmployee: View by bind(R.id.empty_employee)
    /**
     * Looked up from the application assembly when the view is constructed, not passed in through
     * the injected constructor.
     */
    private val hapticsService: HapticsService =
        BaseApp.getApplication().assembly.getInstance(HapticsService::class.java)
    /**
     * Assigned only in bindView, so setLastActive or hideLastActive before binding throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var hint: TextView

    /**
     * Kept apart from the menu so the badge can be reapplied whenever prepareMenu receives a new
     * menu.
     */
    private var isFilterActive: Boolean = false
    /**
     * Both stay null until prepareMenu runs, so favorite and filter updates before then reach no
     * menu item.
     */
    private var favoriteMenuItem: MenuItem? = null
    private var menu: Menu? = null

    override fun getMenuResourceId(): Int = R.menu.menu_employee_details

    override fun prepareMenu(menu: Menu) {
        // Reads the old item's visibility before replacing it, so a re-prepared menu keeps the
        // favorite item shown; on the first call it is false, so the item stays hidden until
        // showFavoriteBar.
        val isFavoriteVisible = favoriteMenuItem?.isVisible ?: false
        favoriteMenuItem = menu.findItem(R.id.myteam_favorite)
        favoriteMenuItem?.isVisible = isFavoriteVisible
        this.menu = menu

        // A custom action view does not report clicks as menu selections, so its click is sent to
        // onMenuItemSelected with the filter item itself.
        menu.findItem(R.id.filter)?.apply {
            actionView?.setOnClickListener {
                onMenuItemSelected(this)
            }
        }

        invalidateFilterState()
    }

    override fun getLayoutId(): Int = R.layout.screen_employee_user_profile

    /**
     * Both handled items still return super's result; the favorite branch also plays a haptic on
     * the root view after telling the presenter.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.myteam_favorite -> {
                presenter.onFavoriteClick()

                hapticsService.trigger(root)

                super.onMenuItemSelected(menuItem)
            }
            R.id.filter -> {
                presenter.onFilterClick()
                super.onMenuItemSelected(menuItem)
            }
            else -> super.onMenuItemSelected(menuItem)
        }
    }

    override fun bindView(view: View) {
        super.bindView(view)
        hint = view.findViewById(R.id.hint)

        actions.setOnClickListener {
            presenter.onFabClick()
        }
    }

    /**
     * Swaps between the placeholder and the profile content; the loading states below reuse these
     * two methods.
     */
    override fun showPlaceholder() {
        employeePlaceholder.visibility = View.VISIBLE
        screenEmployeeDetailsNew.visibility = View.GONE
    }

    override fun hidePlaceholder() {
        employeePlaceholder.visibility = View.GONE
        screenEmployeeDetailsNew.visibility = View.VISIBLE
    }

    override fun showRewardDetails(reward: Reward) {
        presenter.showRewardDetails(reward)
    }

    fun showConnectionError() {
        Notifier.notify(
            root,
            R.string.common_internet_connect_error_alert_text,
            Notifier.Length.LONG
        )
    }

    override fun getTitle(): String =
        context.getString(R.string.myteam_user_trainings_title)

    /**
     * Hiding the placeholder here also makes the profile content visible again, while the
     * container stays gone and the empty view shows.
     */
    fun showEmptyView() {
        containerView.visibility = View.GONE
        emptyEmployee.visibility = View.VISIBLE
        hidePlaceholder()
    }

    fun hideEmptyView() {
        containerView.visibility = View.VISIBLE
        emptyEmployee.visibility = View.GONE
    }

    fun hideFab() {
        actions.hide()
    }

    /**
     * While the empty view is visible the button stays hidden, so after showEmptyView a call to
     * showFab has no effect until hideEmptyView.
     */
    fun showFab() {
        if (emptyEmployee.visibility != View.VISIBLE) {
            actions.show()
        }
    }

    override fun fadeInProgress() {
        showPlaceholder()
    }

    override fun fadeOutProgress() {
        hidePlaceholder()
    }

    fun setLastActive(timestamp: Long) {
        hint.visibility = View.VISIBLE
        // The format string gets the date first and the time second, both taken from the same
        // timestamp by timeHandler.
        val lastActiveText = String.format(
            context.string(R.string.common_last_active_s_at_s_text),
            timeHandler.getFormattedDate(timestamp),
            timeHandler.getFormattedTime(timestamp)
        )
        hint.text = lastActiveText
        hint.isVisible = true
    }

    fun hideLastActive() {
        hint.isVisible = false
    }

    fun showFavoriteAddedMessage() {
        FavoriteAddedSnackBar(root)
    }

    fun showFavoriteRemovedMessage() {
        FavoriteRemovedSnackBar(root)
    }

    /**
     * Like the other favorite methods, this does nothing while favoriteMenuItem is null, that is
     * before prepareMenu.
     */
    fun setIsFavoriteActive() {
        favoriteMenuItem?.setIcon(tint(R.drawable.ic_bookmark_active, R.color.favoriteActive))
    }

    fun setIsFavoriteInactive() {
        favoriteMenuItem?.setIcon(R.drawable.ic_bookmark)
        invalidateOptionsMenu()
    }

    fun hideFavoriteBar() {
        favoriteMenuItem?.isVisible = false
    }

    fun showFavoriteBar() {
        favoriteMenuItem?.isVisible = true
    }

    /**
     * An empty second part means a single path, and the whole first part is coloured secondary.
     * Otherwise each '/' in the first part is dimmed and the whole second part is coloured
     * secondary after it. For example, ("A/B/", "C") dims indices 1 and 3 and shows "A/B/C".
     */
    fun showOnGroupClickDialog(path: Pair<String, String>) {
        val dialog = BottomSheetDialog(context, R.style.BottomSheetDialogRound)

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_group_path, root as ViewGroup, false)
        val closeBtn = view.findViewById<View>(R.id.close_btn)
        val isSingle = path.second.isEmpty()
        val pathTextView = view.findViewById<TextView>(R.id.path)
        val firstSpan = SpannableString(path.first)
        val secondSpan = SpannableString(path.second)

        if (isSingle) {
            firstSpan.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, com.elberex.learning_programs.R.color.secondary)),
                0,
                path.first.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            pathTextView.append(firstSpan)
        } else {
            path.first.forEachIndexed { index, c ->
                if (c == '/') {
                    // The span covers exactly one character, [index, index + 1), so only the slash
                    // is dimmed.
                    firstSpan.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, com.elberex.learning_programs.R.color.blackTransparent50)),
                        index,
                        index + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }

            secondSpan.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, com.elberex.learning_programs.R.color.secondary)),
                0,
                path.second.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            pathTextView.append(firstSpan)
            pathTextView.append(secondSpan)
        }

        dialog.setContentView(view)

        // Устанавливаем текущий размер старничек как есть, для того, чтобы переопределить поведение
        // высоты BottomSheetDialog
        val parent = view.parent as View
        // The sheet's container is the content view's parent only after setContentView, so this
        // lookup must follow it.
        val bottomSheetBehavior = BottomSheetBehavior.from(parent)
        // The content's height is known only once it is laid out, so the peek height is set when
        // the dialog shows.
        dialog.setOnShowListener { bottomSheetBehavior.peekHeight = view.height }

        closeBtn?.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()

        // On tablets the window is narrowed to the small-dialog width after show, with the height
        // still matching the parent.
        if(isTablet){
            dialog.window?.setLayout(
                dialog.context.resources.getDimension(com.elberex.core.R.dimen.tablet_small_dialog_width).toInt(),
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }
    }

    fun setFilterActive() {
        isFilterActive = true
        invalidateFilterState()
    }

    fun setFilterNormal() {
        isFilterActive = false
        invalidateFilterState()
    }

    /**
     * Shows the is_new dot inside the filter action view when the filter is active. This does
     * nothing if the menu or the view is missing; prepareMenu calls it again for each new menu.
     */
    private fun invalidateFilterState() {
        val filterView = menu?.findItem(R.id.filter)?.actionView
        val isNewView = filterView?.findViewById<View>(R.id.is_new)

        if (isFilterActive) {
            isNewView?.isVisible = true
        } else {
            isNewView?.isVisible = false
        }
    }
}
