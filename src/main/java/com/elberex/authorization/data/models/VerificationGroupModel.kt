package com.elberex.authorization.data.models

/**
 * A group of the org hierarchy to choose from; [Type.Parent] groups have groups under them (a tap
 * opens them), [path] is shown in search results.
 */
class VerificationGroupModel(
    val id: Int,
    val name: String,
    val path: String?,
    val type: Type
) {
    enum class Type {
        Parent,
        Group
    }
}
