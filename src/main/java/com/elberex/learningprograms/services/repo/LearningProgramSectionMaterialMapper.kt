/*
 * Builds the display tree for one learning program: an optional certificate card followed by one
 * "group" component per section, each holding a list of material cards. map drives the work. It
 * first computes which material ids are locked, then walks the sections in order. For each
 * section, getSectionMaterialsList turns every material into a ComponentData whose parts depend on
 * the material type. One NumberingState is shared across all sections. map sets its section index
 * before each section is built and advances its running counter afterwards, so material titles can
 * be numbered through the whole program, per section or hierarchically.
 */
package com.elberex.learningprograms.services.repo

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.takeNotEmpty
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ApiFileComponent
import com.elberex.core.data.CertificateItem
import com.elberex.core.data.ClickableComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.HasImagesComponent
import com.elberex.core.data.HasOpenQuestionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.IsFileUploadAllowed
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.IsMaterialInProgressComponent
import com.elberex.core.data.IsMaterialUnsupportedComponent
import com.elberex.core.data.IsMobileIncompatComponent
import com.elberex.core.data.LinkComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.PdfSettingsComponent
import com.elberex.core.data.PointsFromMaxPointsComponent
import com.elberex.core.data.ScormDataComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.api.PdfSettingsBean
import com.elberex.core.data.user.UserStorage
import com.elberex.core.providers.MaterialIconProvider
import com.elberex.core.providers.StatusIconProvider
import com.elberex.core.screens.tasks.LimitConstant
import com.elberex.core.services.repository.Mapper
import com.elberex.core.utils.FileUtils
import com.elberex.learningprograms.data.db.bean.LinkObject
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.LearningProgramSection
import com.elberex.learningprograms.screens.details.LearningProgramDetailsInteractor
import com.elberex.learningprograms.services.LearningProgramStringProvider
import com.elberex.learningprograms.services.StatusMaterialProvider

/**
 * Maps a LearningProgram to a single ComponentData. Its services are looked up from the
 * application assembly when the mapper is constructed, so BaseApp.application must already be set
 * up at that point.
 */
class LearningProgramSectionMaterialMapper: Mapper<LearningProgram, ComponentData> {

    private val stringProvider: LearningProgramStringProvider =
        BaseApp.application.assembly.getInstance(LearningProgramStringProvider::class.java)
    private val materialIconProvider: MaterialIconProvider =
        BaseApp.application.assembly.getInstance(MaterialIconProvider::class.java)
    private val userStorage: UserStorage =
        BaseApp.application.assembly.getInstance(UserStorage::class.java)
    private val statusMaterialProvider: StatusMaterialProvider =
        BaseApp.application.assembly.getInstance(StatusMaterialProvider::class.java)
    private val statusIconProvider: StatusIconProvider =
        BaseApp.application.assembly.getInstance(StatusIconProvider::class.java)

    override fun map(from: LearningProgram): ComponentData {
        val result = mutableListOf<ComponentData>()
        // This one mutable state is shared by every section. Its sectionIndex and throughIndex are
        // read while titles are built, so its updates must stay in step with section iteration.
        val numberingState = LearningProgramDetailsInteractor.NumberingState(from.getNumberingType())
        // Computed before any card is built, so the lock decision sees the whole program in the
        // same order the cards are produced.
        val lockedMaterialIds = getLockedMaterialIds(from)

        // Certificates
        from.statistic?.certificateList?.takeIf { it.isNotEmpty() }?.let { list: List<CertificateItem> ->
            result += ComponentData().apply {
                +ListComponent(
                    listOf(ComponentData {
                        +IdComponent(list.first().id)
                        +TitleComponent(stringProvider.certificateTitle)
                        +DescriptionComponent(stringProvider.getCertificateDescription(list.size))
                        +StatusComponent(StatusMaterial.SUCCESS)
                        +ImageErrorComponent(materialIconProvider.getIconLight("certificate"))
                        +TypeStringComponent("certificate")
                        +ClickableComponent()

                    })
                )

            }
        }

        // Sections
        from.sections?.sortedBy { it.order }?.onEachIndexed { sectionIndex, section ->
            result += ComponentData {
                +IdComponent(section.id)
                +TitleComponent(section.name)
                +DescriptionComponent(section.description)
                +TypeStringComponent("group")
                // Sections are 1-based for hierarchical titles. The sort by order means the second
                // section in order gets 2, whatever its position in the raw list.
                numberingState.sectionIndex = sectionIndex + 1
                // Must run after sectionIndex is set and before throughIndex is advanced, because
                // it reads both values to number this section's materials.
                val nestedMaterials = getSectionMaterialsList(section, numberingState, lockedMaterialIds)
                // Only materials that produced a card are counted. If throughIndex holds 3 and
                // this section yields 2 cards, the next section's through-numbering starts from 5
                // + 1 = 6.
                numberingState.throughIndex += nestedMaterials.size
                +ListComponent(nestedMaterials)
            }
        }

        // Wraps everything into one list component. The certificate block, when present, comes
        // first and the section groups follow in order.
        return ComponentData {
            +ListComponent(result)
        }
    }

