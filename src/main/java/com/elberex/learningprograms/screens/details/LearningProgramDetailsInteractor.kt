/*
 * Backs a learning-program details screen by loading one program with its SCORM statistics,
 * turning it into header, sections, progress and rating components, and emitting them to an
 * EmitListener. It also handles downloads through DownloadManager, offline view statistics,
 * favorites, deadlines and file hand-off to other apps. Each method delegates to a collaborator:
 * two repositories are injected, and the rest are pulled from the application assembly, either at
 * construction or lazily on first use. The only state of its own is programData, which is set
 * while the loaded program's components are built, and cancel stops the compound repository's
 * pending load.
 */
package com.elberex.learningprograms.screens.details

import com.elberex.auth_api.usecase.HasUpdateUseCase
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.getModuleConfiguration
import com.elberex.core.SystemExt
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.MapComponent
import com.elberex.core.data.user.UserStorage
import com.elberex.core.events.AppEventBus
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.providers.FileDownloadStateProvider
import com.elberex.core.providers.MemoryService
import com.elberex.core.providers.ScormStatusProvider
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.core.screens.pdf.FileContextInteractor
import com.elberex.core.screens.pdf.PdfInteractor
import com.elberex.core.services.DownloadManager
import com.elberex.core.services.MaterialDoesNotExistsException
import com.elberex.core.services.QualityDownloadable
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.learningProgramFavorite
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.repository.EmitBuilder
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.runCoroutine
import com.elberex.core.services.repository.Source
import com.elberex.downloadable.Downloadable
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.learningprograms.data.LearningItemId
import com.elberex.learningprograms.data.api.response.MaterialScormStatisticDto
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterialStatistic
import com.elberex.learningprograms.data.db.tables.MaterialScormStatistic
import com.elberex.learningprograms.data.db.tables.ProgramMaterialOfflineStatistic
import com.elberex.learningprograms.data.model.LearningDeadlineModel
import com.elberex.learningprograms.data.model.LearningItemNextNodeModel
import com.elberex.learningprograms.data.repository.LearningItemsRepository
import com.elberex.learningprograms.data.repository.LearningNodesRepository
import com.elberex.learningprograms.deeplinks.LearningItemsFormatter
import com.elberex.learningprograms.services.LearningProgramsApiService
import com.elberex.learningprograms.services.ProgramMaterialTestSettingsProvider
import com.elberex.learningprograms.services.repo.LearningProgramCompoundRepository
import com.elberex.learningprograms.services.repo.LearningProgramHeaderMapper
import com.elberex.learningprograms.services.repo.LearningProgramProgressMapper
import com.elberex.learningprograms.services.repo.LearningProgramRatingMapper
import com.elberex.learningprograms.services.repo.LearningProgramSectionMaterialMapper
import com.elberex.learningprograms.services.repo.LearningProgramsDataRepository
import com.elberex.learningprograms.services.repo.LearningProgramsDatabase
import com.elberex.screens.types.base.interactor.Interactor
import java.io.File
import javax.inject.Inject

/**
 * Only the two learning repositories come through the constructor; every other collaborator is
 * looked up in BaseApp's assembly, so that assembly must hold these instances before the
 * interactor is created.
 */
