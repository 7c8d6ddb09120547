/*
 * Pairs a material status with the next step. That step is one of five sealed cases, and only
 * Delay, which carries a date, and Available, which carries an item, hold data.
 */
package com.elberex.learningprograms.data.model

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.learningprograms.data.models.LearningItemNodeModel

class LearningItemNextNodeModel(
    val trackStatus: StatusMaterial,
    val nextNode: NextNode
){
    sealed class NextNode {
        class Delay(val date: Int) : NextNode()
        class Retry : NextNode()
        class Available(val item: LearningItemNodeModel.Item) : NextNode()
        class Completed : NextNode()
        class Unsupported : NextNode()
    }
}
