package com.elberex.common.features.configuration.configuration.data.repository

/**
 * The kinds of module the global search can look in; [toLegacyType] is the module's type name in
 * the configuration ("infos", "learning_items").
 */
enum class ModuleType(private val legacyType: String) {
    Info("infos"),
    LearningItems("learning_items"),
    Unsupported("unsupported");

    fun toLegacyType(): String = legacyType
}
