/*
 * Shows a learning program's details: a header with title, image, progress count, optional
 * description and deadline, then a list of materials drawn by LearningProgramMaterialsAdapter. The
 * presenter pushes data in through the setter methods and gets back taps on list items, the
 * floating action button and pull-to-refresh. bindView has to run before setData, because it
 * creates the lateinit adapter. onDataLoaded and onDataNotLoaded both stop the refresh spinner, so
 * a pull ends on success and on failure alike.
 */
package com.elberex.myteam.screens.program_details

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.screens.details.BaseDetailsView
import com.elberex.core.services.Notifier
import com.elberex.core.setImage
import com.elberex.core.toModel
import com.elberex.core.view.adapters.materials.LearningProgramMaterialsAdapter
import com.elberex.core.visible
import com.elberex.myteam.R_2
import com.elberex.myteam.services.MyTeamStringProvider
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection

class MyTeamProgramDetailsView : BaseDetailsView<MyTeamProgramDetailsPresenter>() {
    /**
     * Fetched from the application's assembly when the view is constructed; it supplies the label
     * placed beside the progress count.
     */
    private val stringProvider = BaseApp.getApplication().assembly.getInstance(MyTeamStringProvider::class.java)

    private lateinit var adapter: LearningProgramMaterialsAdapter

    /**
     * Looked up lazily through root on first access rather than through bind, so the first use
     * must come after root is inflated.
     */
    private val deadline: TextView by lazy {
        root.findViewById<TextView>(R_2.id.deadline)
    }

    private val actions by bind<FloatingActionButton>(R_2.id.actions)

    override fun bindView(view: View) {
        // The presenter must also implement OnComponentClickListener, or this cast throws; list
        // item taps then go straight to the presenter.
        adapter = LearningProgramMaterialsAdapter(presenter as OnComponentClickListener)
        val recyclerView = view.findViewById<RecyclerView>(R_2.id.list)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)

        actions.setOnClickListener {
            presenter.onAssignRewardClick()
        }

        // Refresh is allowed only from the top edge, so swiping down at the top of the list calls
        // presenter.onRefreshClick.
        refreshLayout.isEnabled = true
        refreshLayout.direction = SwipyRefreshLayoutDirection.TOP
        refreshLayout.setOnRefreshListener {
            presenter.onRefreshClick()
        }
    }

    override fun getLayoutId(): Int = R_2.layout.screen_user_program_details

    override fun getPlaceHolderLayoutId(): Int = R_2.layout.skeleton_material

    private val titleView by bind<TextView>(R_2.id.title)

    private val imageView by bind<ImageView>(R_2.id.image)

    private val leftCount by bind<TextView>(R_2.id.left_count)

    private val lastActiveDate by bind<TextView>(R_2.id.last_active_date)

    private val leftText by bind<TextView>(R_2.id.left_text)

    private val screenList by bind<View>(R_2.id.screen_list)

    private val refreshLayout by bind<SwipyRefreshLayout>(R_2.id.swipe_layout)

    fun setTitleHeader(title: String) {
        titleView.text = title
    }

    /**
     * Replaces the adapter's items; calling it before bindView fails because the lateinit adapter
     * is not yet assigned.
     */
    fun setData(list: List<ComponentData>) = adapter.setItems(list)

    /**
     * The progress string is shown exactly as given; the label beside it is always the provider's
     * passed text, whatever the progress.
     */
    fun setProgress(progress: String) {
        leftCount.text = progress
        leftText.text = stringProvider.learningProgramPassedText
    }

    fun setImage(image: Image?) {
        // The image is made visible on every call; a null image passes null to setImage along with
        // the program background drawable.
        imageView.visibility = View.VISIBLE
        imageView.setImage(image?.toModel(), R_2.drawable.ic_material_program_bg)
    }

    fun setDescription(description: String) {
        // An empty string hides the line with GONE so it takes no space; for example "" hides it
        // and any non-empty text shows it.
        if (description.isNotEmpty()) {
            lastActiveDate.text = description
            lastActiveDate.visibility = View.VISIBLE
        } else {
            lastActiveDate.visibility = View.GONE
        }
    }

    fun setDeadline(deadlineText: String, color: Int?) {
        deadline.text = deadlineText
        // A null color leaves the current text color unchanged; otherwise the value is resolved as
        // a color resource through ContextCompat.
        color?.let {
            deadline.setTextColor(ContextCompat.getColor(context, it))
        }
        deadline.visible()
    }

    fun showNotPassedTestToast() {
        Notifier.notify(root, R_2.string.myteam_test_no_finish_alert_text, Notifier.Length.LONG)
    }

    fun showUnavailableSeeToast() {
        Notifier.notify(root, R_2.string.myteam_material_details_unavailable_alert_text, Notifier.Length.LONG)
    }

    fun showFab() = actions.show()

    fun hideFab() = actions.hide()

    fun showMaterialUnsupportedToast() {
        Notifier.notify(root, R_2.string.common_material_details_not_available_error_text, Notifier.Length.LONG)
    }

    fun showMaterialNotAvailable() {
        Notifier.notify(root, R_2.string.common_material_inaccessible_or_deleted_error, Notifier.Length.LONG)
    }

    override fun onDataLoaded() {
        super.onDataLoaded()
        // View.post queues the reset on the UI thread, so the spinner is stopped even if this
        // callback arrives from elsewhere.
        refreshLayout.post {
            refreshLayout.isRefreshing = false
        }
    }

    override fun onDataNotLoaded() {
        super.onDataNotLoaded()
        refreshLayout.post {
            refreshLayout.isRefreshing = false
        }
    }
}
