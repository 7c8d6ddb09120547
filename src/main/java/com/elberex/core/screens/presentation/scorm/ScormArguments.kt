package com.elberex.core.screens.presentation.scorm

import com.elberex.screens.ScreenArguments

/**
 * A SCORM package to play: its [title], where it is ([url], a server address or a local folder),
 * the learner data to resume from ([data]), the link to the material on the web for devices it
 * does not suit, and where the player's progress reports go ([scormDataUpdate]).
 */
class ScormArguments(
    val title: String,
    val url: String,
    val data: String?,
    val isServer: Boolean,
    val webLinkToMaterial: String,
    val downloadStatus: String?,
    val analyticData: Map<String, Any> = emptyMap(),
    val mobileIncompatibility: Boolean = false,
    val scormDataUpdate: (String) -> Unit
) : ScreenArguments
