package com.elberex.learningprograms.data

/**
 * Builds string ids for learning items from a content type and a numeric id.
 */
class LearningItemId {
    companion object {
        private const val TypeEvent = "event"
        private const val TypeProgram = "learning_program"
        private const val TypeTrack = "learning_track"

        // Maps the content type to its learning item type prefix; unknown types are used as is.
        fun get(contentType: String, id: Int): String {

            // Example: get("learning_programs", 42) gives "learning_program_42"; get("trajectory",
            // 7) gives "learning_track_7"; get("quiz", 3) gives "quiz_3".
            return when(contentType) {
                "events" -> TypeEvent
                "learning_programs" -> TypeProgram
                "trajectory" -> TypeTrack
                else -> contentType
            } + "_$id"
        }
    }
}
