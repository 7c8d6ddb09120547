/*
 * Renders the result screen of a competency test: score as percent or points, attempts left, three
 * competency lists (best, worst, all), action buttons and a favorite toggle in the toolbar menu.
 * The presenter drives everything through the public setters, and every click is forwarded
 * straight back to presenter callbacks, so the view keeps no result state of its own beyond the
 * cached title and the favorite menu item. bindView must run first because it creates the adapters
 * and hides the root, and the root stays invisible until the presenter calls showContent.
 */
package com.elberex.attestation.screens.competencies.competencies_result

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.recyclerview.widget.RecyclerView

import com.elberex.attestation.R_2
import com.elberex.attestation.screens.common.competency.CompetencyDetailsAdapter
import com.elberex.attestation.screens.common.competency.CompetencyResultItem
import com.elberex.attestation.views.HideOnEmptyDataObserver
import com.elberex.core.quantityString
import com.elberex.core.string
import com.elberex.core.toMarkDown
import com.elberex.core.tint
import com.elberex.core.app.BaseApp
import com.elberex.core.services.Notifier
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.view.ElberexButton
import com.elberex.core.view.decorators.StubLineDecorator
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.screens.android.view.ToolbarController

/**
 * Layout is screen_competency_result and the toolbar menu is menu_favorite.
 */
internal class CompetenciesResultView : AndroidView<CompetenciesResultPresenter>() {
    /**
     * Both services are looked up from the application assembly when the view is constructed, not
     * when it is bound.
     */
    private val toolbarController: ToolbarController =
        BaseApp.getApplication().assembly.getInstance(ToolbarController::class.java)
    private val hapticsService: HapticsService =
        BaseApp.getApplication().assembly.getInstance(HapticsService::class.java)

    /**
     * The three adapters are assigned only in bindView, so calling setBestCompetencies,
     * setWorstCompetencies or setAllCompetencies before binding throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bestAdapter: CompetencyDetailsAdapter
    private lateinit var worstAdapter: CompetencyDetailsAdapter
    private lateinit var allCompetenciesAdapter: CompetencyDetailsAdapter

    /**
     * Stays null until prepareMenu finds the item, and setIsFavoriteActive and
     * setIsFavoriteInactive do nothing while it is null.
     */
    private var favoriteMenuItem: MenuItem? = null

    /**
     * Each view is looked up through root on first access and reused after that, so the first
     * access must come after the layout is inflated.
     */
    private val bestTitle: TextView by lazy { root.findViewById(R_2.id.best_title) }
    private val bestList: RecyclerView by lazy { root.findViewById(R_2.id.best_list) }
    private val bestLayout: View by lazy { root.findViewById(R_2.id.best_layout) }

    private val worstTitle: TextView by lazy { root.findViewById(R_2.id.worst_title) }
    private val worstList: RecyclerView by lazy { root.findViewById(R_2.id.worst_list) }
    private val worstLayout: View by lazy { root.findViewById(R_2.id.worst_layout) }

    private val allCompetenciesTitle: TextView by lazy { root.findViewById(R_2.id.all_competencies_title) }
    private val allCompetenciesList: RecyclerView by lazy { root.findViewById(R_2.id.all_competencies_list) }
    private val allCompetenciesLayout: View by lazy { root.findViewById(R_2.id.all_competencies_layout) }

    private val buttonAgain: ElberexButton by lazy { root.findViewById(R_2.id.button_again) }
    private val buttonDetails: ElberexButton by lazy { root.findViewById(R_2.id.button_details) }
    private val buttonRefresh: ImageView by lazy { root.findViewById(R_2.id.refresh) }
    private val description: TextView by lazy { root.findViewById(R_2.id.description) }
    private val result: TextView by lazy { root.findViewById(R_2.id.result) }
    private val competencyList: View by lazy { root.findViewById(R_2.id.competency_list) }
    private val attempts: TextView by lazy { root.findViewById(R_2.id.attempts) }
    private val refreshLayout: View by lazy { root.findViewById(R_2.id.refresh_layout) }
    private val userInfo: TextView by lazy { root.findViewById(R_2.id.user_info) }
    private val buttonSeeAll: TextView by lazy { root.findViewById(R_2.id.button_see_all) }
    /**
     * Kept here because getTitle returns this copy rather than asking the base class.
     */
    private var titleString: String? = null

