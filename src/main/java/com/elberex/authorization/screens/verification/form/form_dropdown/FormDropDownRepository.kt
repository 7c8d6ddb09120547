package com.elberex.authorization.screens.verification.form.form_dropdown

/**
 * The answers chosen on the dropdown screens of the profile form, by question id, until the form
 * screen takes them over (one app-wide instance).
 */
class FormDropDownRepository {

    private val selections = mutableMapOf<Int, MutableList<String>>()

    @Synchronized
    fun add(id: Int, value: String) {
        selections.getOrPut(id) { mutableListOf() } += value
    }

    @Synchronized
    fun remove(id: Int) {
        selections.remove(id)
    }

    /** The choices made so far. */
    @Synchronized
    fun fetch(): Map<Int, List<String>> = selections.mapValues { it.value.toList() }
}
