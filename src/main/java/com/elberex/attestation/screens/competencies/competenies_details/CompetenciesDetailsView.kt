/*
 * Shows a competency test's details and passes the user's taps to CompetenciesDetailsPresenter,
 * which fills the screen back in through the public setters. Widgets are looked up lazily from
 * root. The favorite menu item is stored when the menu is prepared, and the presenter later swaps
 * its icon. Level name, the details button and the download button are hidden at bind time.
 */
package com.elberex.attestation.screens.competencies.competenies_details

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.elberex.attestation.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.screens.details.BaseDetailsView
import com.elberex.core.services.Notifier
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.tint
import com.elberex.core.toMarkDown
import com.elberex.core.view.ElberexButton
import com.elberex.core.view.ElberexProgressButtonView

class CompetenciesDetailsView : BaseDetailsView<CompetenciesDetailsPresenter>() {
    /**
     * Each lazy lookup runs findViewById on first use and caches the result, so none of these may
     * be read before root is set.
     */
    private val levelName: TextView by lazy { root.findViewById(R_2.id.level_name) }
    private val buttonDetails: ElberexButton by lazy { root.findViewById(R_2.id.button_details) }
    private val downloadContent: ElberexProgressButtonView by lazy { root.findViewById(R_2.id.download_content) }
    private val buttonStart: ElberexButton by lazy { root.findViewById(R_2.id.button_start) }
    private val titleView: TextView by lazy { root.findViewById(R_2.id.title) }
    private val descriptionLayout: View by lazy { root.findViewById(R_2.id.description_layout) }
    private val descriptionTest: TextView by lazy { root.findViewById(R_2.id.description_test) }
    private val questionCountView: TextView by lazy { root.findViewById(R_2.id.question_count) }
    private val time: TextView by lazy { root.findViewById(R_2.id.time) }
    private val turnCount: TextView by lazy { root.findViewById(R_2.id.turn_count) }
    /**
     * Resolved once from the application assembly, when the view is constructed.
     */
    private val hapticsService = BaseApp.getApplication().assembly.getInstance(HapticsService::class.java)

    /**
     * Stays null until prepareMenu runs, so the favorite icon setters do nothing before the menu
     * exists.
     */
    private var favoriteMenuItem: MenuItem? = null

    override fun bindView(view: View) {
        levelName.isVisible = false
        buttonDetails.isVisible = false
        downloadContent.isVisible = false
        buttonStart.setOnClickListener {
            presenter.onStartClick()
        }
    }

    override fun getPlaceHolderLayoutId() = R_2.layout.screen_details_placeholder

    override fun getLayoutId() = R_2.layout.screen_attestation_test_details

    override fun getTitle(): String {
        return context.getString(R_2.string.tests_competencies_competencies_test_title_text)
    }

    override fun getMenuResourceId(): Int = R_2.menu.menu_favorite

    override fun prepareMenu(menu: Menu?) {
        super.prepareMenu(menu)
        favoriteMenuItem = menu?.findItem(R_2.id.favorite)
    }

    /**
     * A favorite tap gives haptic feedback and goes to the presenter, but the return value still
     * comes from super for every item, the favorite included.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R_2.id.favorite) {
            hapticsService.trigger(root)
            presenter.onFavoriteClick()
        }
        return super.onMenuItemSelected(menuItem)
    }

    fun setName(name: String) {
        titleView.text = name
    }

    fun hideDescription() {
        // INVISIBLE keeps the description's space in the layout, unlike hideStartButton, which
        // uses GONE.
        descriptionLayout.visibility = View.INVISIBLE
    }

    fun showDescription(description: String) {
        descriptionLayout.visibility = View.VISIBLE
        // The description is rendered as markdown instead of being set as plain text.
        descriptionTest.toMarkDown(description)
    }

    fun setQuestionCount(questionCount: Int) {
        // The count picks the plural form and also fills the format, so 1 and 5 can produce
        // differently worded strings.
        questionCountView.text = context.resources.getQuantityString(R_2.plurals.tests_details_question_count, questionCount, questionCount)
    }

    fun setTimeLimit(timeLimit: Int){
        time.text = context.resources.getQuantityString(
            R_2.plurals.tests_details_time_limit_minutes,
            timeLimit,
            timeLimit
        )
    }

    /**
     * The plural form follows turnsCount, while both numbers fill the format in order: for (2, 3),
     * the form for 3 is picked and then 2 and 3 are inserted.
     */
    fun setAttemptsCount(currentTurn: Int, turnsCount: Int) {
        turnCount.text = context.resources.getQuantityString(
            R_2.plurals.common_attempt_number_fraction_text,
            turnsCount,
            currentTurn,
            turnsCount
        )
    }

    fun showStartButton() {
        buttonStart.visibility = View.VISIBLE
    }

    fun hideStartButton() {
        buttonStart.visibility = View.GONE
    }

    fun showFavoriteAddedMessage() {
        FavoriteAddedSnackBar(root)
    }

    fun showFavoriteRemovedMessage() {
        FavoriteRemovedSnackBar(root)
    }

    /**
     * The active icon is tinted with the favorite color, and the inactive one uses the plain
     * drawable.
     */
    fun setIsFavoriteActive() {
        favoriteMenuItem?.setIcon(
            tint(
                R_2.drawable.ic_bookmark_active,
                R_2.color.favoriteActive
            )
        )
    }

    fun setIsFavoriteInactive() {
        favoriteMenuItem?.setIcon(R_2.drawable.ic_bookmark)
        invalidateOptionsMenu()
    }

    /**
     * Posts the running-conference warning through Notifier with the long duration, anchored to
     * root.
     */
    fun showVideoConferenceRunningWarning() = Notifier.notify(
        root,
        R_2.string.common_unable_to_open_zoom_meeting_in_progress_toast,
        Notifier.Length.LONG
    )
}