    /**
     * Used for "through" and "sections" numbering. For example, order 5 and title "Intro" give "5.
     * Intro".
     */
    private fun getTitleWithOrder(title: String, order: Int): String {
        return "%d. %s".format(order, title)
    }

    /**
     * Used for "hierarchical" numbering. For example, section 2, item 3 and title "Intro" give
     * "2.3 Intro".
     */
    private fun getTitleWithOrder(title: String, sectionOrder: Int, order: Int): String {
        return "%d.%d %s".format(sectionOrder, order, title)
    }


    /**
     * Produces one card per material that yields any content, in materialLight order. Numbers come
     * from the count of cards already added, so materials that produce nothing take no number.
     */
    private fun getSectionMaterialsList(
        section: LearningProgramSection,
        numberingState: LearningProgramDetailsInteractor.NumberingState,
        lockedMaterialIds: List<Int>
    ): List<ComponentData> {
        val materialsList = mutableListOf<ComponentData>()
        // Each material is ordered by the order of its matching materialLight entry. A material
        // with no match sorts by null, which Kotlin's sortedBy places before all non-null orders.
        section.materials
            ?.sortedBy { material ->
                section.materialLight.firstOrNull { materialLight ->
                    materialLight.id == material.id
                }?.order
            }
            ?.forEach { material ->
                val points = if (material.maxPoints > 0) {
                    // The points text is built once and shared by the pdf, document and scorm
                    // descriptions. It is empty when maxPoints is 0 or less, so
                    // getDescriptionForMaterial then leaves it out.
                    stringProvider.getPointsFromPointsWithDividerText(material.statistic?.points ?: 0, material.maxPoints)
                } else {
                    ""
                }
                // Whatever the type branch adds decides whether the card exists at all (see the
                // isNotEmpty check below).
                val childComponent = ComponentData {
                    // Types not listed here still get a card through the else branch, marked with
                    // IsMaterialUnsupportedComponent.
                    when (material.getType()) {
                        "pdf" -> {
                            // When the pdf file is empty, this branch adds nothing.
                            material.pdf?.takeNotEmpty()?.let { apiFile ->
                                val descriptionText =
                                    DescriptionComponent(getDescriptionForMaterial(getDescriptionByDocumentSubType("pdf"), points))
                                +descriptionText
                                // The points component is added only for graded materials. Missing
                                // statistics count as 0 points.
                                if(material.maxPoints > 0) {
                                    +PointsFromMaxPointsComponent(material.statistic?.points ?: 0, material.maxPoints)
                                }
                                +TypeStringComponent(material.getType())
                                +LinkComponent(apiFile.url ?: "")
                                +ImageErrorComponent(materialIconProvider.getIconLight(material.getType()))
                                +PdfSettingsComponent(PdfSettingsBean(material.isAllowSharePdf))
                            }
                        }
                        "html" -> {
                            // The html branch shows a fixed description and, unlike pdf, no share
                            // settings.
                            material.html?.takeNotEmpty()?.let { apiFile ->
                                +DescriptionComponent(stringProvider.htmlDescription)
                                if(material.maxPoints > 0) {
                                    +PointsFromMaxPointsComponent(material.statistic?.points ?: 0, material.maxPoints)
                                }
                                +TypeStringComponent(material.getType())
                                +LinkComponent(apiFile.url ?: "")
                                +ImageErrorComponent(materialIconProvider.getIconLight(material.getType()))
                            }
                        }
                        "longread" -> {
                            +DescriptionComponent(getVideoAndLongreadPassingDescription(material))
                            +TypeStringComponent(material.getType())
                            +ImageErrorComponent(materialIconProvider.getIconLight(material.getType()))
                            // Percent values from 1 to 99 mark a longread as in progress. 0, 100
                            // and anything outside that range add no flag.
                            material.statistic?.let { statistic ->
                                when (statistic.percent) {
                                    in 1..99 -> {
                                        +IsMaterialInProgressComponent
                                    }
                                    else -> {
                                    }
                                }
                            }
                        }
                        "video" -> {
                            with(material.video) {
                                if (ApiFile.isEmpty(get("sd"))) {
                                    ApiFile.isEmpty(get("hd"))
                                }
                                +DescriptionComponent(getVideoAndLongreadPassingDescription(material))
                                +TypeStringComponent(material.getType())
                                +ImageErrorComponent(materialIconProvider.getIconLight(material.getType()))
                                // Videos use a narrower range: 1..95 counts as in progress, so a
                                // video at 96% or more shows no in-progress flag.
                                material.statistic?.let { statistic ->
                                    when (statistic.percent) {
                                        in 1..95 -> {
                                            +IsMaterialInProgressComponent
                                        }
                                        else -> {
                                        }
                                    }
                                }
                            }
                        }
                        "link" -> {
                            // A link card is made only for a non-empty link value. Its description
                            // is the link title when that is non-empty, or the generic link
                            // description otherwise.
                            material.link?.takeIf { it.value.isNotEmpty() }?.let { linkObject: LinkObject ->
                                +DescriptionComponent(linkObject.title?.takeIf { it.isNotEmpty() }?.let { title -> title }
                                    ?: stringProvider.linkDescription)
                                +LinkComponent(linkObject.value)
                                +TypeStringComponent(material.getType())
                                +ImageErrorComponent(materialIconProvider.getIconLight(material.getType()))
                            }
                        }
                        "document" -> {
                            // Document cards take their type string, icon and description from the
                            // file extension rather than from the material type.
                            material.file?.takeNotEmpty()?.let { apiFile ->
                                val documentSubType = getDocumentSubType(apiFile.url ?: "")
                                // This writes onto the file object itself, so the ApiFileComponent
                                // below carries the material name whenever the file has no name of
                                // its own.
                                apiFile.name = apiFile.name.takeNotEmpty() ?: material.name
                                val descriptionText =
                                    DescriptionComponent(getDescriptionForMaterial(getDescriptionByDocumentSubType(documentSubType), points))
                                +descriptionText
                                if(material.maxPoints > 0) {
                                    +PointsFromMaxPointsComponent(material.statistic?.points ?: 0, material.maxPoints)
                                }
                                +TypeStringComponent(documentSubType)
                                +LinkComponent(apiFile.url ?: "")
                                +ApiFileComponent(apiFile)
                                +ImageErrorComponent(materialIconProvider.getIconLight(documentSubType))
                                +PdfSettingsComponent(PdfSettingsBean(material.isAllowSharePdf))
                            }
                        }
                        "scorm" -> {
                            // Scorm data prefers a non-empty lastScormAttempt, falls back to
                            // statistic.data, and then to an empty string.
                            material.scorm?.takeNotEmpty()?.let { apiFile ->
                                val descriptionText =
                                    DescriptionComponent(getDescriptionForMaterial(getDescriptionByDocumentSubType("scorm"), points))
                                +descriptionText
                                +TypeStringComponent(material.getType())
                                +LinkComponent(apiFile.url ?: "")
                                +ScormDataComponent(
                                    material.statistic?.lastScormAttempt
                                        ?.takeIf { it.isNotEmpty() } ?: material.statistic?.data ?: ""
                                )
                                +ImageErrorComponent(materialIconProvider.getIconLight(material.getType()))
                                // A null mobileIncompatability counts as false.
                                if (material.mobileIncompatability == true) {
                                    +IsMobileIncompatComponent
                                }
                            }
                        }
                        "test" -> {
                            +DescriptionComponent(getPassingDescription(material))
                            +TypeStringComponent(material.getType())
                            +ImageErrorComponent(materialIconProvider.getIconLight(material.getType()))
                            // Each of these flags is added on its own, so a test card can carry
                            // any combination of them.
                            if (material.isFileUploadAllowed) {
                                +IsFileUploadAllowed
                            }
                            if(material.hasImageQuestion) {
                                +HasImagesComponent
                            }
                            if(material.hasOpenQuestions()) {
                                +HasOpenQuestionComponent
                            }
                            if(material.statistic?.isChecked == true) {
                                +IsCheckedComponent
                            }
                            // Unlike video and longread, test progress comes from the status
                            // string rather than from the percent.
                            if(material.statistic?.status == "in_progress") {
                                +IsMaterialInProgressComponent
                            }
                        }
                        else -> {
                            +TypeStringComponent(material.getType())
                            +DescriptionComponent(
                                getPassingDescription(material)
                            )
                            +ImageErrorComponent(materialIconProvider.getIconLight(material.getType()))
                            +IsMaterialUnsupportedComponent
                        }
                    }
                    // The image is added for every type, so a material whose branch added nothing
                    // still gets a card when it has an image.
                    material.image?.let {
                        +ImageComponent(it)
                    }
                }
                // An empty component gets no id or title and is not appended. This keeps the
                // numbering gapless.
                if (childComponent.data.isNotEmpty()) {
                    with(childComponent) {
                        +IdComponent(material.id)
                        // materialsList.size + 1 is this card's 1-based position within the
                        // section. "through" adds the running count from earlier sections. Any
                        // other option leaves the name unnumbered.
                        when (numberingState.numberingOption) {
                            "through" -> {
                                +TitleComponent(
                                    getTitleWithOrder(
                                        material.name,
                                        numberingState.throughIndex + materialsList.size + 1
                                    )
                                )
                            }
                            "sections" -> {
                                +TitleComponent(
                                    getTitleWithOrder(
                                        material.name,
                                        materialsList.size + 1
                                    )
                                )
                            }
                            "hierarchical" -> {
                                +TitleComponent(
                                    getTitleWithOrder(
                                        material.name,
                                        numberingState.sectionIndex,
                                        materialsList.size + 1
                                    )
                                )
                            }
                            else -> {
                                +TitleComponent(material.name)
                            }
                        }
                        // The status is derived from the material's statistic by the status
                        // provider.
                        val statuses = mutableListOf(statusMaterialProvider.getStatusMaterial(material.statistic))
                        // A locked card is flagged and given an extra description. That
                        // description shows the points that can be earned when the material is
                        // graded, or the generic locked text otherwise.
                        if (lockedMaterialIds.contains(material.id)) {
                            childComponent += IsLockComponent
                            +DescriptionComponent(
                                if (material.maxPoints > 0) stringProvider.getCanEarnPointsText(material.maxPoints) else stringProvider.lockedDescription
                            )
                        }

                        // Materials under review get an "on checking" description and icon, added
                        // after the lock description.
                        if(material.statistic?.isChecking == true) {
                            +DescriptionComponent(stringProvider.onCheckingString)
                            +ImageErrorComponent(statusIconProvider.onChecking)
                        }

                        +StatusComponent(statuses)
                        +ClickableComponent()
                    }
                    // Appending increases materialsList.size, which is what gives the next card
                    // its number.
                    materialsList += childComponent
                }
            }
        return materialsList
    }

