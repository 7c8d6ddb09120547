package com.elberex.tasks

import com.elberex.core.app.BaseApp
import com.elberex.core.data.CommentComponent
import com.elberex.core.data.CommentsListComponent
import com.elberex.core.data.HasStatusChangedComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IndicatorComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.parser.Deeplink
import com.elberex.core.providers.filter.data.CategoryFilter
import com.elberex.core.services.analytics.AnalyticData
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.feature_api.FeatureDependencies
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.deeplinks.TasksFormatter
import com.elberex.tasks.deeplinks.TasksFormatterArguments
import com.elberex.tasks.deeplinks.TasksParser
import com.elberex.tasks.deeplinks.WebUrlConsts
import com.elberex.tasks.screens.history_task_detalization.HistoryTaskDetailsInteractor
import com.elberex.tasks.screens.history_tasks.HistoryTasksInteractor
import com.elberex.tasks.screens.process.TaskProcessViewModel
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel.Field
import com.elberex.tasks.screens.tasks.TasksViewModel
import com.elberex.tasks.screens.tasks.data.TaskListUIModel
import com.elberex.tasks.services.TaskDraftRepository
import com.elberex.tasks.services.TasksApiService
import com.elberex.testing.StandInApp
import com.elberex.testing.connectNetwork
import com.elberex.testing.disconnectNetwork
import com.elberex.testing.firstAfter
import com.elberex.testing.signInAsAnna
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import com.elberex.testing.waitUntil

