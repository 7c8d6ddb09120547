/*
 * Maps a Tag to a ComponentData that holds only a TagComponent carrying the tag's name.
 */
package com.elberex.learningprograms.services.repo

import com.elberex.core.data.ComponentData
import com.elberex.core.data.TagComponent
import com.elberex.core.services.repository.Mapper
import com.elberex.learningprograms.data.db.bean.Tag

class TagMapper : Mapper<Tag, ComponentData> {
    override fun map(from: Tag): ComponentData {
        return ComponentData {
            +TagComponent(from.name)
        }
    }
}
