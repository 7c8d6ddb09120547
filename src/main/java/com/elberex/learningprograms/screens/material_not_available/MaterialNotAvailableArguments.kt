package com.elberex.learningprograms.screens.material_not_available

import com.elberex.core.screens.ResultListener
import com.elberex.screens.ScreenArguments

/**
 * A material of program [programId] that this version can't show: tapped ([fromMaterial]) or met
 * while downloading the program; [listener] hears when the user still wants the available part.
 */
class MaterialNotAvailableArguments(
    val fromMaterial: Boolean,
    val listener: ResultListener<Any>,
    val programId: Int
) : ScreenArguments
