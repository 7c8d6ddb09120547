package com.elberex.viewdsl

import android.view.ViewGroup
import com.elberex.viewdsl.layouts.FrameGroupDsl

/**
 * Builds a frame for [parent] (laid out for it, not added to it), e.g. a list row's view.
 */
fun frame(parent: ViewGroup, init: FrameGroupDsl.() -> Unit = {}): ViewGroup =
    FrameGroupDsl().apply(init).buildWithAttrs(parent) as ViewGroup
