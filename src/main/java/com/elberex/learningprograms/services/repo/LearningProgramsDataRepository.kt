/*
 * Mirrors one module's legacy programs from the server into local storage and reads them back. The
 * fetch follows a fixed order in which each step uses the ids gathered by the step before it:
 * first the programs, then the removal of stale programs, then the program statistics and
 * certificates, then the materials with their statistics, and last the test questions and long
 * read pages. Each paged call runs through a PaginationRequestExecutor, whose request hands the
 * server's pagination meta to setPagination. The toTable converters turn server DTOs into stored
 * rows, replacing missing values with defaults and turning 0/1 flags into booleans.
 */
package com.elberex.learningprograms.services.repo

import com.elberex.common_api.data.network.MetaDto
import com.elberex.core.data.beans.Download
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.data.beans.ItemDownload
import com.elberex.core.data.common.CustomTestSettings
import com.elberex.core.screens.certificates.CertificateProvider
import com.elberex.core.services.DownloadManager
import com.elberex.core.services.PaginationRequestExecutor
import com.elberex.learningprograms.data.api.response.LearningProgramDto
import com.elberex.learningprograms.data.api.response.MaterialStatisticDto
import com.elberex.learningprograms.data.api.response.ProgramStatisticDto
import com.elberex.learningprograms.data.db.bean.Tag
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterialStatistic
import com.elberex.learningprograms.data.db.tables.LearningProgramSection
import com.elberex.learningprograms.data.db.tables.LearningProgramStatistic
import com.elberex.learningprograms.data.db.tables.ProgramMaterialLongreadPage
import com.elberex.learningprograms.data.db.tables.ProgramMaterialQuestionSection
import com.elberex.learningprograms.data.db.tables.ProgramMaterialTestQuestion
import com.elberex.learningprograms.data.repository.LearningItemsRepository
import com.elberex.learningprograms.services.LearningProgramsApiService

/**
 * The legacy programs of one module: the stored ones, and a fetch of programs and their statistics (their certificates into the certificate store),
 * their materials (with the tests' questions and the long reads' pages) from the server into storage. Arguments: [ID] limits both to one program; without it the whole
 * module is fetched and programs the server no longer lists are dropped.
 */
