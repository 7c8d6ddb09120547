package com.elberex.authorization.data.models

/**
 * One line of the sign-in help list: its kind ("password", "phone", "chat", "email", "faq",
 * "telegram" or a "text" title), the text shown, the value acted on (number, address, link) and
 * its icon.
 */
data class SupportItemModel(
    val typeElement: String,
    val text: String,
    val value: String,
    val iconOldVision: Int,
    val icon: Int,
    val count: Int = 0
) {
    /** What the row does: "text" (a heading), "password", "phone", "chat", "email", "faq", "telegram". */
    val type: String get() = typeElement
    val title: String get() = text
    val image: Int get() = icon
}