    override fun getLayoutId(): Int = R_2.layout.screen_competency_result

    override fun bindView(view: View) {
        bestList.addItemDecoration(StubLineDecorator(bestList.context))
        // The adapter's callback opens the same list as a click on bestTitle, so both paths reach
        // onSeeBestCompetenciesClick.
        bestAdapter = CompetencyDetailsAdapter(presenter) { presenter.onSeeBestCompetenciesClick() }
        bestList.isNestedScrollingEnabled = false
        bestList.adapter = bestAdapter
        // The observer receives both the adapter and its enclosing layout, so the whole best
        // section, title included, is tied to this adapter's data.
        bestList.adapter?.registerAdapterDataObserver(HideOnEmptyDataObserver(bestAdapter, bestLayout))
        worstList.addItemDecoration(StubLineDecorator(worstList.context))
        worstAdapter = CompetencyDetailsAdapter(presenter) { presenter.onSeeWorstCompetenciesClick() }
        worstList.isNestedScrollingEnabled = false
        worstList.adapter = worstAdapter
        worstList.adapter?.registerAdapterDataObserver(HideOnEmptyDataObserver(worstAdapter, worstLayout))
        allCompetenciesList.addItemDecoration(StubLineDecorator(allCompetenciesList.context))
        // A click on allCompetenciesTitle, on buttonSeeAll or through this adapter's callback all
        // lead to onSeeAllCompetenciesClick.
        allCompetenciesAdapter = CompetencyDetailsAdapter(presenter) { presenter.onSeeAllCompetenciesClick() }
        allCompetenciesList.isNestedScrollingEnabled = false
        allCompetenciesList.adapter = allCompetenciesAdapter
        allCompetenciesList.adapter?.registerAdapterDataObserver(
            HideOnEmptyDataObserver(
                allCompetenciesAdapter, allCompetenciesLayout
            )
        )
        buttonAgain.setOnClickListener { presenter.onAgainClick() }
        buttonDetails.setOnClickListener { presenter.onDetailAnswersClick() }
        buttonRefresh.setOnClickListener { presenter.onRefreshStatisticClick() }
        bestTitle.setOnClickListener { presenter.onSeeBestCompetenciesClick() }
        worstTitle.setOnClickListener { presenter.onSeeWorstCompetenciesClick() }
        allCompetenciesTitle.setOnClickListener { presenter.onSeeAllCompetenciesClick() }
        buttonSeeAll.setOnClickListener { presenter.onSeeAllCompetenciesClick() }
        // Hiding the root keeps partly filled content off screen, and it stays hidden until
        // showContent sets it visible again.
        view.visibility = View.INVISIBLE
    }

    override fun showed() {
        super.showed()
        // Runs after super.showed, so this icon replaces whatever back icon the base class set
        // while showing.
        toolbarController.setBackIconToClose()
    }

    override fun setActionBar(actionBar: ActionBar?) {
        super.setActionBar(actionBar)
        toolbarController.setActionBar(actionBar)
    }

    override fun setTitle(title: String?) {
        // Cached before calling super so getTitle already returns the new value during the base
        // class update.
        this.titleString = title
        super.setTitle(title)
    }

    override fun getTitle(): String? {
        return titleString
    }

    fun setAttempts(attempts: Int) {
        // The count is passed twice: once to pick the plural form and once as the format argument,
        // so 1 and 3 can get different wording around the number.
        this.attempts.text = context.quantityString(R_2.plurals.common_d_attempts_left_text,attempts, attempts)
    }

    fun setBestCompetencies(best: List<CompetencyResultItem>) {
        bestAdapter.setItems(best)
    }

    fun setWorstCompetencies(worst: List<CompetencyResultItem>) {
        worstAdapter.setItems(worst)
    }

    fun setAllCompetencies(all: List<CompetencyResultItem>) {
        allCompetenciesAdapter.setItems(all)
    }

    fun hideAgain() {
        buttonAgain.visibility = View.GONE
    }