class LearningProgramsDataRepository(
    private val moduleId: Int,
    private val provider: LearningProgramsCompoundProvider,
    private val api: LearningProgramsApiService,
    private val certificates: CertificateProvider,
    private val downloadManager: DownloadManager
) {

    /** Only the program with this [id]. */
    class ID(val id: Int)

    /** The program's SCORM statistics are wanted too (they come with the materials' statistics). */
    object WithScormStatistic

    /**
     * Only the ID entries of args are read (through ids), and the provider looks them up within
     * this repository's module.
     */
    fun getStored(args: Array<out Any?>): LearningProgramsDatabase =
        LearningProgramsDatabase(provider.getLearningProgramsByIds(*ids(args), moduleId = moduleId))

    /** Keeps each of [stored]'s programs with files in the downloads list (its name, image and files), so its download is listed there. */
    fun recordDownloads(stored: LearningProgramsDatabase) = stored.learningPrograms.forEach { program ->
        program.downloadable?.let { downloadManager.record(Download(ItemDownload(EntityKey(it.type, program.id), program.name, moduleId, program.imageWide, it, it.size))) }
    }

    /**
     * An error answer while fetching programs throws before anything is stored; a later error
     * (statistics) throws after the programs are already saved.
     */
    suspend fun fetch(args: Array<out Any?>) {
        // Held as a list because its emptiness chooses both the endpoint and whether pruning runs.
        val ids = ids(args).toList()
        val programs = object : PaginationRequestExecutor<LearningProgramDto>() {
            override suspend fun request(page: Int): List<LearningProgramDto>? {
                // With no ids, the whole module's list is requested with an empty filter map;
                // otherwise only the listed programs are requested, page by page.
                val response = if (ids.isEmpty()) api.getLearningPrograms(moduleId, page, emptyMap())
                else api.getLearningPrograms(moduleId, ids, page)
                // An error answer ends the fetch with IllegalStateException, which carries the
                // error's text.
                response.error?.let { throw IllegalStateException(it.toString()) }
                // Gives the executor the page count; the meta may be null when the answer has no
                // success part.
                setPagination(response.success?.meta?.pagination)
                // A success without a program list counts as an empty page.
                return response.success?.learningPrograms.orEmpty()
            }
        }.run()
        // Pruning runs only on a full fetch. A fetch by id sees just a subset, so pruning then
        // would delete every other program. Example: stored 1, 2, 3 and the server lists 1, 3, so
        // program 2 is deleted.
        if (ids.isEmpty()) {
            val fetched = programs.map { it.id }.toSet()
            provider.deleteLearningPrograms(provider.getLearningPrograms(moduleId).map { it.id }.filter { it !in fetched })
        }
        // Runs after the deletion, so a full fetch that returns no programs leaves the module with
        // no stored programs.
        provider.addLearningPrograms(programs.map { it.toTable() })
        // With no programs, no statistics, certificates or materials are requested.
        if (programs.isEmpty()) return
        val statistics = object : PaginationRequestExecutor<ProgramStatisticDto>() {
            override suspend fun request(page: Int): List<ProgramStatisticDto>? {
                // Each page asks for the statistics of all fetched programs' ids.
                val response = api.getProgramStatistic(moduleId, programs.map { it.id }, page)
                response.error?.let { throw IllegalStateException(it.toString()) }
                setPagination(response.success?.meta?.pagination)
                return response.success?.learningPrograms.orEmpty()
            }
        }.run()
        // Statistics are stored separately from the program rows added above.
        provider.updateProgramStatistics(statistics.map { it.toTable() })
        // Only statistics that carry a certificate add one to the certificate store, under the
        // "learning_programs" type and this module.
        certificates.addList(statistics.mapNotNull { statistic -> statistic.certificate?.let { LearningItemsRepository.certificate(it, "learning_programs", moduleId) } })
        // Collects the material ids of every section of every program; missing sections or
        // materials count as empty, and distinct drops a material shared by several sections.
        fetchMaterials(programs.flatMap { program -> program.sections.orEmpty().flatMap { section -> section.materials.orEmpty().map { it.id } } }.distinct())
    }

    /** The programs' materials and the user's statistics of them (materials, materials/stat). */
    private suspend fun fetchMaterials(ids: List<Int>) {
        if (ids.isEmpty()) return
        // A missing success part reads as an empty page with no meta.
        val materials = allPages { page -> api.getMaterials(ids, page).success.let { it?.materials to it?.meta } }
        // In the rows, missing numbers become 0 and missing strings become empty; a flag is true
        // only when the server sends 1.
        provider.updateMaterials(materials.map { dto ->
            LearningProgramMaterial().apply {
                id = dto.id
                name = dto.name.orEmpty()
                materialType = dto.type.orEmpty()
                updatedAt = dto.updatedAt ?: 0
                maxPoints = dto.maxPoints ?: 0
                attemptsCount = dto.attemptsCount ?: 0
                testBarrier = dto.testBarrier ?: 0
                isRating = dto.isRating == 1
                duration = dto.duration ?: 0
                // Copies the video map into a HashMap; a missing map gives an empty one.
                video = HashMap(dto.video.orEmpty())
                pdf = dto.pdf
                html = dto.html
                file = dto.file
                scorm = dto.scorm
                link = dto.link
                image = dto.image
                isShowPercent = dto.isShowPercent == 1
                allowSkipPages = dto.allowSkipPages == 1
                isAllowSharePdf = dto.isAllowSharePdf == 1
                isFileUploadAllowed = dto.isFileUploadAllowed == 1
                hasImageQuestion = dto.hasImageQuestion == 1
                hasOpenQuestion = dto.hasOpenQuestion == 1
                // Unlike the other flags, this one stays null when the server sends nothing.
                mobileIncompatability = dto.mobileIncompatability?.let { it == 1 }
                isRandomQuestions = dto.isRandomQuestions == 1
                ratingType = dto.ratingType.orEmpty()
                // Custom settings are wrapped only when present, otherwise they stay null.
                customSettings = dto.customSettings?.let { CustomTestSettings(it) }
            }
        })
        // Material statistics are requested for the same ids as the materials.
        val statistics = allPages { page -> api.getMaterialsStatistic(ids, page).success.let { it?.materials to it?.meta } }
        provider.updateMaterialStatistics(statistics.map { it.toTable() })
        // The follow-up fetches pick ids by the type the server returned; materials of other types
        // need nothing more.
        fetchTestQuestions(materials.filter { it.type == "test" }.map { it.id })
        fetchLongreadPages(materials.filter { it.type == "longread" }.map { it.id })
    }

    /** The question sections and questions of the test materials (materials/tests/sections, materials/tests/questions). */
    private suspend fun fetchTestQuestions(ids: List<Int>) {
        if (ids.isEmpty()) return
        // Sections and questions are two separate paged requests, each made for all test ids.
        val sections = allPages { page -> api.getMaterialTestSections(ids, page).success.let { it?.sections to it?.meta } }
        val questions = allPages { page -> api.getMaterialTestQuestions(ids, page).success.let { it?.questions to it?.meta } }
        provider.updateTestQuestions(ids, sections.map { dto ->
            ProgramMaterialQuestionSection().apply {
                id = dto.id
                // A section without a test id is stored under material 0.
                materialId = dto.testId ?: 0
                name = dto.name.orEmpty()
                position = dto.position ?: 0
                isPool = dto.isPool == 1
                questionCount = dto.questionCount ?: 0
            }
        }, questions.map(::ProgramMaterialTestQuestion))
    }

    /** The pages of the long read materials (materials/longreads/pages/files). */
    private suspend fun fetchLongreadPages(ids: List<Int>) {
        if (ids.isEmpty()) return
        // Every page of every long read comes in one paged list.
        val pages = allPages { page -> api.getLongreadPagesFiles(ids, page).success.let { it?.pages to it?.meta } }
        provider.updateLongreadPages(ids, pages.map { dto ->
            ProgramMaterialLongreadPage().apply {
                uuid = dto.uuid
                // A page without a long read id is stored under 0.
                longreadId = dto.longreadId ?: 0
                position = dto.position ?: 0
                title = dto.title.orEmpty()
                updatedAt = dto.updatedAt ?: 0
                // With no format from the server, the new row keeps its own default.
                format = dto.format ?: format
                file = dto.file
                // Copies the image list into an ArrayList; a missing list gives an empty one.
                images = ArrayList(dto.images.orEmpty())
            }
        })
    }

    /** Every page of a paged request: [fetchPage] gives a page's items and its meta (the page count). */
    private suspend fun <T> allPages(fetchPage: suspend (page: Int) -> Pair<List<T>?, MetaDto?>): List<T> =
        object : PaginationRequestExecutor<T>() {
            override suspend fun request(page: Int): List<T> {
                // The meta goes to setPagination before the items are returned, and null items
                // give an empty page.
                val (items, meta) = fetchPage(page)
                setPagination(meta?.pagination)
                return items.orEmpty()
            }
        }.run()

    /**
     * Example: args [ID(5), WithScormStatistic, ID(7)] give [5, 7]; args with no ID give an empty
     * array, which fetch treats as the whole module.
     */
    private fun ids(args: Array<out Any?>): IntArray = args.filterIsInstance<ID>().map { it.id }.toIntArray()

    private fun LearningProgramDto.toTable() = LearningProgram().also { program ->
        program.id = id
        program.name = name.orEmpty()
        program.description = description.orEmpty()
        program.updatedAt = updatedAt ?: 0
        program.order = order ?: 0
        program.isRequired = isRequired == 1
        program.imageWide = imageWide
        // With no category from the server, the program gets a default Category.
        program.category = category?.let { LearningProgram.Category(it.id, it.name.orEmpty(), it.order ?: 0) }
            ?: LearningProgram.Category()
        // Tags keep only their id and name (empty when missing); their order comes from the Tag
        // constructor.
        program.tags = ArrayList(tags.orEmpty().map { Tag(it.id, it.name.orEmpty()) })
        program.isFeedbackAvaialable = isFeedbackAvailable == 1
        program.isFeedbackCommentAvaialable = isFeedbackCommentAvailable == 1
        program.isAnotherUserFeedbackAvaialable = isAnotherUserFeedbackAvailable == 1
        program.deadlineForPassingAt = deadlineForPassingAt ?: 0
        program.deadlineForPassingNoticeForTime = deadlineForPassingNoticeForTime ?: 0
        program.feedbackCount = feedbackCount ?: 0
        program.feedbackAverageMark = feedbackAverageMark ?: 0.0
        program.isFavorite = isFavorite == 1
        program.moduleId = moduleId
        program.moduleName = moduleName.orEmpty()
        program.allowCommenting = allowCommenting == 1
        program.countComments = countComments ?: 0
        program.countNewComments = countNewComments ?: 0
        program.isCommented = isCommented == 1
        program.allowSkipMaterial = allowSkipMaterial == 1
        program.maxPoints = maxPoints ?: 0
        // With no numbering option from the server, the row keeps its own default.
        program.numberingOption = numberingOption ?: program.numberingOption
        // When the DTO has no sections, sections stays null rather than an empty list.
        program.sections = sections?.map { dto ->
            LearningProgramSection().also { section ->
                section.id = dto.id
                // Here id is the program DTO's id, because the lambdas name their parameters and
                // leave the receiver unshadowed.
                section.programId = id
                section.name = dto.name.orEmpty()
                section.description = dto.description
                section.order = dto.order ?: 0
                // Each section keeps only light references to its materials (id, order and whether
                // it is required); missing orders become 0.
                section.materialLight = ArrayList(dto.materials.orEmpty().map {
                    LearningProgramSection.MaterialLight(it.id, it.order ?: 0, it.isRequired == 1)
                })
            }
        }
    }

    /**
     * Points and percent are stored as sent, while the material statistic below defaults a missing
     * percent to 0.
     */
    private fun ProgramStatisticDto.toTable() = LearningProgramStatistic().also { statistic ->
        statistic.id = id
        statistic.moduleId = moduleId
        statistic.updatedAt = updatedAt ?: 0
        statistic.startTime = startTime ?: 0
        statistic.endTime = endTime ?: 0
        statistic.status = status
        statistic.points = points
        statistic.percent = percent
        statistic.isNew = isNew == 1
        statistic.isChecked = isChecked == 1
        statistic.hasUserFeedback = userHasFeedback == 1
        statistic.setCertificate(certificate)
    }

    /**
     * Placed in the companion so material statistics can be converted without a repository
     * instance.
     */
    companion object {
        /** A material statistic as the server sends it, as stored. */
        fun MaterialStatisticDto.toTable() = LearningProgramMaterialStatistic().also { statistic ->
            statistic.id = id
            statistic.type = type.orEmpty()
            statistic.updatedAt = updatedAt ?: 0
            statistic.status = status
            statistic.points = points
            statistic.percent = percent ?: 0
            statistic.startTime = startTime ?: 0
            statistic.endTime = endTime ?: 0
            statistic.duration = duration ?: 0
            statistic.attempt = attempt ?: 0
            statistic.isNew = isNew == 1
            statistic.isChecked = isChecked == 1
            statistic.isChecking = isChecking == 1
            statistic.data = data
        }
    }
}
