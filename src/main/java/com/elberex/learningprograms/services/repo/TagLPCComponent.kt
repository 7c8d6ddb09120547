package com.elberex.learningprograms.services.repo

import com.elberex.core.data.Component
import com.elberex.learningprograms.data.db.bean.Tag

/** The tags of one program of the legacy list, for the tag filter and the tag block. */
class TagLPCComponent(val tags: List<Tag>) : Component