    /**
     * The checks run in order, so an extension that appears in more than one list takes the first
     * match. Extensions in none of the lists give "unsupported".
     */
    private fun getDocumentSubType(uri: String): String {
        val extension = FileUtils.getExtension(uri)
        return when {
            LimitConstant.supportedExtensionImageJpgJpegPng.contains(extension) -> "image"

            LimitConstant.supportedExtensionsOfDocuments.contains(extension) -> "document"

            LimitConstant.supportedExtensionsOfPresentation.contains(extension) -> "presentation"

            LimitConstant.supportedExtensionsOfTables.contains(extension) -> "table"

            else -> "unsupported"
        }
    }

    /**
     * "unsupported" and any other unknown value fall through to the generic file description.
     */
    private fun getDescriptionByDocumentSubType(type: String): String {
        return when (type) {
            "scorm" -> stringProvider.scormDescription

            "pdf" -> stringProvider.pdfDescription

            "image" -> stringProvider.imageDescription

            "table" -> stringProvider.tableDescription

            "presentation" -> stringProvider.presentationDescription

            "document" -> stringProvider.documentDescription

            else -> stringProvider.fileDescription
        }
    }

    /**
     * Joins the two parts with ", " and drops whichever part is null or empty. For example, "PDF"
     * and "3/10" give "PDF, 3/10", while "" and "3/10" give "3/10".
     */
    private fun getDescriptionForMaterial(subTypeText: String?, points: String?): String {
        val description = when {
            subTypeText?.isNotEmpty() == true && points?.isNotEmpty() == true ->
                "$subTypeText, $points"
            subTypeText?.isNotEmpty() == true ->
                subTypeText
            points?.isNotEmpty() == true ->
                points
            else -> {
                ""
            }
        }
        return description
    }