class LearningProgramDetailsInteractor @Inject constructor(
    val learningItemsRepository: LearningItemsRepository,
    val learningNodesRepository: LearningNodesRepository,
) : Interactor() {

    /**
     * Resolved on first use from the store entry for the current module configuration id; the
     * as-cast throws ClassCastException if that entry is not a LearningProgramCompoundRepository.
     */
    private val compoundRepository: LearningProgramCompoundRepository by lazy {
        BaseApp.getApplication()
            .assembly
            .getInstance(SupportServicesStore::class.java)
            .getRepository(getModuleConfiguration().id) as LearningProgramCompoundRepository
    }

    /**
     * Non-lazy fields like this one are resolved while the interactor is being constructed, not
     * when they are first used.
     */
    private val userStorage = BaseApp.getApplication()
        .assembly
        .getInstance(UserStorage::class.java)

    private val scormStatusProvider: ScormStatusProvider = BaseApp.getApplication()
        .assembly
        .getInstance(ScormStatusProvider::class.java)

    private val learningProgramsCompoundProvider: LearningProgramsCompoundProvider = BaseApp.getApplication()
        .assembly
        .getInstance(LearningProgramsCompoundProvider::class.java)

    private val keyValueStore: KeyValueStore = BaseApp.getApplication()
        .assembly
        .getInstance(KeyValueStore::class.java)

    private val api: LearningProgramsApiService = BaseApp.getApplication()
        .assembly
        .getInstance(LearningProgramsApiService::class.java)

    private val hasUpdateUseCase: HasUpdateUseCase = BaseApp.getApplication()
        .assembly
        .getInstance(HasUpdateUseCase::class.java)

    /**
     * Writes true under the is_first_video key; whatever that flag means is decided by the code
     * that reads the key-value store.
     */
    fun clearFirstVideoWatched() = keyValueStore.setBoolean("is_first_video", true)

    /**
     * Clears the checked marks of a program's materials, scoped to the current module
     * configuration id.
     */
    suspend fun dropChecked(programId: Int) {
        learningProgramsCompoundProvider.clearMaterialIsChecked(getModuleConfiguration().id, programId)
    }

    /**
     * Uses the lazily resolved downloadManager, so the first call creates it.
     */
    suspend fun getDownloadsInQueue() = downloadManager.getDownoadsInQueue()

    private val learningProgramHeaderMapper = BaseApp.getApplication()
        .assembly
        .getInstance(LearningProgramHeaderMapper::class.java)

    private val learningProgramSectionMaterialMapper = BaseApp.getApplication()
        .assembly
        .getInstance(LearningProgramSectionMaterialMapper::class.java)

    private val learningProgramProgressMapper = BaseApp.getApplication()
        .assembly
        .getInstance(LearningProgramProgressMapper::class.java)

    private val learningProgramRatingMapper = BaseApp.getApplication()
        .assembly
        .getInstance(LearningProgramRatingMapper::class.java)

    /**
     * Asks the compound repository for the program with this id, including SCORM statistics, and
     * maps each emission into components for the listener. Every success carries its Source, so
     * the listener may get more than one result, and results from different sources are handled
     * differently for deadlines.
     */
    fun getLearningProgram(
        id: Int,
        deeplinkParentId: Int?,
        listener: EmitListener<ComponentData>,
    ) {
        compoundRepository.getData(
            EmitBuilder<LearningProgramsDatabase>()
                .onSuccess { database, source ->
                    val learningProgram = database.learningPrograms.firstOrNull()
                    // An empty result list is not treated as empty data; it goes to the listener
                    // as MaterialDoesNotExistsException for the requested id.
                    if (learningProgram != null) {
                        // The new flag is cleared only when a statistic exists and says isNew; a
                        // null statistic leaves it alone.
                        if (learningProgram.statistic?.isNew == true) {
                            learningProgramsCompoundProvider.clearIsNew(getModuleConfiguration().id, id)
                        }
                        // The downloadable state is recomputed before any mapper reads the
                        // program.
                        learningProgram.recalculateDownloadable()
                        // Registers the program with the items repository by its module id and
                        // program id.
                        learningItemsRepository.addProgram(
                            learningProgram.moduleId,
                            learningProgram.id
                        )

                        // Without a deeplink parent, the program's own deadline is used, and only
                        // when it is positive: a deadlineForPassingAt of 0 gives no deadline
                        // model. With a parent, the deadline comes from the nodes repository
                        // instead.
                        val deadlineModel: LearningDeadlineModel? = if (deeplinkParentId == null) {
                            if (learningProgram.deadlineForPassingAt > 0) {
                                LearningDeadlineModel(
                                    id = learningProgram.id,
                                    time = learningProgram.deadlineForPassingAt.toInt(),
                                    warning = learningProgram.deadlineForPassingNoticeForTime.toInt(),
                                )
                            } else {
                                null
                            }
                        } else {
                            // The deadline is fetched again only for network emissions; cached
                            // emissions just read what the repository already holds for this
                            // parent and program.
                            if (source == Source.NETWORK) {
                                learningNodesRepository.fetchDeadline(
                                    learningProgram.moduleId,
                                    deeplinkParentId,
                                    id)
                            }

                            learningNodesRepository.getDeadline(deeplinkParentId, id)
                        }

                        listener.onSuccess(
                            ComponentData {
                                // Custom test settings are merged into the materials before the
                                // section mapper runs, so the sections see the merged settings.
                                // programData is also recorded here.
                                val components = mutableMapOf<Any, ComponentData>()
                                applyCustomSettings(learningProgram)
                                programData = learningProgram
                                // The map keys are the companion constants, which consumers use to
                                // pick each component.
                                components[HEADER_COMPONENT] = learningProgramHeaderMapper.map(learningProgram,deadlineModel)
                                components[SECTIONS_COMPONENT] = learningProgramSectionMaterialMapper.map(learningProgram)
                                components[PROGRESS_COMPONENT] = learningProgramProgressMapper.map(learningProgram)
                                components[RATING_COMPONENT] = learningProgramRatingMapper.map(learningProgram)
                                +MapComponent(components)
                            },
                            source
                        )
                    } else {
                        // Errors from the repository are passed through unchanged by onError
                        // below, and onCompleted is forwarded as is.
                        listener.onError(
                            MaterialDoesNotExistsException(id)
                        )
                    }
                }
                .onError { error -> listener.onError(error) }
                .onCompleted { listener.onCompleted() }
                .build(),
            LearningProgramsDataRepository.ID(id),
            LearningProgramsDataRepository.WithScormStatistic,
        )
    }

    /**
     * Used by both applyCustomSettings and getMaterial, so all materials are merged against the
     * same settings object.
     */
    private val customSettingsProvider: ProgramMaterialTestSettingsProvider by lazy {
        BaseApp.getApplication()
            .assembly
            .getInstance(ProgramMaterialTestSettingsProvider::class.java)
    }

    /**
     * Merges the provider's settings into the customSettings of every material in every section;
     * null sections or null material lists are skipped, and nothing is emitted.
     */
    private fun applyCustomSettings(programData: LearningProgram) {
        val settingsManager = customSettingsProvider
        val settings = settingsManager.settings

        programData.sections
            ?.flatMap { it.materials ?: emptyList() }?.forEach { material ->
                material.customSettings = settings.merge(material.customSettings)
            }
    }

    private val eventBus: AppEventBus = BaseApp.getApplication()
        .assembly
        .getInstance(AppEventBus::class.java)

    /**
     * Resolved lazily on first use; the download, pause, status and progress methods below all
     * share this one instance.
     */
    private val downloadManager: DownloadManager by lazy {
        BaseApp.getApplication()
            .assembly
            .getInstance(DownloadManager::class.java)
    }

    private val fileInteractor: PdfInteractor = BaseApp.getApplication()
        .assembly
        .getInstance(PdfInteractor::class.java)

    private val fileContextInteractor: FileContextInteractor = BaseApp.getApplication()
        .assembly
        .getInstance(FileContextInteractor::class.java)

    private val fileDownloadStateProvider: FileDownloadStateProvider = BaseApp.getApplication()
        .assembly
        .getInstance(FileDownloadStateProvider::class.java)

    fun getUserId() = userStorage.user.id

    fun getDownloadStatus(downloadable: Downloadable?) = downloadManager.getStatus(downloadable)

    /**
     * A null downloadable does nothing; otherwise the pause is made by the downloadable's id and
     * type.
     */
    fun pauseDownload(downloadable: Downloadable?) {
        downloadable?.run { downloadManager.pause(this.id, this.type) }
    }

    /**
     * Nothing is removed when downloadData is null.
     */
    fun removeLearnProgram(
        programId: Int,
        type: String,
        downloadData: Downloadable?,
    ) {
        downloadData?.let {
            downloadManager.remove(programId, type, it)
        }
    }

    fun isOnline() = networkStateProvider.isConnected

    /**
     * Compares the first value of the storage info with the file size using a strict greater-than,
     * so a size of 500 against 500 available gives false.
     */
    fun hasFreeSpace(fileSize: Long) = memoryService.getStorageInfo().first > fileSize

    /**
     * Only QualityDownloadable instances are queued; any other type or null is ignored without an
     * error.
     */
    fun downloadLearningProgram(downloadData: Downloadable?) {
        if (downloadData is QualityDownloadable) {
            downloadManager.download(downloadData)
        }
    }

    /**
     * Builds an offline-mode deeplink from the download's module and program ids and the given
     * parent. When the formatter returns null, the stored deeplink is left unchanged.
     */
    fun setDownloadDeeplink(downloadData: Downloadable?, parentId: Int?) {
        if (downloadData is QualityDownloadable) {
            learningItemsFormatter.format(
                LearningItemsFormatter.Arguments(
                    moduleId = downloadData.moduleId,
                    parentId = parentId,
                    programId = downloadData.id,
                    isOfflineMode = true
                )
            )?.let { downloadManager.updateDeeplink(downloadData, it) }
        }
    }

    /**
     * Registration should be paired with unregisterDownloadProgressListener for the same
     * presenter.
     */
    fun registerDownloadProgressListener(listener: LearningProgramDetailsPresenter) {
        downloadManager.registerProgressListener(listener)
    }

    fun unregisterDownloadProgressListener(listener: LearningProgramDetailsPresenter) {
        downloadManager.unregisterProgressListener(listener)
    }

    fun getActualProgress(downloadable: Downloadable) = downloadManager.getActualProgress(downloadable)

    /**
     * Records a link as completed at 100 percent, timed in seconds. Unlike the document, pdf and
     * html variants, it also starts sending the stored statistics right away in a coroutine.
     */
    fun addUrlViewStatistic(materialId: Int) {
        val statistic = ProgramMaterialOfflineStatistic().apply {
            id = materialId
            type = "link"
            startTime = SystemExt.currentTimeSeconds()
            percent = 100
            status = "completed"
        }
        learningProgramsCompoundProvider.addMaterialStatistic(statistic)

        runCoroutine {
            execute {
                learningProgramsCompoundProvider.sendStatistic()
            }
        }
    }

    /**
     * Same completed record as for links, but typed document and carrying the given score as
     * points; it is only stored, not sent.
     */
    fun addDocumentViewStatistic(materialId: Int, score: Int) {
        val statistic = ProgramMaterialOfflineStatistic().apply {
            id = materialId
            type = "document"
            startTime = SystemExt.currentTimeSeconds()
            percent = 100
            status = "completed"
            points = score
        }
        learningProgramsCompoundProvider.addMaterialStatistic(statistic)
    }

    fun addPdfViewStatistic(materialId: Int, score: Int) {
        val statistic = ProgramMaterialOfflineStatistic().apply {
            id = materialId
            type = "pdf"
            startTime = SystemExt.currentTimeSeconds()
            percent = 100
            status = "completed"
            points = score
        }
        learningProgramsCompoundProvider.addMaterialStatistic(statistic)
    }

    /**
     * Offline, this returns an empty list without calling the API; online, any API failure
     * propagates to the caller.
     */
    suspend fun getScormDataList(materialIds: List<Int>): List<MaterialScormStatisticDto> = if (isOnline()) {
        val response = api.getScormStatisticByMaterialIds(materialIds)

        response.success.items
    } else {
        emptyList()
    }

    /**
     * When the material and its statistic exist, the statistic is copied with a fresh endTime in
     * seconds (millis / 1000). Otherwise a new scorm record is made at 100 percent with no status
     * yet.
     */
    fun addScormStatistic(materialId: Int, scormData: String) {
        val statistic: ProgramMaterialOfflineStatistic = learningProgramsCompoundProvider.getMaterialByIds(materialId).firstOrNull().let { material ->
            val tempStatistic = material?.statistic
            if (material != null && tempStatistic != null) {
                ProgramMaterialOfflineStatistic(tempStatistic).apply {
                    endTime = System.currentTimeMillis() / 1000L
                }
            } else {
                ProgramMaterialOfflineStatistic().apply {
                    this.id = materialId
                    this.type = "scorm"
                    this.endTime = System.currentTimeMillis() / 1000L
                    this.percent = 100
                }
            }
        }

        // If no data field can be taken from scormData, only the endTime change is saved.
        val freshAttempt = scormStatusProvider.getDataField(scormData)
        if (freshAttempt != null) {
            val currentAttempt = scormStatusProvider.getScormData(statistic.data ?: "")
            val newAttempt = scormStatusProvider.getScormData(freshAttempt)
            // The stored data keeps whichever attempt getBest prefers, while lastScormAttempt
            // always takes the newest attempt.
            statistic.data = scormStatusProvider.getBest(
                currentAttempt,
                newAttempt
            ).data
            statistic.lastScormAttempt = freshAttempt

            // Maps the attempt status: incomplete becomes in_progress, completed stays completed,
            // and anything else becomes appointed. A stored completed is never overwritten, but
            // in_progress can drop to appointed, for example after a failed attempt.
            val status = when (newAttempt.status) {
                "incomplete" -> "in_progress"
                "completed" -> "completed"
                else -> "appointed"
            }
            if (statistic.status != "completed") {
                statistic.status = status
            }
            // Points are set to the material's scores only when the fresh attempt counts as
            // completed.
            if (scormStatusProvider.isCompleted(freshAttempt)) {
                statistic.points = learningProgramsCompoundProvider.getMaterialScores(materialId)
            }
        }
        // The SCORM row carries the latest attempt, or an empty string when there is none; it is
        // saved before the material statistic.
        val scorm = MaterialScormStatistic().apply {
            id = statistic.id
            data = statistic.lastScormAttempt.orEmpty()
            endTime = statistic.endTime
            updatedAt = statistic.updatedAt
        }
        learningProgramsCompoundProvider.addScormStatistic(scorm)
        learningProgramsCompoundProvider.addMaterialStatistic(statistic)
    }

    /**
     * Same completed record, typed html and stored without sending.
     */
    fun addHtmlViewStatistic(materialId: Int) {
        val statistic = ProgramMaterialOfflineStatistic().apply {
            id = materialId
            type = "html"
            startTime = SystemExt.currentTimeSeconds()
            percent = 100
            status = "completed"
        }
        learningProgramsCompoundProvider.addMaterialStatistic(statistic)
    }

    /**
     * Returns null when no material has this id; otherwise merges the settings in the same way as
     * applyCustomSettings before returning.
     */
    fun getMaterial(materialId: Int): LearningProgramMaterial? {
        val material = learningProgramsCompoundProvider.getMaterialByIds(materialId).firstOrNull()
        // Apply custom test settings
        val settings = customSettingsProvider.settings
        material?.apply {
            this.customSettings = settings.merge(this.customSettings)
        }
        return material
    }

    /** The SCORM state kept in the material's statistic. */
    fun getScormData(materialId: Int): String? = learningProgramsCompoundProvider.getStatistic(materialId)?.data

    /** The checked result of a test material has been seen. */
    fun markChecked(materialId: Int) = learningProgramsCompoundProvider.clearMaterialChecked(materialId)

    /**
     * Reports whether the provider holds changed statistics that have not been sent yet.
     */
    fun hasOfflineStatistic(): Boolean = learningProgramsCompoundProvider.hasChangedStatistic()

    fun getStatistic(materialId: Int): LearningProgramMaterialStatistic? = learningProgramsCompoundProvider.getStatistic(materialId)

    fun downloadImmediately(it: Downloadable) {
        downloadManager.downloadImmediately(it)
    }

    /**
     * Numbering counters for sections and for the running count across them, plus the numbering
     * option, which defaults to none. The one-argument constructor starts both counters at zero.
     */
    class NumberingState(
        var sectionIndex: Int = 0,
        var throughIndex: Int = 0,
        val numberingOption: String = "none",
    ) {

        constructor(numberingOption: String) : this(0, 0, numberingOption)
    }

    /**
     * Does nothing when the program is not stored locally. A trajectory is looked up only when
     * parentId is given, and under the screen's module id rather than the program's.
     */
    suspend fun setIsFavorite(programId: Int, parentId: Int?, isFavorite: Boolean) {
        val program = learningProgramsCompoundProvider.getLearningProgramsByIds(programId).firstOrNull()
            ?: return

        val trajectoryModel = if (parentId == null) {
            null
        } else {
            learningItemsRepository.getItem(
                screen.module.id,
                LearningItemId.get("trajectory", parentId)
            )
        }

        // The favorite is built from stored program fields; the trajectory type and name stay null
        // when there is no parent or no item is found.
        val bean = learningProgramFavorite(
            id = programId,
            name = program.name,
            moduleId = program.moduleId,
            moduleName = program.moduleName,
            imageWide = program.imageWide,
            categoryId = program.category.id,
            categoryName = program.category.name,
            deadlineAt = program.deadlineForPassingAt,
            deadlineNotice = program.deadlineForPassingNoticeForTime,
            trajectoryId = parentId,
            trajectoryType = trajectoryModel?.contentType,
            trajectoryName = trajectoryModel?.name,
            isFavorite = isFavorite
        )

        // The favorites service receives the whole bean, including the isFavorite value, and keeps
        // it.
        favoritesService.updateFavorite(bean)
    }

    private val favoritesService: FavoritesService = BaseApp.getApplication()
        .assembly
        .getInstance(FavoritesService::class.java)

    private val networkStateProvider: NetworkStateProvider by lazy {
        BaseApp.getApplication()
            .assembly
            .getInstance(NetworkStateProvider::class.java)
    }

    private val memoryService: MemoryService by lazy {
        BaseApp.getApplication()
            .assembly
            .getInstance(MemoryService::class.java)
    }

    private val learningItemsFormatter: LearningItemsFormatter by lazy {
        BaseApp.getApplication()
            .assembly
            .getInstance(LearningItemsFormatter::class.java)
    }

    private val deadlineProvider: DeadlineProvider by lazy {
        BaseApp.getApplication()
            .assembly
            .getInstance(DeadlineProvider::class.java)
    }

    /**
     * Null until the first program has been mapped in getLearningProgram, and replaced on each
     * later emission.
     */
    private var programData: LearningProgram? = null

    /**
     * Uses the local copy when it exists; otherwise blockingGet waits on the calling thread until
     * storage or a download provides the file.
     */
    fun getFileForExternalApp(apiFile: ApiFile): File {
        val file = File(fileDownloadStateProvider.getLocalFile(apiFile))
        val resultFile = if (file.exists()) {
            file
        } else {
            fileContextInteractor
                .getFileFromStorageOrDownload(apiFile)
                .blockingGet()
        }

        // The cache copy's name has each slash replaced, so a/b.pdf becomes a_b.pdf; a null name
        // is replaced with an empty string first.
        return fileContextInteractor.copyFileToCache(
            file = resultFile,
            name = apiFile.name.orEmpty().replace("/", "_")
        )
    }

    suspend fun getNextNode(moduleId: Int, nodeId: Int): LearningItemNextNodeModel =
        learningItemsRepository.getNextNode(moduleId, nodeId)

    /**
     * Stops pending work of the compound repository that getLearningProgram uses.
     */
    fun cancel() {
        compoundRepository.cancel()
    }

    fun getMaterialStatusByDeadlineStatus(status: String): StatusMaterial =
        deadlineProvider.convertDeadlineStatus(status)

    /**
     * Only Unsupported next nodes trigger the update check; any exception from it gives false, as
     * do all other node types.
     */
    suspend fun getHasUpdate(nextNodeModel: LearningItemNextNodeModel.NextNode) =
        if (nextNodeModel is LearningItemNextNodeModel.NextNode.Unsupported) {
            try {
                hasUpdateUseCase.execute(Unit)
            } catch (t: Throwable) {
                false
            }
        } else {
            false
        }

    /**
     * Keys of the component map built in getLearningProgram.
     */
    companion object {
        const val HEADER_COMPONENT = "header_component"
        const val SECTIONS_COMPONENT = "sections_component"
        const val PROGRESS_COMPONENT = "progress_component"
        const val RATING_COMPONENT = "rating_component"
    }
}
