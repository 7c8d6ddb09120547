package com.elberex.core.providers.filter.components

import com.elberex.core.data.ComponentData
import com.elberex.core.data.TypeStringComponent

/** Whether the row's type (TypeStringComponent) is one of [contentTypes]; every row is when null. */
internal fun ComponentData.isOfContentTypes(contentTypes: List<String>?): Boolean =
    contentTypes == null || (data[TypeStringComponent::class.java] as? TypeStringComponent)?.type in contentTypes
