/*
 * The server's page of learning nodes, with its meta; both nullable.
 */
package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.MetaDto

class LearningNodesResponseDto(
    val nodes: List<LearningNodeDto>?,
    val meta: MetaDto?,
)