/**
 * The task process's rules against the backend stand-in, through its view model: the required fields and
 * files sent offline (G2), drafts (G3), reworking a sent-back answer (G5), the answers limit and the task's links
 * (G6). They move onto the whole app (TasksJobsTest) once a choice in the task screen takes a tap.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class TasksProcessJobsTest {

    companion object {
        const val MODULE_ID = 5
    }

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server
    private val scope = CoroutineScope(Dispatchers.Main)

    @Before
    fun signIn() {
        // The area's bindings, added here: StandInApp.extraContainers is read when the app is made, which
        // for a class's first test is before the class (and its companion) is loaded
        app.assembly.addDependencyContainer(TasksTestBindings(app))
        connectNetwork(app)
        // The device has free space (drafts and files are kept on it)
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100_000, 50_000, 50_000)
        signInAsAnna(app)
        runBlocking { app.provide<ConfigurationManager>().apply { updateConfiguration(1); updateModules() } }
        // What the router does first: the feature registers its providers
        TaskFeatureHolder.get(object : FeatureDependencies {})
    }

    @After
    fun stop() {
        scope.cancel()
    }

    /** A process view model on the task, its input started (as the screen does). */
    private fun open(taskId: Int): Pair<TaskProcessViewModel, TaskModel> {
        val viewModel = app.provide<TaskProcessViewModel>()
        scope.launch { viewModel.getInputFlow(AnalyticData()).collect {} }
        val task = firstAfter(viewModel.getTaskFlow(MODULE_ID, taskId)) { viewModel.request() }.task
        return viewModel to task
    }

    private fun sentAnswers() = server.tasks.answers.getValue(1)

    @Test
    fun aTaskIsFilledInAndSentWithItsRequiredFieldsChecked() {
        val (viewModel, task) = open(11)
        assertEquals(listOf(111, 112, 113), task.fields.map { it.id })
        val form = firstAfter(viewModel.processTaskFlow) { viewModel.requestInput(TaskProcessViewModel.Answer.New()) }
        assertTrue(form.fields.all { it.input == null })
        assertNull(form.completion)

        // Sent empty, the required fields come back marked and nothing reaches the server
        val marked = firstAfter(viewModel.updateFieldFow) { viewModel.onSendClick(form.fields, AnalyticData()) }
        assertEquals(listOf(true, true, false), marked.map { it.error is Field.Error.IsRequired })
        assertTrue(server.calls.none { it == "POST tasks/11/answers" })

        val filled = listOf(
            Field(task.fields[0], Field.Input.Text("4"), null),
            Field(task.fields[1], Field.Input.Chooser(listOf(Field.Input.Chooser.Option(1)), ""), null),
            Field(task.fields[2], null, null)
        )
        val sent = firstAfter(viewModel.processTaskFlow.filter { it.completion != null }) { viewModel.onSendClick(filled, AnalyticData()) }
        assertTrue(sent.completion is TaskModel.Completion.Check)
        val answer = sentAnswers().first()
        assertEquals("checking", answer["status"].asString)
        assertEquals("4", answer.getAsJsonArray("values").map { it.asJsonObject }.first { it["id"].asInt == 111 }["value"].asString)
        // The draft of the sent answer is gone
        waitUntil { app.provide<TaskDraftRepository>().getDraftsByTask(11).isEmpty() }
    }

    @Test
    fun offlineTheAnswerStaysInItsDraftAndOnceOnlineItsFilesGoUpFirst() {
        val (viewModel, task) = open(11)
        val form = firstAfter(viewModel.processTaskFlow) { viewModel.requestInput(TaskProcessViewModel.Answer.New()) }
        val photo = File(app.filesDir, "shelf.jpg").apply { writeBytes(ByteArray(2048)) }
        val inputs = listOf(
            Field.Input.Text("4"),
            Field.Input.Chooser(listOf(Field.Input.Chooser.Option(1)), ""),
            Field.Input.File(photo.path, null, photo.name, photo.length())
        )
        task.fields.zip(inputs).forEach { (field, input) -> viewModel.onFieldChanged(field, input, null) }
        val filled = task.fields.zip(inputs).map { (field, input) -> Field(field, input, null) }

        // Offline the file can't go up: the changes are committed to the draft instead
        disconnectNetwork(app)
        val commit = firstAfter(viewModel.hasChangesFlow) { viewModel.onSendClick(filled, AnalyticData()) }
        assertTrue(commit.reason is TaskProcessViewModel.Commit.Reason.SendOffline)
        assertEquals(listOf(111, 112, 113), commit.changes)
        viewModel.onCommit(filled, commit)
        val drafts = app.provide<TaskDraftRepository>()
        waitUntil { drafts.getAnswers(form.drafts!!.selected.id, task.fields)[113] == inputs[2] }
        assertTrue(server.calls.none { it == "POST tasks/11/answers" })

        connectNetwork(app)
        firstAfter(viewModel.processTaskFlow.filter { it.completion != null }) { viewModel.onSendClick(filled, AnalyticData()) }
        assertTrue(server.calls.indexOf("POST file/upload") in 0 until server.calls.indexOf("POST tasks/11/answers"))
        val (id, upload) = server.tasks.uploads.entries.single().let { it.key to it.value }
        assertTrue(upload.second >= 2048)
        val value = sentAnswers().first().getAsJsonArray("values").map { it.asJsonObject }.first { it["id"].asInt == 113 }
        assertEquals("${server.baseUrl}files/$id", value["value"].asString)
    }

    @Test
    fun draftsKeepTheAnswerAndExpire() {
        val (viewModel, task) = open(12)
        val form = firstAfter(viewModel.processTaskFlow) { viewModel.requestInput(TaskProcessViewModel.Answer.New()) }
        val draftId = form.drafts!!.selected.id
        viewModel.onFieldChanged(task.fields[0], Field.Input.Text("Busy day"), null)
        val drafts = app.provide<TaskDraftRepository>()
        waitUntil { drafts.getAnswers(draftId, task.fields)[121] == Field.Input.Text("Busy day") }

        // Opening the draft again gives its answer back
        val (again, _) = open(12)
        val restored = firstAfter(again.processTaskFlow) { again.requestInput(TaskProcessViewModel.Answer.Draft(draftId)) }
        assertEquals(Field.Input.Text("Busy day"), restored.fields.first { it.field.id == 121 }.input)

        // The tasks tab lists it; deleting it removes it
        val tasksViewModel = app.provide<TasksViewModel>()
        assertEquals(listOf(12), firstAfter(tasksViewModel.getDrafts()) {}.map { it.taskId })
        tasksViewModel.deleteDraft(draftId)
        waitUntil { drafts.getDraftsByTask(12).isEmpty() }

        // An expired draft is dropped with its answers
        val old = drafts.createDraft(12, "Daily report")
        drafts.saveAnswer(old, task.fields[0], Field.Input.Text("old"))
        drafts.getDraft(old)!!.let {
            it.deleteAt = System.currentTimeMillis() / 1000 - 1
            app.provide<com.elberex.tasks.data.db.providers.TasksDraftProvider>().update(it)
        }
        assertTrue(drafts.getDrafts().isEmpty())
        assertTrue(drafts.getAnswers(old, task.fields).isEmpty())
    }

    @Test
    fun aSentBackAnswerIsReworkedAndSentAgain() {
        val (viewModel, _) = open(11)
        val form = firstAfter(viewModel.processTaskFlow) { viewModel.requestInput(TaskProcessViewModel.Answer.Attempt(901)) }
        assertEquals(Field.Input.Text("3"), form.fields.first { it.field.id == 111 }.input)
        assertEquals(listOf(2), (form.fields.first { it.field.id == 112 }.input as Field.Input.Chooser).values.map { it.optionId })

        val fields = form.fields.map { if (it.field.id == 111) Field(it.field, Field.Input.Text("5"), null) else it }
        firstAfter(viewModel.processTaskFlow.filter { it.completion != null }) { viewModel.onSendClick(fields, AnalyticData()) }
        assertTrue(server.calls.contains("PUT tasks/11/answers/901"))
        assertEquals("checking", sentAnswers().first { it["id"].asInt == 901 }["status"].asString)
        // Nothing is left to rework
        assertTrue(sentAnswers().none { it["status"].asString == "refinement" })
    }

    @Test
    fun theAnswersLimitClosesTheTaskAndLinksLeadBackToIt() {
        // The daily report takes one answer a day
        val (viewModel, _) = open(12)
        val form = firstAfter(viewModel.processTaskFlow) { viewModel.requestInput(TaskProcessViewModel.Answer.New()) }
        val filled = form.fields.map { if (it.field.id == 121) Field(it.field, Field.Input.Text("Done"), null) else it }
        val sent = firstAfter(viewModel.processTaskFlow.filter { it.completion != null }) { viewModel.onSendClick(filled, AnalyticData()) }
        // Accepted at once, the answer uses up the day: the sent task shows the time left
        assertEquals("completed", sentAnswers().first()["status"].asString)
        assertEquals(TaskModel.Completion.Limit(TaskModel.Completion.Limit.Type.Day), sent.completion)

        val (next, limited) = open(12)
        assertTrue(limited.isLimitReached)
        val closed = firstAfter(next.processTaskFlow) { next.requestInput(TaskProcessViewModel.Answer.New()) }
        assertEquals(TaskModel.Completion.Limit(TaskModel.Completion.Limit.Type.Day), closed.completion)

        // A task's link opens its process screen on the tasks tab; an answer's opens the history
        val taskLink = TasksFormatter().format(TasksFormatterArguments(MODULE_ID, WebUrlConsts.Tab.TASKS, taskId = 12))
        assertTrue(taskLink, taskLink.contains("/tasks/$MODULE_ID/tasks/12"))
        val parsed = TasksParser().parse(Deeplink("https://learn.example.com/history/901"))
        assertEquals(WebUrlConsts.Tab.HISTORY, parsed.tab)
        assertEquals(901, parsed.taskId)
        assertEquals(WebUrlConsts.Tab.TASKS, TasksParser().parse(Deeplink("https://learn.example.com/")).tab)
    }
}
