/*
 * Renders the material details screen: a header with title, image, deadline, last activity and two
 * count-and-label pairs, above a list of users grouped by status. The presenter fills the header
 * through the setters and passes the grouped list to setData. The adapter is built from a
 * configured minimum section size, with the presenter as its click handler. A placeholder takes
 * the place of the details block, except during swipe refresh, and several methods show long
 * notifications for errors or unavailable details.
 */
package com.elberex.myteam.screens.material_details

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.quantityString
import com.elberex.core.screens.material_list.ExpandableMaterialsComponentAdapter
import com.elberex.core.services.Notifier
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.setImage
import com.elberex.core.string
import com.elberex.core.toModel
import com.elberex.core.view.decorators.ElberexGroupShadowDecorator
import com.elberex.myteam.R
import com.elberex.screens.android.screen.list.AndroidListView

class MaterialDetailsView : AndroidListView<MaterialDetailsPresenter, ExpandableMaterialsComponentAdapter>() {

    /**
     * Taken from the application's assembly on first use, and read only when the adapter is
     * created.
     */
    private val configurationManager: ConfigurationManager by lazy {
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    }

    /**
     * The details block and the placeholder are shown one at a time by the methods below.
     */
    private val materialDetails: View by bind(R.id.screen_training_details)
    private val materialPlaceholder: View by bind(R.id.material_placeholder)

    /**
     * The left pair holds points or passed users, and the right pair holds attempts.
     */
    private val leftCount: TextView by bind(R.id.left_count)
    private val leftLabel: TextView by bind(R.id.left_text)

    private val rightCount: TextView by bind(R.id.right_count)
    private val rightLabel: TextView by bind(R.id.right_text)

    private val materialTitle: TextView by bind(R.id.title)

    private val imageView: ImageView by bind(R.id.image)

    private val deadline: TextView by bind(R.id.deadline)
    private val lastActive: TextView by bind(R.id.last_active_date)

    override fun bindView(view: View) {
        super.bindView(view)
        // view type 1 marks a group header
        recyclerView.addItemDecoration(
            ElberexGroupShadowDecorator(context) { _, position ->
                adapter.getItemViewType(position) == 1
            }
        )
    }

    fun showPlaceholder() {
        // The placeholder appears only when the list is empty and the refresh was not started by a
        // swipe, and it hides the details block.
        if(!bySwipe && adapter.itemCount == 0) {
            materialPlaceholder.visibility = View.VISIBLE
            materialDetails.visibility = View.GONE
        }
    }

    fun hidePlaceholder() {
        // During swipe refresh the current visibility is left unchanged.
        if(!bySwipe) {
            materialPlaceholder.visibility = View.GONE
            materialDetails.visibility = View.VISIBLE
        }
    }

    override fun getEmptyViewLayoutId(): Int = R.layout.empty_employees

    override fun getLayoutId(): Int = R.layout.screen_employee_material

    override fun isSwipeEnabled(): Boolean = true

    override fun getTitle(): String = context.resources.getString(R.string.myteam_material_detail_title)

    fun setData(map: List<ComponentData>) {
        // Replaces the adapter's contents with the grouped components.
        adapter.set(map)
    }

    override fun createAdapter(): MaterialDetailsUsersListAdapter {
        // The configured minimum section count becomes the adapter's minimal visible count per
        // group.
        val minSectionItemCount: Int = configurationManager.configuration.minSectionCount
        // The presenter is passed as the click listener, so clicks on user rows reach it.
        return MaterialDetailsUsersListAdapter(minSectionItemCount, presenter)
    }

    fun setAttempts(maxTurns: Int) {
        rightCount.text = "$maxTurns"
        // The plural form follows maxTurns, so 1 and 5 can get different label wordings.
        rightLabel.text = context.quantityString(R.plurals.common_attempt_without_number_text, maxTurns)
    }

    fun setMaterialName(it: String) {
        materialTitle.text = it
    }

    fun setPoints(points: Int) {
        // setPoints and setPassedUsers both write the left pair, so whichever runs last is what
        // shows.
        leftCount.text  = "$points"
        leftLabel.text =  context.quantityString(R.plurals.common_point_without_number_text, points)
    }
    fun setPassedUsers(count: Int, max:Int) {
        // count and max fill the two slots of the format string, while the label's plural follows
        // count alone.
        leftCount.text =  context.string(R.string.common_d_from_d_text, count, max)
        leftLabel.text = context.quantityString(R.plurals.myteam_passed_plural_text, count)
    }

    fun setImage(image: Image) {
        // The image view is made visible only once an image or placeholder is set.
        imageView.setImage(image.toModel())
        imageView.visibility = View.VISIBLE
    }

    fun setImagePlaceholder(res: Int) {
        // No model is passed, so only the drawable resource is shown.
        imageView.setImage(null, res)
        imageView.visibility = View.VISIBLE
    }

    fun setDeadline(date: CharSequence) {
        deadline.text = date
        // Deadline and last-active texts stay hidden until they are set.
        deadline.visibility = View.VISIBLE
    }

    fun setLastActive(date: String) {
        lastActive.text = date
        lastActive.visibility = View.VISIBLE
    }

    fun showConnectionError() {
        // Each message below is a long notification attached to the screen's root view.
        Notifier.notify(
            root,
            R.string.common_internet_connect_error_alert_text,
            Notifier.Length.LONG
        )
    }
    fun showCannotShowInterviewDetailsToast() {
        Notifier.notify(
            root,
            R.string.myteam_survey_no_finish_alert_text,
            Notifier.Length.LONG
        )
    }

    /**
     * Used when event details cannot be opened.
     */
    fun showNotShowEventDetailsMessage() {
        Notifier.notify(
            root,
            R.string.myteam_event_details_not_available_toast_text,
            Notifier.Length.LONG
        )
    }

    fun showNotShowDetailsMessage() {
        Notifier.notify(
            root,
            R.string.common_material_details_not_available_error_text,
            Notifier.Length.LONG
        )
    }

    /**
     * Used when test details cannot be shown because the test is not finished.
     */
    fun showNotStartedTestToast() {
        Notifier.notify(
            root,
            R.string.myteam_test_no_finish_alert_text,
            Notifier.Length.LONG
        )
    }
}
