/*
 * Drives the details screen of one learning program. It loads the program through the interactor,
 * splits the result into header, sections, progress and rating parts, and pushes each part to the
 * view. Taps on materials are routed to the matching viewer screen after download and network
 * checks. It also manages the program's offline download, reacting both to user actions and to
 * download callbacks filtered by the program id. Fields such as newStatus, isRatingShown and
 * isNodeCompletedDialogShowed outlive single reloads and decide whether the rating bar, the
 * rate-app prompt and the node completion dialog appear. Background work runs on two main-thread
 * coroutine contexts that destroy cancels.
 */
package com.elberex.learningprograms.screens.details

import android.content.Intent
import android.provider.Settings
import androidx.core.app.ActivityCompat
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.conference_api.VideoConferenceProvider
import com.elberex.core.app.BaseApp
import com.elberex.core.data.AdapterPositionComponent
import com.elberex.core.data.AddMarkAvailableComponent
import com.elberex.core.data.ApiFileComponent
import com.elberex.core.data.CommentsCountComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.DownloadableComponent
import com.elberex.core.data.HasImagesComponent
import com.elberex.core.data.HasMaterialsComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageWideErrorResourceComponent
import com.elberex.core.data.InRatingComponent
import com.elberex.core.data.IsAllowCommentingComponent
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.IsFavoriteComponent
import com.elberex.core.data.IsFileUploadAllowed
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.IsMaterialUnsupportedComponent
import com.elberex.core.data.IsMobileIncompatComponent
import com.elberex.core.data.IsNecessarilyComponent
import com.elberex.core.data.IsOfflineComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.LinkComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.MapComponent
import com.elberex.core.data.PdfSettingsComponent
import com.elberex.core.data.PointsFromMaxPointsComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.ScormDataComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.StatusWithTextComponent
import com.elberex.core.data.TagListComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.api.PdfSettings
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.di.annotations.IsAppFromMarket
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.di.annotations.TestStrictMode
import com.elberex.core.getModuleConfiguration
import com.elberex.core.isPdf
import com.elberex.core.module.ModuleSettingsParser
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.ResultListener
import com.elberex.core.screens.details.BaseDetailsPresenter
import com.elberex.core.screens.profile.ProfileModuleLauncher
import com.elberex.core.services.DownloadProgressListener
import com.elberex.core.services.MaterialDoesNotExistsException
import com.elberex.core.services.QualityDownloadable
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.rate_app.RateAppService
import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.core.services.repository.Source
import com.elberex.core.services.repository.runCoroutine
import com.elberex.core.services.repository.runCoroutineWithEmitter
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.toBoolean
import com.elberex.core.toggle
import com.elberex.core.view.adapters.tags.ChipListener
import com.elberex.downloadable.Downloadable
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.data.model.LearningItemNextNodeModel
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.data.models.LearningItemNodeModel
import com.elberex.learningprograms.deeplinks.LearningProgramFormatter
import com.elberex.learningprograms.deeplinks.LearningProgramFormatterArguments
import com.elberex.learningprograms.dialogs.NodeCompleteDialog
import com.elberex.learningprograms.dialogs.NodeOfflineDialog
import com.elberex.learningprograms.dialogs.NodeUnsupportedDialog
import com.elberex.learningprograms.services.LearningProgramStringProvider
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import com.elberex.learningprograms.services.StatusMaterialProvider
import com.elberex.learningprograms.services.with
import com.elberex.screens.ResultScreenArguments
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

/**
 * Only strings, network state and three flags are injected; every other service is looked up from
 * BaseApp's assembly while the presenter is being constructed, so the application assembly must be
 * ready before this class is created. The presenter is its own listener for component clicks,
 * download progress, chips and the result of the material-not-available screen.
 */
