package com.elberex.learningprograms.data.db.providers

import com.elberex.core.app.BaseApp
import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.LearningProgramHelper
import com.elberex.learningprograms.data.db.tables.InteractionOfflineStatistic
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterialStatistic
import com.elberex.learningprograms.data.db.tables.LearningProgramSection
import com.elberex.learningprograms.data.db.tables.LearningProgramStatistic
import com.elberex.learningprograms.data.db.tables.LongreadPageOfflineStatistic
import com.elberex.learningprograms.data.db.tables.LongreadPageStatistic
import com.elberex.learningprograms.data.db.tables.MaterialScormStatistic
import com.elberex.learningprograms.data.db.tables.ProgramMaterialLongreadPage
import com.elberex.learningprograms.data.db.tables.ProgramMaterialOfflineStatistic
import com.elberex.learningprograms.data.db.tables.ProgramMaterialQuestionSection
import com.elberex.learningprograms.data.db.tables.ProgramMaterialTestQuestion
import com.elberex.learningprograms.services.LearningProgramsApiService
import com.elberex.learningprograms.services.MaterialDatabaseModel
import com.elberex.learningprograms.services.MaterialDatabaseToSendMapper
import com.elberex.learningprograms.services.repo.LearningProgramsDataRepository.Companion.toTable
import com.elberex.objectstore.DaoExtender
import java.sql.SQLException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The legacy programs storage read and written as a whole: programs with their statistic, their
 * sections and, in each section, the stored materials (in the section's order) with their
 * statistics joined in.
 */
@Singleton
class LearningProgramsCompoundProvider @Inject constructor(
    daoProvider: LearnProgramsDaoProvider,
    private val learningProgramHelper: LearningProgramHelper
) {
    private val programs = DaoExtender<Int, LearningProgram>(daoProvider, LearningProgram::class.java)
    private val programStatistics = DaoExtender<Int, LearningProgramStatistic>(daoProvider, LearningProgramStatistic::class.java)
    private val sections = DaoExtender<Int, LearningProgramSection>(daoProvider, LearningProgramSection::class.java)
    private val materials = DaoExtender<Int, LearningProgramMaterial>(daoProvider, LearningProgramMaterial::class.java)
    private val materialStatistics = DaoExtender<Int, LearningProgramMaterialStatistic>(daoProvider, LearningProgramMaterialStatistic::class.java)
    private val offlineStatistics = DaoExtender<Int, ProgramMaterialOfflineStatistic>(daoProvider, ProgramMaterialOfflineStatistic::class.java)
    private val longreadPages = DaoExtender<String, ProgramMaterialLongreadPage>(daoProvider, ProgramMaterialLongreadPage::class.java)
    private val pageStatistics = DaoExtender<String, LongreadPageStatistic>(daoProvider, LongreadPageStatistic::class.java)
    private val offlinePageStatistics = DaoExtender<String, LongreadPageOfflineStatistic>(daoProvider, LongreadPageOfflineStatistic::class.java)
    private val questions = DaoExtender<Int, ProgramMaterialTestQuestion>(daoProvider, ProgramMaterialTestQuestion::class.java)
    private val questionSections = DaoExtender<Int, ProgramMaterialQuestionSection>(daoProvider, ProgramMaterialQuestionSection::class.java)
    private val interactionStatistics = DaoExtender<Int, InteractionOfflineStatistic>(daoProvider, InteractionOfflineStatistic::class.java)
    private val scormStatistics = DaoExtender<Int, MaterialScormStatistic>(daoProvider, MaterialScormStatistic::class.java)

    /**
     * The stored programs of a module (of every module when [moduleId] is null) among ids (all
     * when ids is empty), joined.
     */
    @Throws(SQLException::class)
    fun getLearningProgramsByIds(vararg ids: Int, moduleId: Int? = null): List<LearningProgram> {
        val where = programs.where()
        moduleId?.let { where.eq(COLUMN_MODULE_ID, it) }
        if (ids.isNotEmpty()) {
            if (moduleId != null) where.and()
            where.`in`(COLUMN_ID, ids.toList())
        }
        return join(if (moduleId == null && ids.isEmpty()) programs.getList() else where.query())
    }

    @Throws(SQLException::class)
    fun getLearningPrograms(moduleId: Int): List<LearningProgram> = getLearningProgramsByIds(moduleId = moduleId)

    @Throws(SQLException::class)
    fun addLearningPrograms(list: List<LearningProgram>) {
        programs.addList(list)
        list.forEach { program ->
            program.sections?.let { programSections ->
                sections.deleteListByIds(listOf(program.id), COLUMN_PROGRAM_ID)
                sections.addList(programSections.onEach { it.programId = program.id })
            }
        }
    }

    @Throws(SQLException::class)
    fun deleteLearningPrograms(ids: List<Int>) {
        if (ids.isEmpty()) return
        programs.deleteListByIds(ids)
        programStatistics.deleteListByIds(ids)
        sections.deleteListByIds(ids, COLUMN_PROGRAM_ID)
    }

    /** Program id → whether all its materials are stored, so it can be opened offline. */
    @Throws(SQLException::class)
    fun getProgramsOffline(ids: List<Int>): Map<Int, Boolean> {
        if (ids.isEmpty()) return emptyMap()
        val stored = join(programs.getListByIds(ids)).associateBy { it.id }
        return ids.associateWith { id -> stored[id]?.let(learningProgramHelper::hasOfflineMaterials) ?: false }
    }

    @Throws(SQLException::class)
    fun updateProgramStatistics(list: List<LearningProgramStatistic>) = programStatistics.addList(list)

    /** Marks the program as seen. */
    @Throws(SQLException::class)
    fun clearIsNew(moduleId: Int, programId: Int) {
        programStatistics.getObject(programId)?.takeIf { it.moduleId == null || it.moduleId == moduleId }?.let {
            it.isNew = false
            programStatistics.update(it)
        }
    }

    @Throws(SQLException::class)
    fun getMaterialByIds(vararg ids: Int): List<LearningProgramMaterial> =
        joinMaterials(materials.getListByIds(ids.toList()))

    @Throws(SQLException::class)
    fun getMaterials(): List<LearningProgramMaterial> = joinMaterials(materials.getList())

    @Throws(SQLException::class)
    fun updateMaterials(list: List<LearningProgramMaterial>) = materials.addList(list)

    @Throws(SQLException::class)
    fun deleteMaterials(ids: List<Int>) {
        if (ids.isNotEmpty()) materials.deleteListByIds(ids)
    }

    /** The server sends no test answers: those of the attempt the device keeps stay with it. */
    @Throws(SQLException::class)
    fun updateMaterialStatistics(list: List<LearningProgramMaterialStatistic>) = materialStatistics.addList(list.onEach { new ->
        if (new.results.isEmpty()) materialStatistics.getObject(new.id)?.takeIf { it.attempt == new.attempt }?.let { new.results = it.results }
    })

    @Throws(SQLException::class)
    fun updateMaterialDuration(materialId: Int, duration: Long) {
        materials.updateColumnValue(materialId, "duration", duration)
    }

    /** Keeps a statistic made offline until it is sent; the material shows it at once. */
    @Throws(SQLException::class)
    fun addMaterialStatistic(statistic: ProgramMaterialOfflineStatistic) {
        offlineStatistics.addObject(statistic)
    }

    @Throws(SQLException::class)
    fun getOfflineStatistics(): List<ProgramMaterialOfflineStatistic> = offlineStatistics.getList()

    /**
     * Stores how much of a long read page was read, and keeps a copy until it is sent, with the
     * material's progress: the mean of its pages, completed when all are read (and then kept so).
     */
    @Throws(SQLException::class)
    fun updateLongreadPageStatistic(statistic: LongreadPageStatistic) {
        pageStatistics.addObject(statistic)
        offlinePageStatistics.addObject(LongreadPageOfflineStatistic().also {
            it.materialId = statistic.materialId
            it.uuid = statistic.uuid
            it.percent = statistic.percent
            it.updatedAt = statistic.updatedAt
        })
        val pageCount = getLongreadPageFiles(statistic.materialId).size
        val percent = if (pageCount > 0) minOf(100, getLongreadPageStatistics(statistic.materialId).sumOf { it.percent } / pageCount) else 0
        val material = getMaterialByIds(statistic.materialId).firstOrNull()
        addMaterialStatistic((material?.statistic?.let(::ProgramMaterialOfflineStatistic) ?: ProgramMaterialOfflineStatistic()).apply {
            id = statistic.materialId
            type = "longread"
            if (startTime == 0L) startTime = System.currentTimeMillis() / 1000L
            endTime = System.currentTimeMillis() / 1000L
            if (status != "completed") {
                this.percent = maxOf(this.percent, percent)
                status = if (percent >= 100) "completed" else "in_progress"
                if (status == "completed") points = material?.maxPoints
            }
        })
    }

    @Throws(SQLException::class)
    fun getOfflineLongreadPageStatistics(): List<LongreadPageOfflineStatistic> = offlinePageStatistics.getList()

    @Throws(SQLException::class)
    fun deleteOfflineStatistics(ids: Collection<Int>) {
        if (ids.isNotEmpty()) offlineStatistics.deleteListByIds(ids)
    }

    /** The statistic of a material: the one made on the device while it is not sent, else the stored one. */
    @Throws(SQLException::class)
    fun getStatistic(materialId: Int): LearningProgramMaterialStatistic? =
        offlineStatistics.getObject(materialId) ?: materialStatistics.getObject(materialId)

    /** Whether statistics made on the device wait to be sent. */
    @Throws(SQLException::class)
    fun hasChangedStatistic(): Boolean = offlineStatistics.getList().isNotEmpty()

    /** The attempts the user has made at a test material. */
    @Throws(SQLException::class)
    fun getCurrentAttempt(materialId: Int): Int = getStatistic(materialId)?.attempt ?: 0

    /** The points a material gives when it is passed. */
    @Throws(SQLException::class)
    fun getMaterialScores(materialId: Int): Int = materials.getObject(materialId)?.maxPoints ?: 0

    /** Marks the checked tests of a program's materials as seen. */
    @Throws(SQLException::class)
    fun clearMaterialIsChecked(moduleId: Int, programId: Int) {
        val program = getLearningProgramsByIds(programId, moduleId = moduleId).firstOrNull() ?: return
        val ids = program.sections.orEmpty().flatMap { section -> section.materials.orEmpty().map { it.id } }
        if (ids.isEmpty()) return
        materialStatistics.getListByIds(ids).filter { it.isChecked }.forEach {
            it.isChecked = false
            materialStatistics.update(it)
        }
    }

    /** The pages of a long read material. */
    @Throws(SQLException::class)
    fun getLongreadPageFiles(materialId: Int): List<ProgramMaterialLongreadPage> =
        longreadPages.where().eq(COLUMN_LONGREAD_ID, materialId).query()

    /** What the user read of each page of a long read material. */
    @Throws(SQLException::class)
    fun getLongreadPageStatistics(materialId: Int): List<LongreadPageStatistic> =
        pageStatistics.where().eq(COLUMN_MATERIAL_ID, materialId).query()

    /** The checked result of a test material has been seen. */
    @Throws(SQLException::class)
    fun clearMaterialChecked(materialId: Int) {
        materialStatistics.getObject(materialId)?.takeIf { it.isChecked }?.let {
            it.isChecked = false
            materialStatistics.update(it)
        }
    }

    /** The questions of a test material. */
    @Throws(SQLException::class)
    fun getQuestions(materialId: Int): List<ProgramMaterialTestQuestion> =
        questions.where().eq(COLUMN_MATERIAL_ID, materialId).query()

    @Throws(SQLException::class)
    fun getQuestions(ids: List<Int>): List<ProgramMaterialTestQuestion> =
        if (ids.isEmpty()) emptyList() else questions.getListByIds(ids)

    /** The question sections of a test material. */
    @Throws(SQLException::class)
    fun getQuestionSections(materialId: Int): List<ProgramMaterialQuestionSection> =
        questionSections.where().eq(COLUMN_MATERIAL_ID, materialId).query()

    /** Replaces the question sections and questions of the test materials [materialIds]. */
    @Throws(SQLException::class)
    fun updateTestQuestions(materialIds: List<Int>, sectionList: List<ProgramMaterialQuestionSection>, questionList: List<ProgramMaterialTestQuestion>) {
        if (materialIds.isEmpty()) return
        questionSections.dao.deleteBuilder().apply { where().`in`(COLUMN_MATERIAL_ID, materialIds) }.delete()
        questions.dao.deleteBuilder().apply { where().`in`(COLUMN_MATERIAL_ID, materialIds) }.delete()
        questionSections.addList(sectionList)
        questions.addList(questionList)
    }

    /** Replaces the pages of the long read materials [materialIds]. */
    @Throws(SQLException::class)
    fun updateLongreadPages(materialIds: List<Int>, pageList: List<ProgramMaterialLongreadPage>) {
        if (materialIds.isEmpty()) return
        longreadPages.dao.deleteBuilder().apply { where().`in`(COLUMN_LONGREAD_ID, materialIds) }.delete()
        longreadPages.addList(pageList)
    }

    /** The user's results of the interactions of a video material. */
    @Throws(SQLException::class)
    fun getInteractionStatistics(materialId: Int): List<InteractionOfflineStatistic> =
        interactionStatistics.where().eq(COLUMN_MATERIAL_ID, materialId).query()

    @Throws(SQLException::class)
    fun addInteractionStatistic(statistic: InteractionOfflineStatistic) = interactionStatistics.addObject(statistic)

    /** Keeps the last SCORM state of a material. */
    @Throws(SQLException::class)
    fun addScormStatistic(statistic: MaterialScormStatistic) = scormStatistics.addObject(statistic)

    /** Drops everything stored: content and the user's statistics. */
    @Throws(SQLException::class)
    fun deleteAllData() {
        deleteContentData()
        programStatistics.deleteAll()
        materialStatistics.deleteAll()
        offlineStatistics.deleteAll()
        pageStatistics.deleteAll()
        offlinePageStatistics.deleteAll()
        interactionStatistics.deleteAll()
        scormStatistics.deleteAll()
    }

    /** Drops the content (programs, sections, materials), e.g. when the language changes. */
    @Throws(SQLException::class)
    fun deleteContentData() {
        programs.deleteAll()
        sections.deleteAll()
        materials.deleteAll()
    }

    private fun join(list: List<LearningProgram>): List<LearningProgram> {
        if (list.isEmpty()) return list
        val ids = list.map { it.id }
        val statistics = programStatistics.getListByIds(ids).associateBy { it.id }
        val programSections = sections.where().`in`(COLUMN_PROGRAM_ID, ids).query().groupBy { it.programId }
        val materialIds = programSections.values.flatten().flatMap { section -> section.materialLight.map { it.id } }
        val storedMaterials = if (materialIds.isEmpty()) emptyMap()
        else joinMaterials(materials.getListByIds(materialIds)).associateBy { it.id }
        return list.onEach { program ->
            program.statistic = statistics[program.id]
            program.sections = programSections[program.id]?.sortedBy { it.order }?.onEach { section ->
                section.materials = section.materialLight.sortedBy { it.order }.mapNotNull { storedMaterials[it.id] }
            }
        }
    }

    private fun joinMaterials(list: List<LearningProgramMaterial>): List<LearningProgramMaterial> {
        if (list.isEmpty()) return list
        val ids = list.map { it.id }
        val statistics = materialStatistics.getListByIds(ids).associateBy { it.id }
        val offline = offlineStatistics.getListByIds(ids).associateBy { it.id }
        val pages = longreadPages.where().`in`(COLUMN_LONGREAD_ID, ids).query().groupBy { it.longreadId }
        val pagesRead = pageStatistics.where().`in`(COLUMN_MATERIAL_ID, ids).query().groupBy { it.materialId }
        return list.onEach {
            // Pages read of a material not yet started on the server still count (a long read opened anew).
            it.statistic = offline[it.id] ?: statistics[it.id] ?: pagesRead[it.id]?.let { _ -> LearningProgramMaterialStatistic().also { s -> s.id = it.id } }
            it.statistic?.longreadPages = pagesRead[it.id].orEmpty()
            it.longreadPages = pages[it.id]
        }
    }

    /**
     * Sends every pending offline material statistic (materials/stat/update; a long read with its
     * pages read as updated_pages). What the server records replaces the stored statistics and the
     * sent records are dropped; on an error answer they stay for the next try.
     */
    suspend fun sendStatistic() {
        val pending = getOfflineStatistics()
        if (pending.isEmpty()) return
        val pages = getOfflineLongreadPageStatistics()
        pending.forEach { statistic -> statistic.longreadPages = pages.filter { it.materialId == statistic.id }.map { LongreadPageStatistic(it.materialId, it.uuid, it.percent, it.updatedAt) } }
        val interactions = interactionStatistics.getList()
        val model = MaterialDatabaseToSendMapper().map(MaterialDatabaseModel(pending, emptyList(), interactions, pages))
        val api = BaseApp.getApplication().assembly.getInstance(LearningProgramsApiService::class.java)
        val response = api.sendMaterialsStatistic(model.changes)
        if (response.isError) return
        response.success?.materials?.let { recorded ->
            updateMaterialStatistics(recorded.map { dto -> dto.toTable().also { sent -> pending.lastOrNull { it.id == sent.id }?.let { sent.results = it.results } } })
        }
        val pendingIds = pending.map { it.id }
        deleteOfflineStatistics(offlineStatistics.getListByIds(pendingIds).filter { current -> pending.any { it.id == current.id && it.endTime == current.endTime && it.percent == current.percent && it.status == current.status && it.attempt == current.attempt } }.map { it.id })
        offlinePageStatistics.where().`in`(COLUMN_MATERIAL_ID, pendingIds).query().filter { current -> pages.any { it.materialId == current.materialId && it.uuid == current.uuid && it.percent == current.percent && it.updatedAt == current.updatedAt } }.takeIf { it.isNotEmpty() }?.let { offlinePageStatistics.dao.delete(it) }
        interactionStatistics.where().`in`(COLUMN_MATERIAL_ID, pendingIds).query().filter { current -> interactions.any { it.id == current.id && it.status == current.status && it.points == current.points && it.duration == current.duration } }.map { it.id }.takeIf { it.isNotEmpty() }?.let { interactionStatistics.deleteListByIds(it) }
    }

    companion object {
        const val COLUMN_ID = "id"
        const val COLUMN_MODULE_ID = "module_id"
        const val COLUMN_PROGRAM_ID = "program_id"
        const val COLUMN_LONGREAD_ID = "longread_id"
        const val COLUMN_MATERIAL_ID = "material_id"
    }
}
