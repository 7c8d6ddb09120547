/*
 * Shows the user's answers that came back for rework as a list and opens the chosen one for
 * editing. onCreate wires the toolbar, list and empty view, starts collecting the view model's
 * answers and only then calls request, so the loaded list is caught. The null the view model holds
 * before loading is filtered out, so neither the list nor the empty view is switched until a
 * result or a failure arrives. Each emitted list replaces the adapter's items whole, and a row
 * click navigates with the answer's task id and answer id.
 */
package com.elberex.tasks.screens.improvement_tasks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.tasks.R_2
import com.elberex.tasks.TasksRouter
import com.elberex.tasks.data.models.AnswerModel
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * The answers sent back for rework; opening one starts its rework on the task's process screen.
 */
class ImprovementTasksScreen : ElberexScreen() {

    private val viewModel by viewModels<ImprovementTasksViewModel>()
    /**
     * Looked up from the application assembly on first use, when the first row is bound, and then
     * kept for the screen's life.
     */
    private val timeHandler by lazy { BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java) }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R_2.layout.screen_tasks_improvement, container, false)

    override fun onCreate() {
        super.onCreate()
        val toolbar = root.findViewById<Toolbar>(R_2.id.toolbar)
        val list = root.findViewById<RecyclerView>(R_2.id.list)
        val empty = root.findViewById<View>(R_2.id.empty_view)
        toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }
        // The handler gets the bound AnswerModel, so the route receives both the task the answer
        // belongs to and the answer to rework.
        val adapter = AnswersAdapter { answer ->
            navigate(TasksRouter.toTaskProcessScreenFromAnswersDetails(answer.task.id, answer.id))
        }
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        lifeCycleScope.launch {
            viewModel.answers.filterNotNull().collect {
                adapter.items = it
                // Exactly one of the empty view and the list is visible. An empty list, including
                // the one set after a failed load, shows the empty view.
                empty.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
                list.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
            }
        }
        viewModel.request()
    }

    private inner class AnswersAdapter(
        private val onClick: (AnswerModel) -> Unit
    ) : RecyclerView.Adapter<AnswersAdapter.Holder>() {

        /**
         * Setting items swaps the whole list and redraws every row; nothing is diffed, so each new
         * emission rebinds all visible holders.
         */
        var items: List<AnswerModel> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R_2.layout.item_history_answer, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            holder.title.text = item.task.name
            // The second line shows when the answer was created, formatted as date and time,
            // although the view is called status.
            holder.status.text = timeHandler.getDateWithTime(item.createdAt)
            // The listener is set again on every bind, so a recycled holder opens the answer now
            // at its position and not the one it showed before.
            holder.itemView.setOnClickListener { onClick(item) }
        }

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R_2.id.title)
            val status: TextView = view.findViewById(R_2.id.status)
        }
    }
}