class LearningProgramDetailsPresenter @Inject constructor(
    val stringProvider: LearningProgramStringProvider,
    val networkStateProvider: NetworkStateProvider,
    @IsTablet val isTablet: Boolean,
    @IsAppFromMarket val isMarket: Boolean,
    @TestStrictMode val strictMode: Boolean
) : BaseDetailsPresenter<LearningProgramsRouter, LearningProgramDetailsView, LearningProgramDetailsInteractor, LearningProgramDetailsArgument>(),
    OnComponentClickListener, DownloadProgressListener, ChipListener, CoroutineScope,
    ResultListener<Any?> {

    /**
     * Set to true by each material branch of onComponentClick and by showTestDialog paths; nothing
     * in this class resets it.
     */
    var isFromMaterial = false
    private var isProgramFinished = false
    private var isFeedbackAvailable = false
    private val tracker = BaseApp.getApplication().assembly.getInstance(
        LearningProgramsAnalyitcService::class.java
    )
    private val statusMaterialProvider = BaseApp.getApplication().assembly.getInstance(
        StatusMaterialProvider::class.java
    )
    private val timeHandler = BaseApp.getApplication().assembly.getInstance(
        ElberexTimeHandler::class.java
    )
    private val rateAppService = BaseApp.getApplication().assembly.getInstance(
        RateAppService::class.java
    )
    private val keyStore = BaseApp.getApplication().assembly.getInstance(
        KeyValueStore::class.java
    )
    private val config = BaseApp.getApplication().assembly.getInstance(
        ConfigurationManager::class.java
    )
    /**
     * Rebuilt on each successful load from the screen's analytic arguments plus program id and
     * name; it stays null until the first load and is passed unchanged to tracker calls and to
     * event navigation.
     */
    private var analyticData: LearningProgramsAnalyitcService.AnalyticData? = null

    /**
     * newStatus follows the program's first status after every setData, while this class never
     * assigns oldStatus, so a difference between the two (for example ASSIGNED against SUCCESS) is
     * what marks a status change for the node dialog and the rate-app check.
     */
    @JvmField
    var oldStatus = StatusMaterial.ASSIGNED

    @JvmField
    var newStatus = StatusMaterial.ASSIGNED
    /**
     * The last parts passed to setData; clicks, favorites, the offline flag and rating checks read
     * them later, so until the first successful load they are null and those actions fall back or
     * do nothing.
     */
    private var header: ComponentData? = null
    private var programProgressComponent: ComponentData? = null
    private var ratingComponent: ComponentData? = null

    @JvmField
    val updateFlow = MutableSharedFlow<Unit>()
    private val videoConference = BaseApp.getApplication()
        .assembly
        .getInstance(VideoConferenceProvider::class.java)
        .videoConference

    /**
     * Sections from the last load; each section's ListComponent holds the material items, which
     * are searched by id, scanned for the first unpassed position and checked for the upload flag.
     */
    private var sections: List<ComponentData> = emptyList()
    private var feedbackCount = 0
    private var isMaterialExists = true
    /**
     * Once true, isCanShowNodePassedDialog returns false, so the node completion dialog appears at
     * most once per presenter.
     */
    private var isNodeCompletedDialogShowed = false
    /**
     * Total bytes of downloads already queued, refreshed on every reloadData and handed to the
     * quality and download dialogs.
     */
    private var reservedSize = 0L
    /**
     * Taken from the header's DownloadableComponent; while null the download button is hidden and
     * pause, continue and download-now actions return without effect.
     */
    private var downloadable: Downloadable? = null
    /**
     * Set by onResult; showed() then calls onDownloadClick again, which skips the unsupported
     * check once and clears this flag.
     */
    private var needDownload = false
    private var isChangeAssessments = false
    /**
     * Set when the edit-rating screen is opened; setResultArguments uses it to choose the toast,
     * and it satisfies the status part of isCanShowRateAppDialog.
     */
    private var isFromRating = false
    /**
     * True when any material in any section carries IsFileUploadAllowed; passed to the quality and
     * download dialogs.
     */
    private var isUploadAllowed = false
    private var isScrolled = false
    /**
     * Phone-only latch: once the rating bar has been shown it stays true, so the bar is offered at
     * most once per presenter.
     */
    private var isRatingShown = false
    /**
     * Guards the first-load tracking events so they fire once per load even if onSuccess runs more
     * than once; onCompleted resets it.
     */
    private var contentShowed = false

    /**
     * Main.immediate scope with a SupervisorJob, so a failing child does not cancel its siblings;
     * used for the flow collector and the node dialog check, and cancelled in destroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Context behind the CoroutineScope interface, used by the bare launch calls; destroy cancels
     * it together with scope.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    /**
     * Material types that cannot be opened while the program download is queued or unfinished;
     * onComponentClick shows a waiting or in-queue dialog for them instead.
     */
    private val typesForWaitDownloading = arrayOf(
        DOCUMENT_TYPE,
        PRESENTATION_TYPE,
        TABLE_TYPE,
        FILE_TYPE
    )

    /**
     * Material types that need a connection unless the whole program is downloaded; without one,
     * onComponentClick shows the no-internet dialog.
     */
    private val typesForNeedOnline = arrayOf(
        DOCUMENT_TYPE,
        PRESENTATION_TYPE,
        TABLE_TYPE,
        IMAGE_TYPE,
        FILE_TYPE,
        HTML_TYPE,
        SCORM_TYPE,
        VIDEO_TYPE
    )

    private val typesForNeedDownloading = arrayOf<String>()

    /**
     * Starts the content and first-load timers keyed by the screen class name; reloadData's
     * callbacks stop them.
     */
    override fun viewCreated() {
        super.viewCreated()
        tracker.startLoadContentScreenEvent(this.screen::class.java.name)
        tracker.startFirstLoadScreenEvent(this.screen::class.java.name)

        scope.launch {
            updateFlow.collect {
                // update info
            }
        }
    }

    /**
     * Registers for download callbacks on every show, paired with the unregister in hided, so
     * progress only reaches the view while the screen is visible. A pending needDownload replays
     * the download click, as happens after returning from the material-not-available screen.
     */
    override fun showed() {
        super.showed()
        interactor.clearFirstVideoWatched()
        interactor.registerDownloadProgressListener(this)
        if (needDownload) {
            onDownloadClick()
        }
    }

    override fun hided() {
        super.hided()
        interactor.unregisterDownloadProgressListener(this)
    }

    /**
     * Starts two independent loads: the size already reserved by queued downloads and the program
     * itself; the program callbacks set sections, header state and the loaded or invalid view
     * state.
     */
    override fun reloadData() {
        tracker.startCategoriesLoadEvent()

        runCoroutineWithEmitter(MainThreadEmitBuilder<Long>()
            .onSuccess { received: Long, _: Source? -> reservedSize = received }
            .build()
        ) {
            // Sums sizes of all queued downloads; an entry without a downloadable counts as 0, so
            // an empty queue gives 0.
            interactor.getDownloadsInQueue()
                .sumOf {
                    it.downloadable?.size ?: 0L
                }
        }

        // The success callback can run for more than one Source; each run redraws everything
        // through setData, while the first-load event and placeholder logic below depend on which
        // source delivered it.
        interactor.getLearningProgram(
            arguments.id,
            arguments.parentId,
            MainThreadEmitBuilder<ComponentData>()
                .onSuccess { data: ComponentData, source: Source? ->
                    val mapComponent = data.data[MapComponent::class.java] as? MapComponent

                    // Stays false unless the header carries HasMaterialsComponent; a result
                    // without a MapComponent also leaves it false.
                    var isMaterialExist = false

                    if (mapComponent != null) {
                        // Assumes a source is always given with a map result; a null source throws
                        // here.
                        tracker.checkpointMaterialsLoadEvent(source!!.name)

                        // A missing sections component, or one without a ListComponent, yields an
                        // empty list rather than failing.
                        sections = (mapComponent.map["sections_component"] as ComponentData?)
                            ?.data
                            ?.get(ListComponent::class.java)
                            ?.let { (it as? ListComponent)?.items }
                            ?: emptyList()

                        val header = mapComponent.map["header_component"] as ComponentData?
                        isMaterialExist = header?.contains(HasMaterialsComponent) == true

                        setData(
                            list = sections,
                            header = header,
                            programProgressComponent = mapComponent.map["progress_component"] as ComponentData?,
                            ratingComponent = mapComponent.map["rating_component"] as ComponentData?
                        )

                        // Only the first success of a load stops the first-load timer and starts
                        // the second one; later successes in the same load skip this.
                        if (!contentShowed) {
                            this.contentShowed = true
                            tracker.stopFirstLoadScreenEvent(
                                this.screen::class.java.name,
                                source!!
                            )
                            tracker.startSecondLoadScreenEvent(this.screen::class.java.name)
                        }

                        // Runs on every success: a pending materialId is opened once and cleared,
                        // otherwise the list scrolls to the highlighted or first unpassed
                        // material.
                        scrollToMaterial()
                        analyticData = with(
                            arguments.analyticData,
                            ("program_id" to ((header?.data?.get(IdComponent::class.java) as? IdComponent)?.id)),
                            ("program_name" to ((header?.data?.get(TitleComponent::class.java) as? TitleComponent)?.title))
                        )
                    }

                    // A non-network result (including a null source) without materials shows the
                    // placeholder and leaves isMaterialExists untouched, waiting for the network
                    // result. A network result always takes the else branch, even when it has no
                    // materials, and records the real value.
                    if (source != Source.NETWORK && !isMaterialExist) {
                        view.showPlaceHolder()
                    } else {
                        isMaterialExists = isMaterialExist

                        if (isTablet) {
                            view.hidePlaceHolder()
                        }
                        view.onDataLoaded()
                        onDataLoaded()
                    }

                    // Flattens the items of all sections; isUploadAllowed becomes true if at least
                    // one of them allows file upload.
                    val materials = sections.mapNotNull { (it.data[ListComponent::class.java] as? ListComponent)?.items }.flatten()
                    isUploadAllowed = materials.any { it.contains(IsFileUploadAllowed) }
                    return@onSuccess
                }
                .onError { error ->
                    if (error is MaterialDoesNotExistsException) {
                        // Only a missing-material error changes state; other errors keep the
                        // previous value, so onCompleted can still show content.
                        isMaterialExists = false
                    }
                }
                .onCompleted {
                    // Resetting contentShowed lets the next reload track its first load again.
                    contentShowed = false
                    tracker.stopSecondLoadScreenEvent(this.screen::class.java.name)
                    tracker.stopLoadContentScreenEvent(this.screen::class.java.name)

                    // The highlight is cleared after the first load, so later reloads scroll to
                    // the first unpassed material instead.
                    arguments.highlightMaterialId = null

                    // A missing program invalidates the screen; otherwise the node completion
                    // check runs on scope after all results have arrived.
                    if (!isMaterialExists) {
                        view.onDataNotLoaded()
                        onDataInvalid()
                    } else {
                        scope.launch {
                            if (isCanShowNodePassedDialog()) requestNextNodeDialog()
                        }
                    }
                }
                .build())
    }

    /**
     * True only for SUCCESS or FAILURE, and not on a phone where the bar was already shown. A null
     * ratingComponent does not block it, since null == false is false, whereas updateRatingBar
     * does nothing in that case.
     */
    fun isCanShowRatingBar(): Boolean {
        val currentStatus = (programProgressComponent?.data?.get(StatusComponent::class.java) as? StatusComponent)
            ?.statusMaterials
            ?.firstOrNull()
            ?: StatusMaterial.ASSIGNED

        if (!isTablet && isRatingShown) return false

        if (ratingComponent?.contains(AddMarkAvailableComponent) == false) return false

        return currentStatus == StatusMaterial.SUCCESS ||
            currentStatus == StatusMaterial.FAILURE
    }

    override fun onDataLoaded() {
        super.onDataLoaded()
        view.showContent()
    }

    /**
     * Needs parentId, so it only works when the program was opened as a node of a parent. The next
     * node and update flag are fetched on IO. A CancellationException is rethrown so destroy still
     * stops the coroutine; any other error shows the offline dialog, whose button calls this
     * method again.
     */
    internal fun requestNextNodeDialog() {
        val nodeId = arguments?.parentId ?: return
        launch(coroutineContext) {
            try {
                val nextNode = withContext(Dispatchers.IO) { interactor.getNextNode(screen.module.id, nodeId) }
                val hasUpdate = withContext(Dispatchers.IO) { interactor.getHasUpdate(nextNode.nextNode) }
                showNodeCompleteDialog(nextNode, hasUpdate, nodeId)
            } catch (error: Throwable) {
                if (error is CancellationException) throw error
                error.printStackTrace()

                view.showDialog(
                    NodeOfflineDialog { action ->
                        if (action == NodeOfflineDialog.Action.Button) {
                            requestNextNodeDialog()
                        }
                    }
                )
            }
        }
    }

    /**
     * Picks the dialog from the next-node variant: Available, Retry and Delay share the completion
     * dialog, Completed shows the module result, and Unsupported offers an update. The outcome is
     * taken from newStatus, not from the model.
     */
    internal fun showNodeCompleteDialog(model: LearningItemNextNodeModel, hasUpdate: Boolean, parentId: Int) {
        val trackStatus = model.trackStatus
        val status = newStatus

        val dialog = when (val nextNode = model.nextNode) {
            is LearningItemNextNodeModel.NextNode.Available,
            is LearningItemNextNodeModel.NextNode.Retry,
            is LearningItemNextNodeModel.NextNode.Delay -> {
                // A mutable holder shared by the suspend lambda passed to awaitNodeComplete and by
                // the click handler, so the handler reads whatever it holds at click time instead
                // of a value fixed here.
                val nodeId = Ref.ObjectRef<Int?>()
                val nextNodeId = getNodeId((nextNode as? LearningItemNextNodeModel.NextNode.Available)?.item)

                nodeId.element = nextNodeId

                // On FAILURE the flag tells whether the next node differs from this program: with
                // arguments.id 15, a next node id 15 gives Failed(false) and 16 gives
                // Failed(true). Retry and Delay have no item, so their id is null and the flag is
                // true.
                val items = if (status == StatusMaterial.FAILURE) {
                    val equalsNodeId = arguments.id == nextNodeId
                    NodeCompleteDialog.Status.Completed.CompletionStatus.Failed(!equalsNodeId)
                } else {
                    NodeCompleteDialog.Status.Completed.CompletionStatus.Success()
                }

                // Only a Delay node carries a date, formatted by timeHandler; other variants pass
                // null.
                val date = if (nextNode is LearningItemNextNodeModel.NextNode.Delay) {
                    NodeCompleteDialog.Status.Completed.Date(timeHandler, nextNode.date)
                } else {
                    null
                }

                // Passed to the dialog, which shows its button once this returns: at once when the
                // next node is known, else after awaitNodeComplete has waited for it.
                val showDialog: suspend () -> Unit = {
                    awaitNodeComplete(model, nodeId, parentId, hasUpdate)
                }

                val status = NodeCompleteDialog.Status.Completed(
                    items,
                    date,
                    this,
                    showDialog
                )

                // Navigates by the item type of an Available node: a learning item opens a program
                // screen with animation, an event opens the event screen. If the id holder is
                // null, or the node has no item, the user goes back to the track.
                NodeCompleteDialog(status) {
                    val targetId = nodeId.element
                    if (targetId != null) {
                        when (val item = (nextNode as? LearningItemNextNodeModel.NextNode.Available)?.item) {
                            is LearningItemNodeModel.Item.Learning -> {
                                router.navigate(
                                    LearningProgramsRouter.toProgramScreen(
                                        id = targetId,
                                        parentId = parentId,
                                        isShowAnimation = true
                                    )
                                )
                            }

                            is LearningItemNodeModel.Item.Event ->
                                router.navigate(LearningProgramsRouter.toEventScreen(targetId, parentId, analyticData))
                            null ->
                                router.backToTrack()
                        }
                    } else router.backToTrack()
                }
            }

            is LearningItemNextNodeModel.NextNode.Completed ->
                NodeCompleteDialog(NodeCompleteDialog.Status.ModuleCompleted(trackStatus)) {
                    // Only a successful track returns to the track; for other statuses the
                    // dialog's action does nothing here.
                    if (trackStatus == StatusMaterial.SUCCESS) {
                        router.backToTrack()
                    }
                }

            is LearningItemNextNodeModel.NextNode.Unsupported ->
                NodeUnsupportedDialog(hasUpdate) {
                    // With an available update the user goes to the update screen, otherwise back
                    // to the track.
                    if (hasUpdate) {
                        router.navigate(BaseRouter.toUpdateScreen())
                    } else {
                        router.backToTrack()
                    }
                }
        }

        view.showDialog(dialog)
        // Set after showing, which stops isCanShowNodePassedDialog from asking again.
        isNodeCompletedDialogShowed = true
    }

    /**
     * A learning node's inner item may be null and gives null; an event node always has an item;
     * any other or null input gives null.
     */
    internal fun getNodeId(item: LearningItemNodeModel.Item?): Int? =
        when (item) {
            is LearningItemNodeModel.Item.Learning ->
                item.item?.id
            is LearningItemNodeModel.Item.Event ->
                item.item.id
            else -> null
        }

    override fun onDataInvalid() {
        super.onDataInvalid()
        view.hideContent()
    }

    /**
     * Stores the three parts first, because the rating, favorite and offline logic read the fields
     * rather than the parameters. Then it renders the header, the list, the download state, the
     * progress block and the rating bar, and finally updates newStatus.
     */
    fun setData(
        list: List<ComponentData>,
        header: ComponentData?,
        programProgressComponent: ComponentData?,
        ratingComponent: ComponentData?
    ) {
        this.header = header
        this.programProgressComponent = programProgressComponent
        this.ratingComponent = ratingComponent

        header?.data?.let { headerData ->
            (headerData[DownloadableComponent::class.java] as? DownloadableComponent)
                ?.let {
                    // An absent DownloadableComponent keeps the previous downloadable instead of
                    // clearing it.
                    downloadable = it.downloadable
                }

            view.setTitleHeader((headerData[TitleComponent::class.java] as? TitleComponent)?.title ?: "")

            val itemComponent = headerData[ItemComponent::class.java] as? ItemComponent
            val moduleModel = itemComponent?.value as? LearningItemModel
            val review = moduleModel?.review
            val hasDescription = (headerData[DescriptionComponent::class.java] as? DescriptionComponent) != null
            val hasFeedback = review != null && review.isFeedbackAvailable
            isFeedbackAvailable = hasFeedback

            // "More about" is shown when there is a description, available feedback or a tag list,
            // and hidden only when all three are missing.
            if (hasDescription || hasFeedback) {
                view.showMoreAbout()
            } else if (hasTags()) {
                view.showMoreAbout()
            } else {
                view.hideMoreAbout()
            }

            (headerData[ImageWideErrorResourceComponent::class.java] as? ImageWideErrorResourceComponent)
                ?.let {
                    view.setImage(it.image, it.errorDescResource)
                }

            if ((headerData[IsNecessarilyComponent::class.java] as? IsNecessarilyComponent) != null) {
                view.showNecessarity()
            }

            if ((headerData[InRatingComponent::class.java] as? InRatingComponent) != null) {
                view.showIsRating()
            } else {
                view.hideIsRating()
            }

            (headerData[StatusWithTextComponent::class.java] as? StatusWithTextComponent)
                ?.run {
                    // The run block returns Unit even when the item is not a LearningItemModel, so
                    // hideTakeTo runs only when the status-with-text component is absent.
                    val header = (headerData[ItemComponent::class.java] as? ItemComponent)?.value

                    if (header is LearningItemModel) {
                        view.showTakeTo(
                            text,
                            interactor.getMaterialStatusByDeadlineStatus(deadlineStatus)
                        )
                    }
                }
                ?: view.hideTakeTo()

            // Only adds the offline flag; a header without IsOfflineComponent does not clear it.
            if ((headerData[IsOfflineComponent::class.java] as? IsOfflineComponent) != null) {
                setOffline(true)
            }

            if ((headerData[IsFavoriteComponent::class.java] as? IsFavoriteComponent) != null) {
                view.setIsFavoriteActive()
            } else {
                view.setIsFavoriteInactive()
            }
        }

        view.setData(list)
        updateDownloadableState()

        // Any call to setData marks the program as existing, whatever earlier errors set.
        isMaterialExists = true

        if (programProgressComponent != null) {
            val progress = programProgressComponent.data[StatusComponent::class.java] as? StatusComponent
            val percent = programProgressComponent.data[ProgressComponent::class.java] as? ProgressComponent
            val points = programProgressComponent.data[PointsFromMaxPointsComponent::class.java] as? PointsFromMaxPointsComponent

            // Math.rint rounds halves to even, so 72.5 becomes 72 and 73.5 becomes 74; a missing
            // ProgressComponent gives 0 and the text "0%".
            val percentValue = Math.rint((percent?.count ?: 0F).toDouble()).toInt()
            val percentText = String.format("%d%%", percentValue)

            // Points text appears only when maxPoints is above 0, so a program with no points
            // shows no "x of y" text.
            val pointsText = if (points != null && points.maxPoints > 0) {
                stringProvider.getPointsFromPointsText(points.earnPoints, points.maxPoints)
            } else null

            // Everything is hidden first, so a null status leaves the whole progress block hidden
            // and each branch shows only its own views.
            hideProgressViews()

            when (progress?.statusMaterials?.firstOrNull()) {
                null -> Unit

                StatusMaterial.IN_PROGRESS -> {
                    pointsText?.let { view.showPointsText(it) }

                    view.showProgress(percentValue)
                    view.showPercent(percentText)
                    view.hideIndicator()
                }

                // A finished program swaps the bar for a success or failure indicator and appends
                // the passed or not-passed text, giving for example "80%, " followed by the passed
                // text.
                StatusMaterial.SUCCESS -> {
                    isProgramFinished = true
                    view.showSuccessIndicator()
                    pointsText?.let { view.showPointsText(it) }
                    view.hideProgress()
                    view.showPercent("$percentText, ${stringProvider.passedText}")
                }

                StatusMaterial.FAILURE -> {
                    isProgramFinished = true
                    view.showFailureIndicator()
                    pointsText?.let { view.showPointsText(it) }
                    view.hideProgress()
                    view.showPercent("$percentText, ${stringProvider.notPassedText}")
                }

                else -> {
                    pointsText?.let { view.showPointsText(it) }
                    view.showProgress(percentValue)
                    view.showPercent(percentText)
                    view.hideIndicator()
                }
            }

            if (programProgressComponent.contains(IsAllowCommentingComponent)) {
                view.showCommentsButton()

                (programProgressComponent.data[CommentsCountComponent::class.java] as? CommentsCountComponent)?.let { comments: CommentsCountComponent ->
                    when {
                        // New comments win over the total: 2 new out of 10 shows 2 as new; with 0
                        // new and 10 total it shows 10; with both 0 the counter is hidden.
                        comments.newCommentsCount > 0 ->
                            view.setCommentsNewCount(comments.newCommentsCount)
                        comments.commentCount > 0 ->
                            view.setCommentsCount(comments.commentCount)
                        else ->
                            view.hideCommentsCount()
                    }
                }
            } else view.hideCommentsButton()
        }
        // Runs even without progress data; the status then defaults to ASSIGNED, so the bar is
        // hidden whenever a rating component exists.
        updateRatingBar()

        // Read from the stored field, so a missing progress component sets newStatus back to
        // ASSIGNED.
        val status = (this.programProgressComponent?.data?.get(StatusComponent::class.java) as? StatusComponent)
            ?.statusMaterials
            ?.firstOrNull()
            ?: StatusMaterial.ASSIGNED
        if (status != newStatus) {
            newStatus = status
        }
    }

    /**
     * Expects EditRatingResultScreenArguments; any other type or null makes the cast throw. Only
     * results that follow a rating action show a toast, and only a changed assessment is tracked.
     */
    override fun setResultArguments(args: ResultScreenArguments?) {
        super.setResultArguments(args)
        isChangeAssessments = (args as EditRatingResultScreenArguments).isChangeAssessment
        if (isFromRating && isChangeAssessments) {
            view.showToastChangeAssessments(isCanShowRateAppDialog())
            tracker.sendChangeRatingEvent()
        } else if (isFromRating && !isChangeAssessments) {
            view.showToastThxForReview(isCanShowRateAppDialog())
        }
    }

    /**
     * Priority: a pending materialId opens that material through onComponentClick and is cleared
     * so reloads do not reopen it; if it is not found it stays pending. Without it, the list
     * scrolls to the highlighted material's adapter position, or to the first unpassed material.
     */
    private fun scrollToMaterial() {
        val arguments = arguments
        val materialId = arguments.materialId
        if (materialId != null) {
            getMaterialComponentById(materialId, sections)?.also {
                arguments.materialId = null
                onComponentClick(it, null)
            }
        } else if (arguments.highlightMaterialId == null) {
            view.scrollToMaterial(getFirstNotPassedMaterialPosition(sections), true)
        } else {
            arguments.highlightMaterialId?.let { highlightMaterialId ->
                (getMaterialComponentById(highlightMaterialId, sections)
                    ?.data
                    ?.get(AdapterPositionComponent::class.java) as? AdapterPositionComponent)
                    ?.let { view.scrollToMaterial(it.position, false) }
            }
        }
    }

    /**
     * Shows the like-us dialog and reports the request to rateAppService; the button handlers
     * below close it.
     */
    fun showRateAppDialog() {
        view.showLikeUsDialog()
        rateAppService.onRateRequestEvent()
    }

    private fun isCanShowRateAppDialog(): Boolean {
        val status = (programProgressComponent?.data?.get(StatusComponent::class.java) as? StatusComponent)
            ?.statusMaterials
            ?.firstOrNull()
            ?: StatusMaterial.ASSIGNED
        // Needs all of: not (feedback available with a stored rating below 4), a review that can
        // be launched, and a market build; plus either a fresh SUCCESS or a rating action. For
        // example, feedback available with stored rating 5, review launchable, market build and
        // status changed to SUCCESS gives true; stored rating 3 gives false.
        return ((isFeedbackAvailable && keyStore.getInt(RATING_KEY) < 4) ||
                !rateAppService.isCanLaunchReview || !isMarket).not() &&
                ((status == StatusMaterial.SUCCESS && oldStatus != newStatus) || isFromRating)
    }

    /**
     * Requires a parent node, a status change, no dialog shown yet, a connection and a finished
     * status (SUCCESS or FAILURE); a missing parentId returns false before any other check.
     */
    private fun isCanShowNodePassedDialog(): Boolean {
        val parentId = arguments.parentId ?: return false
        return (oldStatus != newStatus) &&
                !isNodeCompletedDialogShowed &&
                interactor.isOnline() &&
                when ((programProgressComponent?.data?.get(StatusComponent::class.java) as? StatusComponent)
                    ?.statusMaterials
                    ?.firstOrNull()
                    ?: StatusMaterial.ASSIGNED) {
                    StatusMaterial.SUCCESS,
                    StatusMaterial.FAILURE -> true
                    else -> false
                }
    }

    /**
     * Without a rating component nothing changes. Tablets show or hide the bar on each call, while
     * phones show it once and hide it afterwards because isRatingShown stays true.
     */
    private fun updateRatingBar() {
        val materialStatus = (programProgressComponent?.data?.get(StatusComponent::class.java) as? StatusComponent)
            ?.statusMaterials
            ?.firstOrNull()
            ?: StatusMaterial.ASSIGNED

        ratingComponent?.let {
            if (isTablet) {
                if (
                    it.contains(AddMarkAvailableComponent) &&
                    (materialStatus == StatusMaterial.SUCCESS || materialStatus == StatusMaterial.FAILURE)
                ) {
                    view.showRatingBar()
                } else {
                    view.hideRatingBar()
                }
            } else {
                if (
                    !isRatingShown &&
                    it.contains(AddMarkAvailableComponent) &&
                    (materialStatus == StatusMaterial.SUCCESS || materialStatus == StatusMaterial.FAILURE)
                ) {
                    isRatingShown = true
                    view.showRatingBar()
                } else view.hideRatingBar()
            }
        }
    }

    /**
     * Searches the items of all sections, not the sections themselves, and returns the first item
     * whose IdComponent matches; sections without a ListComponent are skipped.
     */
    private fun getMaterialComponentById(materialId: Int, list: List<ComponentData>): ComponentData? =
        list
            .mapNotNull { (it.data[ListComponent::class.java] as? ListComponent)?.items }
            .flatten()
            .firstOrNull { (it.data[IdComponent::class.java] as? IdComponent)?.id == materialId }

    /**
     * Counts section rows and item rows in list order and stops advancing position at the first
     * item whose status contains NONE or ASSIGNED. Sections and items lacking a ListComponent or
     * StatusComponent are not counted at all.
     */
    private fun getFirstNotPassedMaterialPosition(list: List<ComponentData>): Int {
        var reachedNotPassed = false
        var counter = 0
        var position = 0

        list.forEach { section ->
            val listComponent = section.data[ListComponent::class.java] as? ListComponent ?: return@forEach
            counter++
            if (!reachedNotPassed) position++

            listComponent.items.forEach { item ->
                val statusMaterials = item.data[StatusComponent::class.java] as? StatusComponent ?: return@forEach
                // Trace with sections [SUCCESS, ASSIGNED] and [NONE]: section 1 gives counter 1,
                // position 1; SUCCESS gives 2 and 2; ASSIGNED stops position and counter is 3;
                // section 2 makes counter 4; NONE makes it 5. The result is 2, the third row.
                if (!statusMaterials.statusMaterials.contains(StatusMaterial.NONE) && !statusMaterials.statusMaterials.contains(
                        StatusMaterial.ASSIGNED
                    ) && !reachedNotPassed
                ) {
                    position++
                } else {
                    reachedNotPassed = true
                }
                counter++
            }
        }
        // When every counted row is passed, counter equals position and the list scrolls to
        // position 0.
        return if (counter != position) {
            position
        } else {
            0
        }
    }

    /**
     * Resets the progress block before setData shows the views for the current status.
     */
    private fun hideProgressViews() {
        view.hideProgress()
        view.hidePointsText()
        view.hidePercent()
        view.hideDescriptionPercent()
    }

    /**
     * Maps the interactor's status string to the download button state; a status not listed leaves
     * the button as it was. The offline mark is shown only for "download", and a null downloadable
     * hides the button.
     */
    private fun updateDownloadableState() {
        downloadable?.let { downloadable ->
            view.showDownloadButton()

            val downloadStatus = interactor.getDownloadStatus(downloadable)

            when (downloadStatus) {
                "need_update" -> view.showNeedUpdate()
                "in_queue" -> view.showInQueue()
                "downloading" -> view.showDownloading(
                    downloadable.size,
                    interactor.getActualProgress(downloadable)
                )
                "error_no_space" -> view.showErrorNoSpace()
                "error_network" -> view.showErrorNoInternet()
                "paused" -> view.showPausedDownloading(
                    downloadable.size,
                    interactor.getActualProgress(downloadable)
                )
                "download" -> view.showDownloaded(downloadable.size)
                "none" -> view.showNeedDownload(downloadable.size)
            }

            if (downloadStatus == "download") {
                view.showOffline()
            } else {
                view.hideOffline()
            }
        } ?: view.hideDownloadButton()
    }

    /**
     * Reports isMaterialExists to the base presenter.
     */
    override fun loadData() = isMaterialExists

    override fun receiveData() {
        onReceiveSuccess()
    }

    /**
     * Loads the material and its statistic on IO, then derives every line of the test dialog from
     * them; a null material still opens the dialog with mostly empty or null values.
     */
    private fun showTestDialog(materialId: Int) {
        launch(coroutineContext) {
            val material = withContext(Dispatchers.IO) {
                interactor.getMaterial(materialId)
            }?.apply {
                statistic = withContext(Dispatchers.IO) {
                    interactor.getStatistic(materialId)
                }
            }

            val status = statusMaterialProvider.getStatusMaterial(material?.statistic)

            val title = material?.name
            // An untaken test (NONE) shows the dialog title as the result; otherwise the percent
            // appears only if the material allows it, with a missing statistic giving 0.
            val result = when (status) {
                StatusMaterial.NONE -> stringProvider.titleDialogTest
                else -> material?.takeIf { it.isShowPercent }
                    ?.let {
                        stringProvider.getPercent(it.statistic?.percent ?: 0)
                    }
            }

            // Result text only when the material allows it: SUCCESS at exactly 100 percent shows
            // the perfect text, below 100 the passed text, FAILURE the failed text and any other
            // status the check-knowledge text.
            val text = when {
                material != null && material.showResultText() -> {
                    val percent = material.statistic?.percent ?: 0
                    when (status) {
                        StatusMaterial.SUCCESS -> {
                            if (percent == 100) {
                                material.testPerfect
                            } else {
                                material.testPassed
                            }
                        }
                        StatusMaterial.FAILURE -> material.testFailed
                        else -> stringProvider.checkKnowledge
                    }
                }

                else -> EMPTY_STRING
            }

            // A barrier of 0 or less means no threshold line.
            val threshold = if (material != null && material.testBarrier > 0) {
                stringProvider.getThreshold(stringProvider.getPercent(material.testBarrier))
            } else {
                null
            }

            // The "#n" label is built from the user id in the default locale and, like the date,
            // is shown only after at least one attempt.
            val numberTest = String.format(Locale.getDefault(), "#%d", interactor.getUserId())
            val date = timeHandler.getFormattedDate(timeHandler.time)
            val startText = when {
                // Elvis binds tighter than the comparison, so this is attemptsCount > (attempt ?:
                // 0): with 3 allowed and 1 used the button says start again, with 0 used start
                // test, and with 3 used there is no start button.
                material != null && material.attemptsCount > material.statistic?.attempt ?: 0 -> {
                    when {
                        (material.statistic?.attempt ?: 0) != 0 -> {
                            stringProvider.startAgain
                        }
                        else -> {
                            stringProvider.startTest
                        }
                    }
                }

                else -> null
            }

            // Details are offered only after an attempt and when the material allows seeing them.
            val detailsText = if (material != null &&
                (material.statistic?.attempt ?: 0) > 0 &&
                material.allowSeeDetails()
            ) {
                stringProvider.details
            } else {
                null
            }

            // The warning appears only in strict mode while attempts remain.
            val showAlert =
                strictMode && (material?.statistic?.attempt ?: 0) < (material?.attemptsCount ?: 0)
            val showSyncOption = withContext(Dispatchers.IO) {
                interactor.hasOfflineStatistic()
            }

            // Remaining attempts are attemptsCount minus attempts used, for example 3 − 1 = 2; a
            // null material gives 0.
            view.showTestDialog(
                materialId,
                result,
                text,
                threshold,
                startText,
                detailsText,
                numberTest.takeIf { (material?.statistic?.attempt ?: 0) != 0 },
                date.takeIf { (material?.statistic?.attempt ?: 0) != 0 },
                showAlert,
                showSyncOption,
                title,
                (material?.attemptsCount ?: 0) - (material?.statistic?.attempt ?: 0),
                material?.isFileUploadAllowed ?: false
            )
        }
    }

    /**
     * Handles the action items of download dialogs by their type string and returns true when
     * consumed, so onComponentClick stops; an item without a type, or with any other type, returns
     * false.
     */
    private fun dialogsBtnActions(item: ComponentData): Boolean {
        val itemType = (item.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type ?: return false

        return when (itemType) {
            "support" -> {
                router.startSupportScreen()
                true
            }
            "pause" -> {
                pauseDownloading()
                true
            }
            "delete" -> {
                deleteDownloadable()
                true
            }
            "continue",
            "try_again",
            "update" -> {
                continueDownload()
                true
            }
            "to_downloads" -> {
                onGoToDownloadsClick()
                true
            }
            "to_storage" -> {
                onGoToStorageCLick()
                true
            }
            "download_first" -> {
                onDownloadNowClick()
                true
            }
            "hd", "cd" -> {
                // Quality choices apply only to a QualityDownloadable; for any other downloadable
                // the action is consumed with no effect. Offline, only a toast is shown.
                if (interactor.isOnline()) {
                    val qualityDownloadable = downloadable

                    if (qualityDownloadable is QualityDownloadable) {
                        // The "cd" action selects standard quality
                        qualityDownloadable.setQuality(if (itemType == "hd") "hd" else "sd")

                        continueDownload()
                        view.showAddedToDownloadsToast()
                    }
                } else {
                    view.showNoNetworkToast()
                }
                true
            }
            else -> false
        }
    }

    /**
     * Order matters: dialog actions first, then locked items, then items lacking an id or type are
     * ignored, then download and network gates, and only then the per-type viewer. Many branches
     * return early when a required component is missing.
     */
    override fun onComponentClick(item: ComponentData, argument: String?) {
        if (dialogsBtnActions(item)) {
            return
        }

        if (item.contains(IsLockComponent)) {
            tracker.sendAlertOpenUnavailableMaterialEvent()
            view.showMaterialUnavailableDialog()
            return
        }

        val materialId = (item.data[IdComponent::class.java] as? IdComponent)?.id ?: return
        val type = (item.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type ?: return
        // Without a downloadable the status stays "none", which counts as not downloaded.
        var downloadStatus = "none"

        val downloadable = downloadable

        if (downloadable != null) {
            downloadStatus = interactor.getDownloadStatus(downloadable)
        }

        // Unfinished and failed download states count as waiting; with "in_queue" they make up
        // inDownload, so "paused" gives waiting and in download, and "in_queue" gives in download
        // but not waiting.
        val isWaiting = downloadStatus == "downloading"
                || downloadStatus == "error_network"
                || downloadStatus == "paused"
                || downloadStatus == "need_update"
                || downloadStatus == "error_no_space"
        val inDownload = isWaiting || downloadStatus == "in_queue"
        val isDownloaded = downloadStatus == "download"
        // Here "online" means the program is not downloaded and its materials would open from the
        // network.
        val isOnline = !isDownloaded
        val isError = isWaiting

        // A waiting or failed download shows the wait dialog, while a queued one shows the
        // in-queue dialog; both stop the click.
        if (inDownload && typesForWaitDownloading.contains(type)) {
            val downloadableTitle = (item.data[TitleComponent::class.java] as? TitleComponent)?.title ?: EMPTY_STRING

            if (isError) {
                view.showWaitDownloadingDialog(downloadableTitle)
                return
            }
            view.showDownloadableInQueueDialog(downloadableTitle)
            return
        }

        val connected = networkStateProvider.isConnected
        if (!isDownloaded && typesForNeedOnline.contains(type)) {
            if (!connected) {
                view.showNoInternetMaterialsNotDownloadDialog()
                return
            }
        }

        // Offline tests with images cannot open when the program is not downloaded; tests without
        // images pass this check.
        if (type == TEST_TYPE && isOnline && !connected) {
            if (item.contains(HasImagesComponent)) {
                view.showHasContentDialog()
                return
            }
        }

        if (isOnline && typesForNeedDownloading.contains(type)) {
            view.showNeedDownloadMaterialsDialog(downloadable?.size ?: 0L)
            return
        }

        // Program id and title feed the SCORM web link and the analytic map; they are null before
        // the header loads.
        val programId = (header?.data?.get(IdComponent::class.java) as? IdComponent)?.id
        val programTitle = (header?.data?.get(TitleComponent::class.java) as? TitleComponent)?.title
        val itemId = (item.data[IdComponent::class.java] as? IdComponent)?.id

        when (type) {
            TEST_TYPE -> {
                isFromMaterial = true
                val statusMaterials = item.data[StatusComponent::class.java] as? StatusComponent ?: return

                // first() expects at least one status; an empty status list throws. A test being
                // checked only shows the on-checking dialog.
                when (statusMaterials.statusMaterials.first()) {
                    StatusMaterial.ON_CHECKING -> {
                        tracker.sendTestIsCheckedAlertEvent()
                        showTestOnCheckingDialog()
                    }

                    else -> {
                        // Marks the item checked on IO without waiting; the dialog is requested at
                        // once.
                        if (item.contains(IsCheckedComponent))
                            launch {
                                withContext(Dispatchers.IO) {
                                    interactor.markChecked(materialId)
                                }
                            }

                        showTestDialog(materialId)
                    }
                }
            }
            // A link without a URL is ignored; otherwise the link opens and its view is recorded
            // right away.
            LINK_TYPE -> {
                isFromMaterial = true
                val link = (item.data[LinkComponent::class.java] as? LinkComponent)?.url ?: return
                tracker.sendLinkOpenEvent()
                tracker.sendLinkStartEvent(materialId, link, analyticData)

                router.openLink(link)
                interactor.addUrlViewStatistic(materialId)
            }
            // The image score is the material's maxPoints, or 0 when missing, and the view is
            // recorded when the image screen opens.
            IMAGE_TYPE -> {
                isFromMaterial = true
                val link = (item.data[LinkComponent::class.java] as? LinkComponent)?.url ?: return
                val title = (item.data[TitleComponent::class.java] as? TitleComponent)?.title ?: EMPTY_STRING
                val score = (item.data[PointsFromMaxPointsComponent::class.java] as? PointsFromMaxPointsComponent)?.maxPoints ?: 0

                tracker.sendDocumentOpenEvent()
                tracker.sendDocumentStartEvent(materialId, title, analyticData)

                router.startFullImageScreen(Image(link))
                interactor.addDocumentViewStatistic(materialId, score)
            }
            DOCUMENT_TYPE -> {
                isFromMaterial = true
                val title = (item.data[TitleComponent::class.java] as? TitleComponent)?.title.orEmpty()
                val file = item.data[ApiFileComponent::class.java] as? ApiFileComponent
                val score = (item.data[PointsFromMaxPointsComponent::class.java] as? PointsFromMaxPointsComponent)?.maxPoints ?: 0
                // The file name is preferred, with an empty name falling back to the title;
                // without a file the name is empty.
                val materialName = file?.file?.name?.let { if (it.isNotEmpty()) it else title } ?: EMPTY_STRING
                val link = (item.data[LinkComponent::class.java] as? LinkComponent)?.url

                // A document without a link does nothing. PDF links open the in-app viewer, while
                // other links need an ApiFile and open in an external app.
                if (link != null) {
                    isFromMaterial = true
                    val score = (item.data[PointsFromMaxPointsComponent::class.java] as? PointsFromMaxPointsComponent)?.maxPoints ?: score

                    if (link.isPdf()) {
                        val pdfSettingsBean = item.data[PdfSettingsComponent::class.java] as? PdfSettingsComponent
                        val customSettings = pdfSettingsBean?.customSettings

                        val link = (item.data[LinkComponent::class.java] as? LinkComponent)?.url ?: return

                        tracker.sendDocumentOpenEvent()
                        tracker.sendDocumentStartEvent(materialId, title, analyticData)

                        // The material's own sharing setting wins; otherwise the module's default
                        // settings are round-tripped through JSON into PdfSettings, and a missing
                        // value means sharing is off.
                        val isSharingAllowed = if (customSettings != null && customSettings.allowPdfSharing != null) {
                            customSettings.allowPdfSharing!!
                        } else {
                            val config = getModuleConfiguration()
                            val parser = BaseApp.getApplication()
                                .assembly
                                .getInstance(ModuleSettingsParser::class.java)
                            val settings = parser.gson.fromJson(
                                parser.gson.toJson(config.defaultSettings),
                                PdfSettings::class.java
                            )
                            settings?.allowPdfSharing?.toBoolean() ?: false
                        }
                        val score = (item.data[PointsFromMaxPointsComponent::class.java] as? PointsFromMaxPointsComponent)?.maxPoints ?: 0
                        // The score is recorded through the callback given to the PDF screen, not
                        // when navigation starts.
                        router.navigate(BaseRouter.toPdfScreen(materialName, link, isSharingAllowed) {
                            interactor.addDocumentViewStatistic(materialId, score)
                        })
                    } else {
                        val file = (item.data[ApiFileComponent::class.java] as? ApiFileComponent)?.file ?: return

                        openExternalFile(file)
                        tracker.sendDocumentStartEvent(materialId, title, analyticData)
                        interactor.addDocumentViewStatistic(materialId, score)
                    }
                } else return
            }
            // These types always open as an external file, which requires an ApiFile; the view
            // statistic is recorded right away.
            PRESENTATION_TYPE, TABLE_TYPE, FILE_TYPE -> {
                isFromMaterial = true

                val name = (item.data[TitleComponent::class.java] as? TitleComponent)?.title ?: EMPTY_STRING
                val file = (item.data[ApiFileComponent::class.java] as? ApiFileComponent)?.file ?: return
                val score = (item.data[PointsFromMaxPointsComponent::class.java] as? PointsFromMaxPointsComponent)?.maxPoints ?: 0

                openExternalFile(file)
                tracker.sendDocumentOpenEvent()
                tracker.sendDocumentStartEvent(materialId, name, analyticData)
                interactor.addDocumentViewStatistic(materialId, score)
            }
            SCORM_TYPE -> {
                isFromMaterial = true
                launch {
                    view.fadeInProgress()
                    val materialName = (item.data[TitleComponent::class.java] as? TitleComponent)?.title ?: EMPTY_STRING
                    // Embedded SCORM data is used when present and not empty; otherwise it is
                    // fetched on IO. The progress overlay covers the fetch and is hidden
                    // afterwards, whatever openWebMaterial decides.
                    val scormData = (item.data[ScormDataComponent::class.java] as? ScormDataComponent)?.data.takeIf { !it.isNullOrEmpty() }
                        ?: withContext(Dispatchers.IO) {
                            interactor.getScormData(materialId)
                        }
                    val isServer = item.contains(IsMobileIncompatComponent)
                    // Without a download URL nothing opens. The web link is built only when both
                    // the program id and the item id are known, else empty, and the analytic map
                    // uses −1 and an empty name for missing values.
                    val downloadLink = (item.data[LinkComponent::class.java] as? LinkComponent)?.url

                    downloadLink?.also { url ->
                        openWebMaterial(downloadStatus) {
                            tracker.sendScormOpenEvent()
                            tracker.sendScormStartEvent(itemId, materialName, analyticData)
                            val materialUrl = if (itemId != null && programId != null) {
                                getWebLinkToMaterial(programId, itemId, type)
                            } else {
                                EMPTY_STRING
                            }
                            router.startScormScreen(
                                materialName,
                                url,
                                scormData,
                                isServer,
                                materialUrl,
                                downloadStatus,
                                mapOf(
                                    "content_id" to (itemId ?: -1),
                                    "content_name" to materialName,
                                    "parent_id" to (programId ?: -1),
                                    "parent_name" to (programTitle ?: EMPTY_STRING)
                                )
                            ) { statistic ->
                                interactor.addScormStatistic(materialId, statistic)
                            }
                        }
                    }
                    view.fadeOutProgress()
                }
            }
            // HTML needs a link and goes through the same network and download gate as SCORM; the
            // view statistic is recorded through the screen's callback.
            HTML_TYPE -> {
                isFromMaterial = true
                val title = (item.data[TitleComponent::class.java] as? TitleComponent)?.title ?: EMPTY_STRING
                val link = (item.data[LinkComponent::class.java] as? LinkComponent)?.url ?: return

                openWebMaterial(downloadStatus) {
                    tracker.sendHtmlOpenEvent()
                    tracker.sendHtmlStartEvent(itemId, title, analyticData)
                    router.startHtmlScreen(title, link, downloadStatus) {
                        interactor.addHtmlViewStatistic(materialId)
                    }
                }
            }
            LONGREAD_TYPE -> {
                isFromMaterial = true
                // Longreads open offline only when the program is downloaded; otherwise a toast is
                // shown.
                if (!connected && downloadStatus != "download") {
                    view.showNoNetworkToast()
                    return
                }
                val title = (item.data[TitleComponent::class.java] as? TitleComponent)?.title ?: return
                val materialId = (item.data[IdComponent::class.java] as? IdComponent)?.id ?: return

                tracker.sendLongreadOpenEvent()
                tracker.sendLongreadStartEvent(materialId, title, analyticData)
                router.startLongreadScreen(materialId, title, downloadStatus)
            }
            EVENT_GROUP_TYPE -> {
                // A group item opens a bottom sheet only when it has both a title and a
                // description; it does not set isFromMaterial.
                val title = (item.data[TitleComponent::class.java] as? TitleComponent)?.title ?: return
                val description = (item.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description ?: return

                router.startBottomSheetDescription(title, description)
            }
            // Same sharing rule as PDF documents, but it tracks PDF events and records a PDF view
            // statistic.
            PDF_TYPE -> {
                isFromMaterial = true
                val title = (item.data[TitleComponent::class.java] as? TitleComponent)?.title.orEmpty()
                val customSettings = (item.data[PdfSettingsComponent::class.java] as? PdfSettingsComponent)?.customSettings
                val score = (item.data[PointsFromMaxPointsComponent::class.java] as? PointsFromMaxPointsComponent)?.maxPoints ?: 0
                val link = (item.data[LinkComponent::class.java] as? LinkComponent)?.url ?: return

                tracker.sendPdfOpenEvent()
                tracker.sendPdfStartEvent(itemId, title, analyticData)

                val isSharingAllowed = if (customSettings != null && customSettings.allowPdfSharing != null) {
                    customSettings.allowPdfSharing!!
                } else {
                    val config = getModuleConfiguration()
                    val parser = BaseApp.getApplication().assembly.getInstance(ModuleSettingsParser::class.java)
                    val settings = parser.gson.fromJson(
                        parser.gson.toJson(config.defaultSettings),
                        PdfSettings::class.java
                    )
                    settings?.allowPdfSharing?.toBoolean() ?: false
                }
                router.navigate(BaseRouter.toPdfScreen(title, link, isSharingAllowed) {
                    interactor.addPdfViewStatistic(materialId, score)
                })
            }
            VIDEO_TYPE -> {
                isFromMaterial = true
                // The video screen opens only through the network dialog's callback, with the
                // program id and material id.
                view.showNetworkDialog {
                    router.startMaterialVideoScreen(arguments.id, materialId, analyticData)
                }
            }
            "certificate" -> {
                // Certificates open for this program under the learning programs module.
                router.navigate(BaseRouter.navigateToCertificateScreen("learning_programs", arguments.id))
            }
            else -> {
                // Any other type counts as unsupported: it is tracked and the not-available screen
                // opens with this presenter as its listener, so returning from it sets
                // needDownload through onResult.
                val materialTitle = (item.data[TitleComponent::class.java] as? TitleComponent)?.title ?: EMPTY_STRING

                tracker.sendUnsupportedMaterialTapEvent()
                tracker.sendUnsupportedMaterialClickEvent(itemId, materialTitle, analyticData)
                router.startMaterialNotAvailableScreen(
                    true, this as ResultListener<Any>, arguments.id
                )
            }
        }
    }

    private fun onGoToStorageCLick() {
        // Opens the system internal storage settings with request code 0.
        val i = Intent().setAction(Settings.ACTION_INTERNAL_STORAGE_SETTINGS)
        ActivityCompat.startActivityForResult(view.activity, i, 0, null)
    }

    private fun openExternalFile(apiFile: ApiFile) {
        // Resolves a local file for an external app in a coroutine and hands it to the view;
        // onError has no body, so a failure changes nothing on screen.
        runCoroutine {
            execute { interactor.getFileForExternalApp(apiFile) }
            onSuccess { file, _ -> view.openFile(file) }
            onError { }
        }
    }

    private fun onGoToDownloadsClick() {
        BaseApp.getApplication().assembly.getInstance(ProfileModuleLauncher::class.java)
            .startDownloadsScreen()
    }

    /**
     * Unfinished or failed download states warn about network stability before opening; a finished
     * download opens at once. Otherwise a connection is required, and the warning is shown first
     * only when SCORM preloading is enabled.
     */
    private fun openWebMaterial(status: String, onSuccess: () -> Unit) {
        when (status) {
            "need_update", "in_queue", "downloading", "paused", "error_network", "error_no_space" -> {
                view.showNetworkStabilityWarning(onSuccess)
            }
            "download" -> {
                onSuccess()
            }
            else -> {
                // Gson reads JSON numbers as Double, so the setting counts as enabled only when it
                // holds 1 (1.0); a missing or non-numeric value means disabled.
                val isScormLoadTracking = (config.getModuleConfigurationForType("materials").firstOrNull()
                    ?.defaultSettings?.get("allow_scorm_preloading") as? Double)?.toInt() == 1

                when {
                    interactor.isOnline() -> {
                        when {
                            // The connection is checked again when the user confirms, since it may
                            // drop while the warning is shown.
                            isScormLoadTracking -> view.showNetworkStabilityWarning(downloadable?.size ?: 0L) {
                                if (interactor.isOnline()) {
                                    onSuccess()
                                } else {
                                    view.showNoNetworkToast()
                                }
                            }
                            else -> onSuccess()
                        }
                    }
                    else -> view.showNoNetworkToast()
                }
            }
        }
    }

    private fun showTestOnCheckingDialog() {
        view.showTestOnChecking()
    }

    override fun onStart(downloadable: Downloadable) {
        updateDownloadableState()
    }

    override fun onQueued(downloadable: Downloadable) {
    }

    /**
     * Each download callback ignores downloadables whose id is not this program's id; completion
     * also marks the header offline so later checks see it.
     */
    override fun onComplete(downloadable: Downloadable) {
        if (downloadable.id != this.arguments.id) {
            return
        }
        updateDownloadableState()
        setOffline(true)
        view.showOffline()
    }

    override fun onStop(downloadable: Downloadable) {
        if (downloadable.id != this.arguments.id) {
            return
        }
        updateDownloadableState()
    }

    override fun onProgress(downloadable: Downloadable, progress: Int) {
        if (downloadable.id != this.arguments.id) {
            return
        }
        // Progress goes to the view directly without asking the interactor for status.
        view.showDownloading(downloadable.size, progress)
    }

    override fun onRemove(downloadable: Downloadable) {
        if (downloadable.id != this.arguments.id) {
            return
        }
        updateDownloadableState()
        setOffline(false)
        view.hideOffline()
    }

    override fun onError(downloadable: Downloadable, throwable: Throwable) {
        if (downloadable.id != this.arguments.id) {
            return
        }
        view.showDownloadError()
    }

    /**
     * Reads the status on IO and shows the dialog matching it; only "none" can start a download.
     * Without a downloadable it returns at once.
     */
    fun onDownloadClick() {
        launch(coroutineContext) {
            val downloadTitle = (header?.data?.get(TitleComponent::class.java) as? TitleComponent)?.title.orEmpty()
            val downloadable = downloadable ?: return@launch
            val downloadStatus = withContext(Dispatchers.IO) {
                interactor.getDownloadStatus(downloadable)
            }
            when (downloadStatus) {
                "need_update" -> view.showNeedUpdateDialog()
                "in_queue" -> view.showDownloadableInQueueDialog(downloadTitle)
                "downloading" -> view.showOnDownloadingClickDialog(downloadTitle)
                "error_no_space" -> view.showErrorNoSpaceDialog()
                "error_network" -> view.showErrorProblemsWithDownloadDialog()
                "paused" -> view.showOnPauseClickDialog(downloadTitle)
                "download" -> view.showOnDownloadedClickDialog(
                    downloadTitle,
                    downloadable
                )
                "none" -> {
                    // Without progress data the material is treated as unsupported
                    val isMaterialUnsupported = programProgressComponent
                        ?.let { (it.data[IsMaterialUnsupportedComponent::class.java] as? IsMaterialUnsupportedComponent) != null }
                        ?: true

                    // An unsupported material opens the not-available screen unless a result from
                    // that screen already set needDownload; in that case the flag is cleared and
                    // the download continues.
                    if (isMaterialUnsupported && !needDownload) {
                        router.startMaterialNotAvailableScreen(
                            false,
                            this@LearningProgramDetailsPresenter as ResultListener<Any>, arguments.id
                        )
                        return@launch
                    }
                    needDownload = false

                    if (!interactor.isOnline()) {
                        view.showNoNetworkToast()
                        return@launch
                    }

                    // Expects a QualityDownloadable; any other downloadable makes this cast throw.
                    val qualityDownloadable = downloadable as QualityDownloadable

                    // Several qualities go through the network and quality dialogs and download
                    // the chosen one; upload-enabled programs get the plain download dialog;
                    // otherwise the download starts at once with a toast.
                    when {
                        qualityDownloadable.qualities.isNotEmpty() -> {
                            view.showNetworkDialog {
                                view.showQualityDialog(
                                    qualityDownloadable,
                                    reservedSize,
                                    isUploadAllowed
                                ) { _, quality ->
                                    qualityDownloadable.setQuality(quality)
                                    continueDownload()
                                }
                            }
                        }
                        isUploadAllowed -> {
                            view.showDownloadDialog(qualityDownloadable, reservedSize, isUploadAllowed)
                        }
                        else -> {
                            continueDownload()
                            view.showAddedToDownloadsToast()
                        }
                    }
                }
            }
        }
    }

    /**
     * Pauses and redraws the button at once rather than waiting for the onStop callback.
     */
    private fun pauseDownloading() {
        interactor.pauseDownload(downloadable)
        updateDownloadableState()
    }

    /**
     * Removes the program's files, clears the offline flag on the header and updates the view
     * immediately, then shows a toast and tracks the deletion.
     */
    private fun deleteDownloadable() {
        interactor.removeLearnProgram(
            arguments.id,
            "learning_programs",
            downloadable
        )
        updateDownloadableState()
        setOffline(false)
        view.hideOffline()
        view.showDeleteDownloadToast()
        tracker.sendProgramDeleteEvent()
    }

    /**
     * Downloads only when online and when there is free space for the full size; each failure
     * shows its own message. It records a deep link with parentId so the download refers back to
     * this node.
     */
    private fun continueDownload() {
        val downloadable = downloadable ?: return

        when {
            !interactor.isOnline() -> view.showNoNetworkToast()
            !interactor.hasFreeSpace(downloadable.size) -> view.showNoFreeSpaceDialog()

            else -> {
                tracker.sendProgramDownloadEvent()
                interactor.downloadLearningProgram(this.downloadable)
                interactor.setDownloadDeeplink(this.downloadable, arguments.parentId)
                updateDownloadableState()
            }
        }
    }

    /**
     * Cancels both coroutine contexts, which stops pending loads, dialogs and the delayed rating
     * navigation.
     */
    override fun destroy() {
        super.destroy()
        coroutineContext.cancel()
        scope.coroutineContext.cancel()
    }

    /**
     * Opens the more-about screen for this program in the current module, passing parentId.
     */
    fun showAllDescription() {
        tracker.sendProgramDescriptionClickEvent()
        router.navigate(
            LearningProgramsRouter.toMoreAboutScreen(
                screen.module.id,
                arguments.id,
                "learning_programs",
                arguments.parentId
            )
        )
    }

    private fun inRating(): Boolean =
        (header?.data?.get(InRatingComponent::class.java) as? InRatingComponent) != null

    private fun isNecessarily(): Boolean =
        (header?.data?.get(IsNecessarilyComponent::class.java) as? IsNecessarilyComponent) != null

    private fun isOffline(): Boolean =
        (header?.data?.get(IsOfflineComponent::class.java) as? IsOfflineComponent) != null

    /**
     * Adds or removes the offline flag on the stored header; with no header loaded yet it does
     * nothing.
     */
    private fun setOffline(value: Boolean) {
        header?.apply {
            if (value) {
                plusAssign(IsOfflineComponent)
            } else {
                minusAssign(IsOfflineComponent)
            }
        }
    }

    private fun hasTags(): Boolean {
        return (header?.data?.get(TagListComponent::class.java) as? TagListComponent) != null
    }

    /**
     * Blocked while a video conference runs. Upload-enabled tests need a connection, checked only
     * if the material is found in sections; a missing program id opens the test with 0.
     */
    fun onMaterialTestStartClick(id: Int, materialName: String?) {
        if (videoConference.isConferenceRunning) {
            view.showVideoConferenceRunningWarning()
            return
        }

        getMaterialComponentById(id, sections)?.let { materialComponent ->
            if (materialComponent.contains(IsFileUploadAllowed) && !interactor.isOnline()) {
                view.showTestOnlineRequired()
                return
            }
        }

        val programId = (header?.data?.get(IdComponent::class.java) as? IdComponent)?.id
        val programName = (header?.data?.get(TitleComponent::class.java) as? TitleComponent)?.title

        val analyticsData = with(
            arguments.analyticData,
            ("program_id" to programId),
            ("program_name" to programName)
        )

        tracker.sendTestOpenEvent()
        tracker.sendTestStartEvent(id, materialName, analyticsData)

        router.startMaterialTestScreen(id, programId ?: 0)
    }

    /**
     * Blocked while a video conference runs; otherwise opens the answers grid for the test within
     * this program.
     */
    fun onMaterialTestDetailsClick(id: Int, isShowBest: Boolean) {
        if (videoConference.isConferenceRunning) {
            view.showVideoConferenceRunningWarning()
            return
        }
        router.startMaterialTestAnswersGridScreen(id, arguments.id, isShowBest)
    }

    /**
     * Opens assessments and reviews only online, passing whether the program is finished and
     * whether feedback is allowed.
     */
    fun onReviewsClick() {
        if (interactor.isOnline()) {
            router.startAssessmentsAndReviewsScreen(arguments.id, isProgramFinished, isFeedbackAvailable)
        } else {
            view.showNoInternetWarning()
        }
    }

    /**
     * Waits 500 ms before opening the edit-rating screen and then hides the bar; destroy cancels
     * the wait, so no screen opens after the presenter is gone.
     */
    fun onRatingChanged(rating: Float) {
        launch(Dispatchers.Main) {
            delay(500)

            router.startEditRatingScreen(rating, arguments.id, false)

            isFromRating = true
            view.hideRatingBar()
        }
    }

    fun onChangeReviewClick() {
        if (interactor.isOnline()) {
            // Opens the edit screen with rating 1 and the change flag set, and marks the flow as
            // started from rating.
            router.startEditRatingScreen(1F, arguments.id, true)
            isFromRating = true
        } else {
            view.showNoInternetWarning()
        }
    }

    /**
     * Any result, whatever its value, arms a download retry for the next showed().
     */
    override fun onResult(result: Any?) {
        needDownload = true
    }

    /**
     * Immediate download needs a connection and a downloadable, and starts only after the network
     * dialog confirms.
     */
    private fun onDownloadNowClick() {
        if (interactor.isOnline()) {
            downloadable?.let { downloadable ->
                view.showNetworkDialog {
                    tracker.sendProgramDownloadImmediatelyEvent()
                    interactor.downloadImmediately(downloadable)
                    updateDownloadableState()
                }
            }
        } else {
            view.showNoNetworkToast()
        }
    }

    /**
     * The header is toggled first so isFavorite reflects the new state; the view and toast update
     * before the write on IO completes. Without a loaded header the click is ignored.
     */
    fun onFavoriteClick() {
        val header = header ?: return

        header.toggle(IsFavoriteComponent)

        val isFavorite = header.contains(IsFavoriteComponent)

        if (isFavorite) {
            view.showFavoriteAddedMessage()
            view.setIsFavoriteActive()
            tracker.sendLearningProgramAddToFavoriteAction()
        } else {
            view.showFavoriteRemovedMessage()
            view.setIsFavoriteInactive()
        }

        launch(coroutineContext) {
            withContext(Dispatchers.IO) {
                interactor.setIsFavorite(arguments.id, arguments.parentId, isFavorite)
            }
        }
    }

    fun onNegativeRateAppClick() {
        tracker.sendLikeAppNoBtnAction()
        view.hideLikeUsDialog()

        // The follow-up dialog appears only if at least one support channel (phone, mail,
        // messenger or chat) is configured.
        if (config.configuration.support?.phone.orEmpty().isNotEmpty() ||
            config.configuration.support?.mail.orEmpty().isNotEmpty() ||
            config.configuration.support?.telegram.orEmpty().isNotEmpty() ||
            config.configuration.supportChat != null
        ) {
            view.showLikeUsNegativeDialog()
        }
    }

    fun onPositiveRateAppClick() {
        tracker.sendLikeAppYesBtnAction()
        view.hideLikeUsDialog()
        // Starts the platform review flow from the current activity.
        rateAppService.requestReviewFlow(view.activity)
    }

    fun onNegativeNotLikeAppClick() {
        tracker.sendNotLikeAppLaterBtnAction()

        view.hideLikeUsDialog()
    }

    fun onPositiveNotLikeAppClick() {
        tracker.sendNotLikeAppToldBtnAction()
        view.hideLikeUsDialog()
        // Closes the dialog and opens the support screen.
        router.startSupportScreen()
    }

    /**
     * Builds the web URL of one material inside this program for the current module; used as the
     * SCORM material link.
     */
    private fun getWebLinkToMaterial(programId: Int, materialId: Int, materialType: String): String {
        return LearningProgramFormatter().formatWebUrl(
            LearningProgramFormatterArguments(
                moduleId = getModuleConfiguration().id,
                id = programId,
                materialId = materialId,
                contentType = materialType
            )
        )
    }

    fun onCommentsClick() {
        if (interactor.isOnline()) {
            router.startCommentScreen(arguments.id)
        } else {
            view.showNoNetworkToast()
        }
    }

    override fun onTagClick(tagData: ComponentData) {
        // Nothing to do now
    }

    fun onShareClick() {
        // Shares the program's web URL built from the module id and program id.
        val url = LearningProgramFormatter().formatWebUrl(
            LearningProgramFormatterArguments(
                moduleId = getModuleConfiguration().id,
                id = arguments.id
            )
        )
        tracker.sendShareClick()
        router.shareLink(url)
    }

    /**
     * The type strings must match the TypeStringComponent values of items; a value not listed
     * falls into the unsupported branch of onComponentClick.
     */
    private companion object {

        private const val EMPTY_STRING = ""

        private const val RATING_KEY = "last_rate_of_program"

        private const val TEST_TYPE = "test"

        private const val PRESENTATION_TYPE = "presentation"

        private const val TABLE_TYPE = "table"

        private const val FILE_TYPE = "file"
        private const val DOCUMENT_TYPE = "document"

        private const val LINK_TYPE = "link"

        private const val LONGREAD_TYPE = "longread"

        private const val SCORM_TYPE = "scorm"

        private const val HTML_TYPE = "html"

        private const val VIDEO_TYPE = "video"

        private const val EVENT_GROUP_TYPE = "group"

        private const val IMAGE_TYPE = "image"

        private const val PDF_TYPE = "pdf"
    }
}
