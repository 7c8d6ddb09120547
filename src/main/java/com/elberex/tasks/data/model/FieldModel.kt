package com.elberex.tasks.data.model

/**
 * A field of a task the user answers: a text of some format, a file or photo, or a choice among
 * options.
 */
data class FieldModel(
    val id: Int,
    val name: String,
    val hint: String,
    val isRequired: Boolean,
    val type: Type
) {
    sealed class Type {
        /** Typed text; [scan] offers a barcode scanner to fill it. */
        data class Text(val format: Format, val scan: Boolean = false) : Type() {
            enum class Format { Text, Number, Date, Phone, Email }
        }

        /** A file ([Format.All]) or an image; [cameraOnly] takes it with the camera, [geolocation] adds where it was taken. */
        data class File(
            val format: Format,
            val cameraOnly: Boolean = false,
            val geolocation: Boolean = false
        ) : Type() {
            enum class Format { Image, All }
        }

        /** One ([multiple] false) or several options, in a list or a [dropDown]; [hasComment] adds a comment. */
        data class Chooser(
            val options: List<Option>,
            val multiple: Boolean = false,
            val dropDown: Boolean = false,
            val hasComment: Boolean = false
        ) : Type() {
            data class Option(val id: Int, val text: String)
        }
    }
}