    fun showAgain() {
        buttonAgain.visibility = View.VISIBLE
    }

    fun hideDetails() {
        buttonDetails.visibility = View.GONE
    }

    fun showDetails() {
        buttonDetails.visibility = View.VISIBLE
    }

    fun hideDescriptionText() {
        description.visibility = View.GONE
    }

    fun showDescriptionText(text: String) {
        description.toMarkDown(text)
        description.visibility = View.VISIBLE
    }

    /**
     * Percent mode also shows the competency block, while setPointResult leaves competencyList as
     * it was, so point mode shows that block only if something else made it visible.
     */
    fun setPercentResult(percent: Int) {
        result.text = context.string(R_2.string.tests_your_result_n_text, percent)
        result.visibility = View.VISIBLE
        competencyList.visibility = View.VISIBLE
    }

    fun setPointResult(scores: Int) {
        result.text = context.quantityString(R_2.plurals.common_point_number_text,scores,scores)
        result.visibility = View.VISIBLE
    }

    /**
     * Hides the result text and the competency block together, reversing what setPercentResult
     * shows.
     */
    fun hidePassedText() {
        result.visibility = View.GONE
        competencyList.visibility = View.GONE
    }

    fun showSendStatistic() {
        refreshLayout.visibility = View.VISIBLE
    }

    fun hideSendStatistic() {
        refreshLayout.visibility = View.GONE
    }

    fun setUserInfo(id: Int, time: String) {
        // For id 42 and time "10:05" this gives "#42  10:05", with two spaces; String.format
        // without a locale uses the default locale for the number.
        userInfo.text = String.format("#%d  %s", id, time)
    }

    fun showContent() {
        root.visibility = View.VISIBLE
    }

    override fun prepareMenu(menu: Menu?) {
        super.prepareMenu(menu)
        // A null menu leaves favoriteMenuItem null, and the favorite icon setters then have no
        // effect.
        favoriteMenuItem = menu?.findItem(R_2.id.favorite)
        // The presenter is told only after the item is stored, so the setIsFavoriteActive or
        // setIsFavoriteInactive call it makes can reach the icon.
        presenter.onMenuOptionsUpdate()
    }

    override fun getMenuResourceId(): Int = R_2.menu.menu_favorite

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Haptic feedback fires before the presenter handles the toggle, and the method still
        // returns the base class result for every item, favorite included.
        if (menuItem.itemId == R_2.id.favorite) {
            hapticsService.trigger(root)
            presenter.onFavoriteClick()
        }
        return super.onMenuItemSelected(menuItem)
    }

    fun showNoAttempts() {
        // Replaces the plural count text that setAttempts writes into the same view.
        attempts.text = context.string(R_2.string.common_no_attempts_left_text)
    }

    fun showNoNetworkToast() {
        // The long notice is anchored to root, and the same form is used for the video conference
        // warning at the end of the file.
        Notifier.notify(root, R_2.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    fun showFavoriteAddedMessage() {
        FavoriteAddedSnackBar.invoke(root)
    }

    fun showFavoriteRemovedMessage() {
        FavoriteRemovedSnackBar.invoke(root)
    }

    fun setIsFavoriteActive() {
        // The active state uses the same bookmark shape tinted with favoriteActive, while the
        // inactive state uses a separate untinted drawable.
        favoriteMenuItem?.setIcon(tint(R_2.drawable.ic_bookmark_active, R_2.color.favoriteActive))
    }

    fun setIsFavoriteInactive() {
        favoriteMenuItem?.setIcon(R_2.drawable.ic_bookmark)
        // Only the inactive path invalidates the options menu after changing the icon, and the
        // active path does not.
        invalidateOptionsMenu()
    }

    fun showSeeAll() {
        // buttonSeeAll is one of the controls that open the full competency list.
        buttonSeeAll.visibility = View.VISIBLE
    }

    fun hideSeeAll() {
        buttonSeeAll.visibility = View.GONE
    }

    fun showVideoConferenceRunningWarning() {
        Notifier.notify(root, R_2.string.common_unable_to_open_zoom_meeting_in_progress_toast, Notifier.Length.LONG)
    }

}