    private fun getPassingPointsDescription(
        materialType: String,
        material: LearningProgramMaterial
    ): String {
        val points = material.statistic?.points ?: 0

        var pointsString = arrayOf<String>()

        if(materialType == "scorm") {
            pointsString += stringProvider.scormDescription
        }

        if(material.maxPoints > 0) {
            pointsString += stringProvider.getPointsFromPointsWithDividerText(points, material.maxPoints)
        }

        return pointsString.joinToString(", ")
    }

    /**
     * Describes video and longread progress. The percent always comes first, with 0 when there are
     * no statistics. Points and attempts are added only for rated materials, and each only when
     * its limit is above 0. For example, 40% with 2 of 3 attempts gives "40%, " followed by the
     * provider's attempts text.
     */
    private fun getVideoAndLongreadPassingDescription(material: LearningProgramMaterial): String {
        val percent = material.statistic?.percent ?: 0
        val attempt = material.statistic?.attempt ?: 0
        val points = material.statistic?.points ?: 0

        val descriptionList = mutableListOf<String>()

        descriptionList.add("$percent%")

        if(material.isRating) {
            if(material.maxPoints > 0) {
                descriptionList.add(stringProvider.getPointsFromPointsWithDividerText(points, material.maxPoints))
            }
            if(material.attemptsCount > 0) {
                descriptionList.add(stringProvider.getAttemptsString(attempt, material.attemptsCount))
            }
        }

        return descriptionList.joinToString(", ")
    }

