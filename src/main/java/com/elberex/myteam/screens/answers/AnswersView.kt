/*
 * Shows an answers list screen with a summary of one material: pass percentage, a passed or failed
 * label, attempts used out of the maximum, title, image, deadline and last-active date. The
 * presenter fills it by calling the setters and receives floating action button clicks through
 * onFabClick. The items given to setItems go to AnswersAdapter, which flattens them. The adapter's
 * view types then tell the group-shadow decoration where each category starts. While loading, a
 * placeholder replaces the list, except when a swipe started the refresh.
 */
package com.elberex.myteam.screens.answers

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elberex.commonresources.data.api.Image
import com.elberex.core.bind
import com.elberex.core.color
import com.elberex.core.data.ComponentData
import com.elberex.core.quantityString
import com.elberex.core.setImage
import com.elberex.core.string
import com.elberex.core.toModel
import com.elberex.core.services.Notifier
import com.elberex.core.view.decorators.ElberexGroupShadowDecorator
import com.elberex.myteam.MyTeamResources
import com.elberex.myteam.screens.answers.adapter.AnswersAdapter
import com.elberex.screens.android.screen.list.AndroidListView
import com.google.android.material.floatingactionbutton.FloatingActionButton

class AnswersView : AndroidListView<AnswersPresenter, AnswersAdapter>() {
    private val actions: FloatingActionButton by bind(MyTeamResources.id.actions)
    private val listPlaceholder: View by bind(MyTeamResources.id.list_placeholder)
    private val leftCount: TextView by bind(MyTeamResources.id.left_count)
    private val leftLabel: TextView by bind(MyTeamResources.id.left_text)
    private val rightCount: TextView by bind(MyTeamResources.id.right_count)
    private val rightLabel: TextView by bind(MyTeamResources.id.right_text)
    private val materialTitle: TextView by bind(MyTeamResources.id.title)
    private val imageView: ImageView by bind(MyTeamResources.id.image)
    private val deadline: TextView by bind(MyTeamResources.id.deadline)
    private val lastActive: TextView by bind(MyTeamResources.id.last_active_date)

    override fun bindView(view: View) {
        super.bindView(view)
        // A null item animator turns off RecyclerView's add, remove and change animations.
        recyclerView.itemAnimator = null
        // Category rows start a new shadowed group
        recyclerView.addItemDecoration(
            ElberexGroupShadowDecorator(context) { _, position ->
                adapter.getItemViewType(position) == AnswersAdapter.CATEGORY
            }
        )
        // The button starts hidden or shown according to the layout until the presenter calls
        // showRewardButton or hideRewardButton.
        actions.setOnClickListener {
            presenter.onFabClick()
        }
    }

    fun showRewardButton() {
        actions.show()
    }

    fun hideRewardButton() {
        actions.hide()
    }

    override fun getEmptyViewLayoutId(): Int = MyTeamResources.layout.screen_select_material

    override fun getLayoutId(): Int = MyTeamResources.layout.screen_answers_list

    override fun getMinCount(): Int = 1

    override fun useFixedSize(): Boolean = true

    override fun createAdapter(): AnswersAdapter = AnswersAdapter()

    fun showErrorToast() {
        Notifier.notify(
            root,
            MyTeamResources.string.common_internet_connect_error_alert_text,
            Notifier.Length.LONG
        )
    }

    fun showPlaceholder() {
        // After a swipe, both views are left as they are, so the list stays on screen. Otherwise
        // the placeholder takes the place of the refresh layout, which is nullable and so accessed
        // with a safe call.
        if (!bySwipe) {
            listPlaceholder.visibility = View.VISIBLE
            refreshLayout?.visibility = View.GONE
        }
    }

    fun hidePlaceholder() {
        if (!bySwipe) {
            listPlaceholder.visibility = View.GONE
            refreshLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Loading progress is shown by the placeholder swap, so both progress hooks are subject to the
     * same bySwipe guard.
     */
    override fun fadeInProgress() {
        showPlaceholder()
    }

    override fun fadeOutProgress() {
        hidePlaceholder()
    }

    /**
     * The adapter flattens categories into rows before storing them.
     */
    fun setItems(items: List<ComponentData>) {
        (adapter as AnswersAdapter).setItems(items)
    }

    fun setAttempts(userTurns: Int, maxTurns: Int) {
        // For example, userTurns 2 and maxTurns 3 give "2/3". The plural form of the label is
        // picked from maxTurns, not from userTurns.
        rightCount.text = "$userTurns/$maxTurns"
        rightLabel.text =
            quantityString(
                context,
                MyTeamResources.plurals.common_attempt_without_number_text,
                maxTurns
            )
    }

    fun setMaterialName(it: String) {
        materialTitle.text = it
    }

    /**
     * Only the number is set here, so 75 gives "75%"; the label under it comes from setPassed or
     * setFailed.
     */
    fun setPercentPassed(percent: Int) {
        this.leftCount.text = "$percent%"
    }

    /**
     * setPassed and setFailed each overwrite both the text and the color, so whichever is called
     * last wins.
     */
    fun setPassed() {
        leftLabel.text = string(context, MyTeamResources.string.myteam_passed_course_status_text)
        leftLabel.setTextColor(color(context, MyTeamResources.color.correct))
    }

    fun setFailed() {
        leftLabel.text = string(context, MyTeamResources.string.myteam_failed_course_status_text)
        leftLabel.setTextColor(color(context, MyTeamResources.color.wrong))
    }

    fun setImage(image: Image) {
        imageView.setImage(image.toModel())
        imageView.visibility = View.VISIBLE
    }

    fun setImagePlaceholder(res: Int) {
        // A null image with a resource id shows that resource in place of a loaded picture.
        imageView.setImage(null, res)
        imageView.visibility = View.VISIBLE
    }


    /**
     * The deadline and last-active views become visible only when set, and nothing here hides them
     * again.
     */
    fun setDeadline(date: CharSequence) {
        this.deadline.text = date
        this.deadline.visibility = View.VISIBLE
    }

    fun setLastActive(date: String) {
        lastActive.text = date
        lastActive.visibility = View.VISIBLE
    }

}
