/*
 * Drives filling in and sending an answer to a task, keeping it in a local draft while the user
 * types. getTaskFlow loads the task on each request and stores it. getInputFlow then opens the
 * chosen answer (new, stored draft or a sent answer being reworked) through startInput, which
 * resets the per-answer state and emits the form into processFlow. Field edits pass through
 * onFieldChanged into inputs, changedFields and the draft, and are echoed on updateFieldFlow.
 * Checking, uploading and sending are exposed as checkErrors, checkRequired, uploadFiles and
 * sendAnswers. Location requests run as dialogs, suspending on CompletableDeferred values that the
 * dialogs complete.
 */
package com.elberex.tasks.screens.process

import android.content.Context
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.viewModelScope
import com.elberex.common_api.data.model.FileModel
import com.elberex.common_api.data.model.ImageModel
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.availableSpaceOnDevice
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.services.CodeException
import com.elberex.core.services.FileUploadApiService
import com.elberex.core.services.analytics.AnalyticData
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.services.favorites.database.FavoriteOfflineBean
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.services.geolocation.LocationService
import com.elberex.core.services.UploadProgressRequestBody
import com.elberex.tasks.data.api.response.AnswerDetailDto
import com.elberex.tasks.data.api.response.AnswerPostDto
import com.elberex.tasks.data.api.response.GeoLocationPostDto
import com.elberex.tasks.data.model.FieldModel
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel.Field
import com.elberex.tasks.screens.process.dialogs.GeolocationRequestDialog
import com.elberex.tasks.screens.process.dialogs.GeolocationRetryDialog
import com.elberex.tasks.screens.process.dialogs.GeolocationUnavailableDialog
import com.elberex.tasks.screens.process.dialogs.TaskDraftOfflineSaveDialog
import com.elberex.tasks.services.TaskDraftRepository
import com.elberex.tasks.services.TaskRepository
import com.elberex.tasks.services.TasksApiService
import com.elberex.tasks.services.TasksConfigurationRepository
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The answer to a task being filled in: the task, the draft the answer is kept in (field by
 * field, as it is typed), the location asked at its start, and sending it (files first).
 */