    /**
     * Unlike the video and longread version, the percent here appears only when isShowPercent is
     * set. Points and attempts do not depend on isRating. With nothing to show, the result is an
     * empty string.
     */
    private fun getPassingDescription(material: LearningProgramMaterial): String {
        val percent = material.statistic?.percent ?: 0
        val attempt = material.statistic?.attempt ?: 0
        val points = material.statistic?.points ?: 0

        val descriptionList = mutableListOf<String>()

        if(material.isShowPercent) {
            descriptionList.add("$percent%")
        }

        if(material.maxPoints > 0) {
            descriptionList.add(stringProvider.getPointsFromPointsWithDividerText(points, material.maxPoints))
        }

        if(material.attemptsCount > 0) {
            descriptionList.add(stringProvider.getAttemptsString(attempt, material.attemptsCount))
        }

        return descriptionList.joinToString(", ")
    }

    /**
     * Returns the ids of materials that follow the first required, unfinished material in program
     * order. For example, with A (required, not SUCCESS), B and C, the result is [B, C]. A itself
     * stays open because each material is checked for locking before it can set the flag.
     */
    private fun getLockedMaterialIds(program: LearningProgram): List<Int> {
        val isUserCanSkip = userStorage.user.isAllowSkipMaterials
        val isProgramCanSkip = program.allowSkipMaterial
        // When either the user or the program allows skipping, nothing is locked.
        if (isUserCanSkip || isProgramCanSkip) {
            return emptyList()
        }
        val result = mutableListOf<Int>()
        // Once set, this flag is never cleared, so locking carries across section boundaries into
        // every later material.
        var required = false

        // Sections and materials are walked in the same order used for the cards, so "later" here
        // matches what the user sees.
        program.sections?.sortedBy { it.order }?.forEach { section ->
            section.materials?.sortedBy { material ->
                section.materialLight.firstOrNull { materialLight ->
                    materialLight.id == material.id
                }?.order
            }?.forEach { material ->
                if (required) {
                    result.add(material.id)
                }
                // A material with no matching materialLight entry is treated as not required.
                val isRequired = section.materialLight.firstOrNull { it.id == material.id }?.isRequired == true
                // Only a required material whose provider status is not SUCCESS starts the lock.
                // Any other status, including in progress, counts as unfinished.
                if (isRequired && statusMaterialProvider.getStatusMaterial(material.statistic) != StatusMaterial.SUCCESS) {
                    required = true
                }
            }
        }

        return result
    }
}
