package com.elberex.attestation.sync

import com.elberex.core.data.attestation.FullInterviewsResponse
import com.elberex.core.data.attestation.FullTestsResponse

/**
 * What a synchronization pass of tests and interviews has done so far: whether the statistics were
 * sent, the ids sent with their times, and the lists received.
 */
class SyncState(
    val testsSent: Boolean,
    val interviewsSent: Boolean,
    val sentTests: Map<Int, Long>,
    val sentInterviews: Map<Int, Long>,
    val tests: FullTestsResponse.Data?,
    val interviews: FullInterviewsResponse.Data?
)