class TaskProcessViewModel @Inject constructor(
    internal val taskRepository: TaskRepository,
    internal val configurationRepository: TasksConfigurationRepository,
    private val draftRepository: TaskDraftRepository,
    private val apiService: TasksApiService,
) : ElberexViewModel() {

    /** Which answer to show: a sent answer being reworked, a draft, or a new one ([replace] drops the other drafts). */
    sealed class Answer {
        /**
         * The id of the sent answer that is reopened; it becomes attemptId and is sent along with
         * the reworked answer.
         */
        class Attempt(val id: Int) : Answer()
        class Draft(val id: Int) : Answer()
        class New(val replace: Boolean = false) : Answer()
    }

    /** A request to keep the answer: [changes] are the ids of the fields changed since it was opened. */
    class Commit(val reason: Reason, val changes: List<Int>) {
        sealed class Reason {
            class Exit : Reason()
            class SendOffline : Reason()
        }
    }

    /** The drafts of the task to choose among. */
    class DraftList(
        val items: List<TaskDetailsUiModel.Drafts.Draft>,
        val selected: TaskDetailsUiModel.Drafts.Draft?,
        val multipleDraftIsEnabled: Boolean
    )

    /** What the form shows: the drafts, the fields with their input, the completion when the answer can't be given, and the reviewer's verdict on an answer being reworked. */
    class Process(
        val drafts: TaskDetailsUiModel.Drafts?,
        val fields: List<Field>,
        val completion: TaskModel.Completion?,
        val review: TaskDetailsUiModel.Review? = null
    )

    /**
     * Carries the whole checked field list, errors included, not just the failing fields.
     */
    class ValidateFieldFailedThrowable(val fields: List<Field>) : Throwable()
    class LocationUnavailableThrowable : Throwable()

    /**
     * Passed into every draft list and drafts model built here; it stays false until something
     * outside sets it.
     */
    internal var multipleDraftIsEnabled = false

    /**
     * Set by getTaskFlow and used only for the favorite entry's module id and name.
     */
    private var moduleId = 0
    private var task: TaskModel? = null
    /**
     * The draft the open answer is saved to. It is null when no draft is open or after the draft
     * was deleted; edits are then kept only in memory.
     */
    private var draftId: Int? = null
    /**
     * Non-null only when the open answer reworks a sent one, taken either from Answer.Attempt or
     * from a stored draft's attemptId.
     */
    private var attemptId: Int? = null
    /**
     * Recorded when a new answer starts or restored from the draft; sendAnswers falls back to the
     * draft's stored values when this is null.
     */
    private var startLocation: TaskDetailsUiModel.Location? = null
    /**
     * Unix seconds, from the device clock divided by 1000.
     */
    private var startTime: Long? = null
    /**
     * Insertion-ordered, duplicate-free ids of the fields edited since startInput; every Commit
     * carries a copy of it.
     */
    private val changedFields = linkedSetOf<Int>()
    /**
     * Maps a field id to the user's input for the open answer. A key holding null means the field
     * was set empty, which differs from a key never set (see onFieldChanged).
     */
    private val inputs = mutableMapOf<Int, Field.Input?>()

    /**
     * replay 1 keeps the last request even when getTaskFlow isn't collected yet, so a request made
     * early still triggers a load once collection starts.
     */
    private val requestFlow = MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 1)
    /**
     * There is no replay, so an Answer emitted while getInputFlow isn't collected is dropped, and
     * tryEmit also drops it when the four buffer slots are full.
     */
    private val inputRequestFlow = MutableSharedFlow<Answer>(extraBufferCapacity = 4)
    private val draftListFlow = MutableSharedFlow<DraftList>(extraBufferCapacity = 4)
    private val commitFlow = MutableSharedFlow<Commit>(extraBufferCapacity = 4)

    /** The current state of the answer (the last one stays for late collectors). */
    internal val processFlow = MutableSharedFlow<TaskDetailsUiModel>(replay = 1, extraBufferCapacity = 4)
    /**
     * The same flow as processFlow, exposed only as a read-only Flow.
     */
    internal val modelSharedFlow: Flow<TaskDetailsUiModel> get() = processFlow
    internal val updateFieldFlow = MutableSharedFlow<List<Field>>(extraBufferCapacity = 4)
    internal val requestDeleteDraftFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val favoriteFlow = MutableSharedFlow<Boolean>(extraBufferCapacity = 4)

    val updateFieldFow: Flow<List<Field>> get() = updateFieldFlow
    val hasChangesFlow: Flow<Commit> get() = commitFlow

    /**
     * Only form states pass. The completion is filled only when the task's answer limit is
     * reached; otherwise it is null.
     */
    val processTaskFlow: Flow<Process> = processFlow.filter { it.state is TaskDetailsUiModel.State.Process }.map { model ->
        Process(
            model.drafts,
            model.answers,
            if (model.task.isLimitReached) model.task.completion else null,
            model.review
        )
    }

    /** The answer's end: sent, or the task's answers limit reached (drawn by [TaskDetailsCollector]). */
    internal val endFlow: Flow<TaskDetailsUiModel> = processFlow.filter { it.state !is TaskDetailsUiModel.State.Process }

    /**
     * These services are looked up from the application assembly on first use, not injected
     * through the constructor.
     */
    private val locationService: LocationService by lazy {
        BaseApp.getApplication().assembly.getInstance(LocationService::class.java)
    }
    private val favoritesService: FavoritesService by lazy {
        BaseApp.getApplication().assembly.getInstance(FavoritesService::class.java)
    }
    private val fileUploadService: FileUploadApiService by lazy {
        BaseApp.getApplication().assembly.getInstance(FileUploadApiService::class.java)
    }

    /**
     * Draft deletion runs through this one collector. The stored draft is removed on the IO
     * dispatcher and then draftId is cleared, so later edits and commits no longer write to it.
     */
    init {
        viewModelScope.launch {
            requestDeleteDraftFlow.collect {
                draftId?.let { id -> withContext(Dispatchers.IO) { draftRepository.deleteDraft(id) } }
                draftId = null
            }
        }
    }

    /** The task, loaded anew on each [request]. */
    fun getTaskFlow(moduleId: Int, taskId: Int): Flow<TaskDetailsUiModel> {
        this.moduleId = moduleId
        // transformLatest cancels a load still running when request fires again, so only the
        // latest task is stored and emitted.
        return requestFlow.transformLatest {
            val loaded = loadTask(moduleId, taskId)
            task = loaded
            // This model carries only the task in the process state, with no review, fields,
            // drafts or location; the form itself comes later from startInput into processFlow.
            emit(TaskDetailsUiModel(loaded, null, emptyList(), null, null, TaskDetailsUiModel.State.Process()))
        }
    }

    fun request() {
        // tryEmit always succeeds here thanks to the replay slot, so repeated calls simply
        // overwrite the pending request.
        requestFlow.tryEmit(Unit)
    }

    /** Starts the answer asked for: the start location is asked when the task wants it. */
    fun getInputFlow(analyticData: AnalyticData): Flow<Unit> = inputRequestFlow.onEach { answer ->
        val context = BaseApp.getApplication().assembly.getInstance(Context::class.java)
        // Free space of zero or less fails the flow with NoInternalSpaceThrowable before any draft
        // is touched.
        if (context.availableSpaceOnDevice <= 0) throw TaskProcessScreen.NoInternalSpaceThrowable()
        // awaitTask suspends until getTaskFlow has stored a task, so an input request made before
        // the load ends waits instead of failing.
        startInput(awaitTask(), answer)
    }.map { }

    fun requestInput(answer: Answer) {
        inputRequestFlow.tryEmit(answer)
    }

    fun getDraftListFlow(taskId: Int): Flow<DraftList> = draftListFlow

    /** Offers the task's drafts; without any a new answer starts. */
    fun requestDraftList() {
        viewModelScope.launch {
            val task = awaitTask()
            val drafts = withContext(Dispatchers.IO) { draftRepository.getDraftsByTask(task.id) }
            // A task at its answer limit also goes straight to a new answer, which startInput
            // turns into the limit state without creating a draft.
            if (drafts.isEmpty() || task.isLimitReached) {
                requestInput(Answer.New())
            } else {
                draftListFlow.emit(
                    DraftList(
                        drafts.map { TaskDetailsUiModel.Drafts.Draft(it.id, it.createdAt) },
                        draftId?.let { id -> drafts.firstOrNull { it.id == id } }
                            ?.let { TaskDetailsUiModel.Drafts.Draft(it.id, it.createdAt) },
                        multipleDraftIsEnabled
                    )
                )
            }
        }
    }

    /** Emits once when the company has a support contact the user can turn to. */
    fun requestSupport(): Flow<Unit> = flow {
        val configuration = BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java).configuration
        val support = configuration.support
        // Any one of phone, mail or faq being non-empty is enough. Otherwise the flow completes
        // without emitting, and a missing support block does the same.
        if (support != null && (!support.phone.isNullOrEmpty() || !support.mail.isNullOrEmpty() || !support.faq.isNullOrEmpty())) emit(Unit)
    }

    fun onFieldChanged(field: FieldModel, input: Field.Input?, error: Field.Error?) {
        // A field that loses the focus as its row is drawn again commits the same text: nothing changes then
        if (field.id in inputs && inputs[field.id] == input && error == null) return
        viewModelScope.launch {
            inputs[field.id] = input
            changedFields += field.id
            // currentFields rebuilds every field with a null error, so the emitted list carries at
            // most this field's error, and the errors shown before on other fields are cleared.
            updateFieldFlow.emit(currentFields().map { if (it.field.id == field.id) Field(field, input, error) else it })
            val id = draftId
            // The input is written to the draft after the UI update. Without an open draft the
            // change stays only in the inputs map.
            if (id != null) withContext(Dispatchers.IO) { draftRepository.saveAnswer(id, field, input) }
        }
    }

    fun onCommitChanges(reason: Commit.Reason) {
        // Takes a snapshot of the changed ids. The set isn't cleared here, so later commits still
        // include earlier changes until startInput clears it.
        commitFlow.tryEmit(Commit(reason, changedFields.toList()))
    }

    /** Keeps the [fields] in the draft; offline, tells the user the answer waits in the draft. */
    fun onCommit(fields: List<Field>, commit: Commit) {
        viewModelScope.launch {
            val id = draftId
            // Every given field is rewritten, not only the changed ones; nothing is saved without
            // an open draft.
            if (id != null) withContext(Dispatchers.IO) {
                fields.forEach { draftRepository.saveAnswer(id, it.field, it.input) }
            }
            if (commit.reason is Commit.Reason.SendOffline) {
                // Only the offline reason shows the dialog, and closing it leaves the screen; Exit
                // just saves.
                dialog(TaskDraftOfflineSaveDialog { navigate(Navigation.Back()) })
            }
        }
    }

    fun onDeleteDraftClick() {
        requestDeleteDraftFlow.tryEmit(Unit)
    }

    fun onSendClick(fields: List<Field>, analyticData: AnalyticData) {
        viewModelScope.launch { sendTask(fields, analyticData) }
    }

    fun onFavoriteClick(value: Boolean) {
        // Does nothing before the task has loaded.
        val task = task ?: return
        viewModelScope.launch(Dispatchers.IO) {
            val module = BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
                .getModuleConfiguration(moduleId)
            // Stored under a task-typed key, with the module's title, or empty text when the
            // module has no configuration.
            favoritesService.updateFavorite(FavoriteOfflineBean().apply {
                setId(EntityKey(FavoriteBean.TYPE_TASK, task.id))
                setFavorite(value)
                setName(task.name)
                setModuleId(moduleId)
                setModuleName(module?.title.orEmpty())
            })
            // Reports the value that was asked for, after the update returns.
            favoriteFlow.emit(value)
        }
    }

    /** Where the device is now, or null when it can't tell and the user goes on without it. */
    suspend fun requestLocation(): TaskDetailsUiModel.Location? = getLocationFlow(false, AnalyticData()).first()

    /**
     * The location, asked while [GeolocationRequestDialog] shows. Without access to it, or when none is
     * found, the user tries again or goes on without it; when [required], he leaves the task instead
     * and the flow fails with [LocationUnavailableThrowable].
     */
    internal fun getLocationFlow(required: Boolean, analyticData: AnalyticData): Flow<TaskDetailsUiModel.Location?> = flow {
        while (true) {
            // Each round shows the request dialog and suspends until either callback completes
            // found, with a location or a failure value. A later second completion is ignored.
            val found = CompletableDeferred<Any>()
            dialog(GeolocationRequestDialog(viewModelScope, locationService, { found.complete(it) }, { found.complete(it) }))
            val location = found.await()
            if (location is GeolocationRequestDialog.Location) {
                // The time is in Unix seconds, taken from the device clock when the location
                // arrives.
                return@flow emit(TaskDetailsUiModel.Location(location.lat, location.lng, System.currentTimeMillis() / 1000L))
            }
            val context = BaseApp.getApplication().assembly.getInstance(Context::class.java)
            // This is read after the failure, so the dialog chosen reflects whether location
            // services are off at that moment.
            val gpsDisabled = !LocationManagerCompat.isLocationEnabled(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            val retry = CompletableDeferred<Boolean>()
            dialog(
                if (location is SecurityException || gpsDisabled) {
                    GeolocationUnavailableDialog(required, gpsDisabled, { retry.complete(true) }, { retry.complete(false) })
                } else {
                    GeolocationRetryDialog(required, { retry.complete(true) }, { retry.complete(false) })
                }
            )
            if (!retry.await()) {
                // Declining when not required yields a null location. When the location is
                // required, the screen is left and the flow fails.
                if (!required) return@flow emit(null)
                navigate(Navigation.Back())
                throw LocationUnavailableThrowable()
            }
        }
    }

    internal fun checkErrors(fields: List<Field>) {
        // Fails if any field has an error, carrying the whole list; a list with no errors returns
        // normally.
        if (fields.any { it.error != null }) throw ValidateFieldFailedThrowable(fields)
    }

    /** Marks the required fields left empty. */
    internal fun checkRequired(fields: List<Field>): List<Field> = fields.map {
        // Adds IsRequired to required fields without a value, replacing any error they had, and
        // returns the others unchanged. A text of spaces only counts as empty.
        if (it.field.isRequired && !hasValue(it.input)) Field(it.field, it.input, Field.Error.IsRequired()) else it
    }

    /** Uploads the files picked on the device; their inputs then name the uploaded file. */
    internal suspend fun uploadFiles(fields: List<Field>): List<Field> = fields.map { field ->
        val input = field.input as? Field.Input.File ?: return@map field
        // Non-file fields, files that already have a remote url and files with no local path are
        // returned as they are, so no file is uploaded twice.
        if (input.remote != null || input.local.isEmpty()) return@map field
        val path = if (input.local.contains("://")) input.local else "file://${input.local}"
        val response = fileUploadService.uploadFile(field.field.id, path, object : UploadProgressRequestBody.ProgressListener {
            override fun onRequestProgress(bytesWritten: Long, contentLength: Long) {}
        })
        // An error response aborts the whole mapping with a CodeException, and the fields already
        // uploaded in this call are not returned.
        response.error?.let { throw CodeException(it.code, it.message) }
        // A response with neither an error nor a success marks just this field NotValidInput.
        val uploaded = response.success ?: return@map Field(field.field, input, Field.Error.NotValidInput())
        // The local path is kept and the remote url added. The server's size replaces the local
        // one when given, and any earlier error on the field is cleared.
        Field(field.field, input.copy(remote = Field.Input.File.Remote(uploaded.url.orEmpty()), size = uploaded.size ?: input.size), null)
    }

    /** Sends the answer (a rework of [attemptId] when set); gives the sent state, or the fields the server rejected. */
    internal suspend fun sendAnswers(model: TaskDetailsUiModel, fields: List<Field>, address: TaskDetailsUiModel.Location?): TaskDetailsUiModel {
        // The stored draft supplies the start location and time when this session has none, as
        // after reopening a draft.
        val draft = draftId?.let { withContext(Dispatchers.IO) { draftRepository.getDraft(it) } }
        // With a stored latitude, a missing longitude or time becomes 0; without a latitude there
        // is no start location.
        val start = startLocation ?: draft?.startLat?.let { TaskDetailsUiModel.Location(it, draft.startLng ?: 0.0, draft.startTime ?: 0) }
        val response = apiService.sendAnswers(
            model.task.id,
            attemptId,
            fields.mapNotNull { toPost(it) },
            GeoLocationPostDto(
                startTime = startTime ?: draft?.startTime,
                startGeolocation = start?.let { GeoLocationPostDto.Geolocation(it.lat, it.lng) },
                sendGeolocation = address?.let { GeoLocationPostDto.Geolocation(it.lat, it.lng) }
            )
        )
        // A missing error code becomes 0.
        response.error?.let { throw CodeException(it.code ?: 0, it.message) }
        val success = response.success
        // Holds the ids of the fields the server rejected. For example, errors for ids 4 and 7
        // mark both fields NotValidInput, and the model is returned still in its process state.
        val errors = success?.errors.orEmpty().map { it.fieldId }.toSet()
        val answers = fields.map { if (it.field.id in errors) Field(it.field, it.input, Field.Error.NotValidInput()) else it }
        if (errors.isNotEmpty()) return model.copy(answers = answers)
        // When the response carries a task, its mapped model is used; otherwise the task that was
        // answered.
        val sentTask = success?.task?.let { taskRepository.toModel(it) } ?: model.task
        // The sent state has no review or drafts and keeps the start location that was sent.
        return TaskDetailsUiModel(sentTask, null, answers, null, start, TaskDetailsUiModel.State.Sent())
    }

    /**
     * Builds one field's post body by input type. A field without input is left out, an empty
     * chooser comment is sent as null, and a file is sent by its remote url or, when it has none,
     * its local path.
     */
    private fun toPost(field: Field): AnswerPostDto? = when (val input = field.input) {
        null -> null
        is Field.Input.Text -> AnswerPostDto(id = field.field.id, value = input.value)
        is Field.Input.Chooser -> AnswerPostDto(
            id = field.field.id,
            optionIds = input.values.map { it.optionId },
            comment = input.comment.ifEmpty { null }
        )
        is Field.Input.File -> AnswerPostDto(
            id = field.field.id,
            value = input.remote?.url ?: input.local,
            fileSize = input.size,
            time = input.geolocation?.time,
            geolocation = input.geolocation?.let { GeoLocationPostDto.Geolocation(it.lat, it.lng) }
        )
    }

    /**
     * A file counts as filled when it has either a local path or a remote url.
     */
    private fun hasValue(input: Field.Input?): Boolean = when (input) {
        null -> false
        is Field.Input.Text -> input.value.isNotBlank()
        is Field.Input.File -> input.local.isNotEmpty() || input.remote != null
        is Field.Input.Chooser -> input.values.isNotEmpty()
    }

    /**
     * Polls every 50 ms until getTaskFlow has stored a task, with no timeout; only cancelling the
     * calling coroutine ends the wait early.
     */
    private suspend fun awaitTask(): TaskModel {
        while (true) {
            task?.let { return it }
            delay(50)
        }
    }

    /**
     * Lists every field of the task in order, each with its stored input and no error. The list is
     * empty before the task has loaded.
     */
    private fun currentFields(): List<Field> = task?.fields.orEmpty().map { Field(it, inputs[it.id], null) }

    /** Opens the answer: a new draft, a stored draft, or a sent answer being reworked. */
    private suspend fun startInput(task: TaskModel, answer: Answer) {
        // Per-answer state is reset first, so nothing carries over from the answer opened before.
        changedFields.clear()
        inputs.clear()
        attemptId = null
        startLocation = null
        var review: TaskDetailsUiModel.Review? = null
        // A task at its limit emits only the limit state. draftId is not touched, and no draft is
        // created or loaded.
        if (task.isLimitReached) {
            processFlow.emit(TaskDetailsUiModel(task, null, emptyList(), null, null, TaskDetailsUiModel.State.Limit(false)))
            return
        }
        when (answer) {
            is Answer.New -> {
                // With replace, all the task's stored drafts are deleted before the new one is
                // created.
                if (answer.replace) withContext(Dispatchers.IO) { draftRepository.deleteDraftsOfTask(task.id) }
                startTime = System.currentTimeMillis() / 1000L
                startLocation = if (task.geolocation?.onStart == true) {
                    // A failed or declined location request leaves the start location null and
                    // does not stop the new answer.
                    runCatching { requestLocation() }.getOrNull()
                } else null
                // The new draft records the start time and location, so reopening it later
                // restores them.
                draftId = withContext(Dispatchers.IO) {
                    draftRepository.createDraft(task.id, task.name, null, startTime, startLocation)
                }
            }
            is Answer.Draft -> {
                draftId = answer.id
                val draft = withContext(Dispatchers.IO) { draftRepository.getDraft(answer.id) }
                // A draft made for a rework keeps its attempt id, so sending it still reworks that
                // answer.
                attemptId = draft?.attemptId
                startTime = draft?.startTime
                startLocation = draft?.startLat?.let { TaskDetailsUiModel.Location(it, draft.startLng ?: 0.0, draft.startTime ?: 0) }
                // Stored inputs are read for the task's current fields and replace the cleared
                // map.
                inputs.putAll(withContext(Dispatchers.IO) { draftRepository.getAnswers(answer.id, task.fields) })
            }
            is Answer.Attempt -> {
                attemptId = answer.id
                // A failed load is told and opens nothing, so no empty draft stands for the answer
                val details = try {
                    val detailsResponse = apiService.getAnswersDetails(answer.id)
                    detailsResponse.error?.let { throw CodeException(it.code ?: 0, it.message) }
                    detailsResponse.success?.answer
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    message(CommonMessage.error(e))
                    return
                }
                review = details?.let { toReview(it) }
                details?.fields?.forEach { sent ->
                    val field = task.fields.firstOrNull { it.id == sent.id } ?: return@forEach
                    // Sent values are mapped by the local field's type, and sent fields the task
                    // doesn't have are skipped. A file becomes a remote input with an empty local
                    // path, the text after the last slash (photo.jpg from a/b/photo.jpg) and size
                    // 0 when none was sent.
                    inputs[field.id] = when (field.type) {
                        is FieldModel.Type.Chooser -> Field.Input.Chooser(
                            sent.optionIds.orEmpty().map { Field.Input.Chooser.Option(it) },
                            sent.comment.orEmpty()
                        )
                        is FieldModel.Type.File -> sent.value?.let {
                            Field.Input.File("", Field.Input.File.Remote(it), it.substringAfterLast('/'), sent.fileSize ?: 0)
                        }
                        is FieldModel.Type.Text -> sent.value?.let { Field.Input.Text(it) }
                    }
                }
                startTime = System.currentTimeMillis() / 1000L
                // A fresh draft holds the rework, with every task field saved, null inputs
                // included, so the draft mirrors the sent answer from the start; no start location
                // is recorded.
                draftId = withContext(Dispatchers.IO) {
                    draftRepository.createDraft(task.id, task.name, answer.id, startTime, null).also { id ->
                        task.fields.forEach { draftRepository.saveAnswer(id, it, inputs[it.id]) }
                    }
                }
            }
        }
        // The list is read after any new draft is created, so that draft is among the results and
        // can be selected.
        val drafts = withContext(Dispatchers.IO) { draftRepository.getDraftsByTask(task.id) }
            .map { TaskDetailsUiModel.Drafts.Draft(it.id, it.createdAt) }
        val selected = drafts.firstOrNull { it.id == draftId }
        // The drafts model is built only when the open draft is among the stored ones; otherwise
        // the form gets no drafts.
        processFlow.emit(
            TaskDetailsUiModel(
                task,
                review,
                currentFields(),
                selected?.let { TaskDetailsUiModel.Drafts(drafts, it, multipleDraftIsEnabled) },
                startLocation,
                TaskDetailsUiModel.State.Process()
            )
        )
    }

    /** The reviewer's verdict on a sent answer: its status, comment, points and the comments on its fields. */
    private fun toReview(details: AnswerDetailDto) = TaskDetailsUiModel.Review(
        status = when (details.status) {
            "completed" -> StatusMaterial.SUCCESS
            "failed" -> StatusMaterial.FAILURE
            "refinement" -> StatusMaterial.IN_PROGRESS
            "checking" -> StatusMaterial.ON_CHECKING
            else -> StatusMaterial.NONE
        },
        taskReview = details.reviewer?.let { TaskDetailsUiModel.Review.TaskReview(toUser(it), details.reviewDate, details.comment.orEmpty()) },
        points = if (details.task.isRating == 1) TaskDetailsUiModel.Review.Points(details.answerPoints ?: 0, details.task.maxPoints ?: 0) else null,
        fieldsReview = details.fields.mapNotNull { field ->
            field.reviewerComments?.let { comments ->
                TaskDetailsUiModel.Review.FieldReview(field.id, comments.map { TaskDetailsUiModel.Review.Comment(it.id, toUser(it.user), it.text, it.sendTime) })
            }
        }
    )

    /**
     * An empty avatar gives no image. Any type other than admin or integration counts as a
     * manager.
     */
    private fun toUser(user: AnswerDetailDto.UserDto) = TaskDetailsUiModel.Review.User(
        user.name.orEmpty(),
        user.avatar.takeIf { it.isNotEmpty() }?.let { ImageModel(FileModel(it)) },
        when {
            // Deletion is checked before the type, so a deleted admin shows as deleted.
            user.isDeleted == 1 -> TaskDetailsUiModel.Review.User.Type.TypeDeleted
            user.type == "admin" -> TaskDetailsUiModel.Review.User.Type.TypeAdmin
            user.type == "integration" -> TaskDetailsUiModel.Review.User.Type.TypeIntegration
            else -> TaskDetailsUiModel.Review.User.Type.TypeManager
        }
    )
}
