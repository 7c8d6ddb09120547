/*
 * Turns a list of learning-program components into one component holding a list of sections: first
 * a tag block built from every program's tags, then, unless an OnlyTags argument was given, one
 * section per category holding that category's programs. setArgs must be called before convert,
 * because convert reads the filter fields that setArgs fills. Tags are counted across all
 * programs, ordered by frequency, and pushed into the shared TagsCache. When a tag is selected,
 * programs without that tag are dropped from the category sections.
 */
package com.elberex.learningprograms.services.repo

import com.elberex.core.app.BaseApp
import com.elberex.core.data.CategoryTitleComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.IsMoreComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.IsNewCountComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.OrderComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.SelectedTagComponent
import com.elberex.core.data.TagChipsComponent
import com.elberex.core.data.TagComponent
import com.elberex.core.data.TagListComponent
import com.elberex.core.services.repository.Converter
import com.elberex.learningprograms.data.db.bean.ByCategory
import com.elberex.learningprograms.data.db.bean.ById
import com.elberex.learningprograms.data.db.bean.ByQuery
import com.elberex.learningprograms.data.db.bean.ByRatingDecreasing
import com.elberex.learningprograms.data.db.bean.ByStatus
import com.elberex.learningprograms.data.db.bean.ByTag
import com.elberex.learningprograms.data.db.bean.OnlyTags
import com.elberex.learningprograms.data.db.bean.Tag
import com.elberex.learningprograms.services.TagsCache
import java.util.TreeMap

/**
 * Листинг программ
 */
internal class LearningProgramCategoriesAndTagsConverter : Converter<List<ComponentData>, ComponentData> {

    private var byTag: ByTag? = null

    private var onlyTags: OnlyTags? = null

    private var byQuery: ByQuery? = null

    private var byCategory: ByCategory? = null
    private var byId: ById? = null
    private var byRatingDecreasing: ByRatingDecreasing? = null
    private var byStatus: ByStatus? = null

    /**
     * Clears every filter first, so any argument type left out of this call ends up null. A later
     * argument of the same type replaces an earlier one. Unknown types are ignored.
     */
    fun setArgs(vararg args: Any?) {
        dropArgs()
        args.forEach {
            if (it is ByTag) byTag = it
            else if (it is ByQuery) byQuery = it
            else if (it is ByCategory) byCategory = it
            else if (it is OnlyTags) onlyTags = it
            else if (it is ById) byId = it
            else if (it is ByRatingDecreasing) byRatingDecreasing = it
            else if (it is ByStatus) byStatus = it
        }
    }

    private fun dropArgs() {
        byTag = null
        byQuery = null
        onlyTags = null
        byId = null
        byRatingDecreasing = null
        byCategory = null
        byStatus = null
    }

    /**
     * With empty input there is no tag block and no category section, so the result is a
     * ListComponent over an empty list.
     */
    override fun convert(data: List<ComponentData>): ComponentData {
        val categories = mutableListOf<ComponentData>()
        convertTags(data)?.let { categories.add(it) }

        if (onlyTags == null) {
            val tagName = byTag?.selectedTag ?: ""

            val filteredData = mutableListOf<ComponentData>()
            data.forEach {
                if (tagName.isNotEmpty()) {
                    val tagsComponent = it.data[TagLPCComponent::class.java] as? TagLPCComponent
                    // A program with no TagLPCComponent, or with a null tag list, counts as not
                    // having the tag, so it is skipped while a tag is selected.
                    if (!tagsComponent?.tags.containsTagName(tagName)) {
                        return@forEach
                    }
                }
                filteredData.add(it)
            }

            // Programs without a CategoryLPComponent are grouped under the null key and become one
            // section without ParentId, title or order.
            val categoryToProgram =
                filteredData.groupBy { (it.data[CategoryLPComponent::class.java] as? CategoryLPComponent)?.category }
            categoryToProgram.forEach { (category, list) ->
                val data = ComponentData()
                var newCount = 0
                // newCount counts programs that carry an IsNewComponent or an IsCheckedComponent.
                // A program with both is counted once.
                val programs = list.map {
                    val isNew = it.data[IsNewComponent::class.java] as? IsNewComponent
                    if (isNew != null) {
                        newCount += 1
                    } else {
                        val isCompleted =
                            it.data[IsCheckedComponent::class.java] as? IsCheckedComponent
                        if (isCompleted != null) {
                            newCount += 1
                        }
                    }
                    it
                }
                data.plusAssign(ListComponent(programs))
                if (category != null) {
                    data.plusAssign(ParentIdComponent(category.id))
                    data.plusAssign(CategoryTitleComponent(category.name))
                    data.plusAssign(OrderComponent(category.order))
                }
                if (newCount > 0) data.plusAssign(IsNewCountComponent(newCount))
                categories.add(data)
            }
        }

        // sortBy is stable and puts null keys first. The tag block has no OrderComponent, so it
        // stays ahead of the ordered category sections.
        if (categories.size > 1) categories.sortBy { (it.data[OrderComponent::class.java] as? OrderComponent)?.order }

        return ComponentData { +ListComponent(categories) }
    }

    private fun convertTags(data: List<ComponentData>): ComponentData? {
        val tagName = byTag?.selectedTag ?: ""

        val tags = getSortedTags(data)
        // Returns null when no program has any tag, so convert adds no tag block.
        if (tags.isEmpty()) return null

        tagsCache.add(tags)

        return ComponentData().apply {
            if (onlyTags != null) {
                val components = tags.map {
                    ComponentData {
                        +TagComponent(it.name)
                    }
                }
                plusAssign(TagChipsComponent(components))
            } else {
                plusAssign(SelectedTagComponent(tagName))
                val size = tags.size
                // only the first seven tags are shown, followed by a "more" item
                val hasGrip = size > 7
                // For example, 10 tags give the first 7 plus one IsMore item, which makes 8
                // entries.
                val t = if (hasGrip) tags.subList(0, 7) else tags
                val comp = t.map { tag ->
                    ComponentData {
                        +TagComponent(tag.name)
                    }
                }.toMutableList()
                if (hasGrip) {
                    val moreTags = ComponentData()
                    moreTags.plusAssign(IsMoreComponent)
                    comp.add(moreTags)
                }

                plusAssign(TagListComponent(comp))
            }
        }
    }

    private fun getSortedTags(data: List<ComponentData>): List<Tag> {
        val result = mutableListOf<Tag>()
        // Keys compare by name only, so different Tag objects with the same name share one
        // counter. The first such object is kept as the key.
        val tags = TreeMap<Tag, Int>(Comparator { lhs, rhs ->
            lhs.name.compareTo(rhs.name)
        })
        data.forEach {
            val tagsComponent = it.data[TagLPCComponent::class.java] as? TagLPCComponent
            tagsComponent?.tags?.let { listTags ->
                if (listTags.isNotEmpty()) {
                    listTags.forEach { tag ->
                        val num = tags[tag] ?: 0
                        tags[tag] = num + 1
                    }
                }
            }
        }
        // tags ordered by usage count, most used first
        val maxCounts = mutableListOf<Pair<Int, Tag>>()
        // The map is walked in name order, and each tag is inserted at the index returned by
        // index. Ties land after equal counts and so keep alphabetical order. For example, counts
        // a=2, b=3, c=2 give [a], then [b, a], then [b, a, c].
        for (item in tags) {
            val p = Pair(item.value, item.key)
            val i = index(item.value, maxCounts)
            maxCounts.add(i, p)
            // Writes the usage count into the stored Tag's order, which changes that object for
            // every holder of it.
            item.key.order = item.value
            result.add(i, p.second)
        }

        return result
    }

    /**
     * Returns the first position whose count is strictly lower than order, or the end of the list.
     * This keeps the list in descending order.
     */
    private fun index(order: Int, tags: List<Pair<Int, Tag>>): Int {
        val size = tags.size
        for (index in 0 until size) {
            if (order > tags[index].first) return index
        }
        return tags.size
    }

    private val tagsCache = BaseApp.getApplication().assembly.getInstance(TagsCache::class.java)

    /**
     * Matches on name equality. A null list yields false.
     */
    private fun List<Tag>?.containsTagName(tagName: String): Boolean {
        this?.forEach {
            if (it.name == tagName) return true
        }
        return false
    }
}
