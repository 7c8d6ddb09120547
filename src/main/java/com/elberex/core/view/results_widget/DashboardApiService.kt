/*
 * String values matched against a widget's "type" field and used as JSON keys. WidgetDeserializer
 * switches on several of them, and monthFocus is also the key that month-focus data is wrapped
 * under and read back from.
 */
package com.elberex.core.view.results_widget

// Common
const val learningItems = "learning_items"
const val results = "results"
const val continueData = "continue_learning"
const val kpi = "kpi"
const val team = "team"
const val monthFocus = "month_focus"
const val payAttention = "pay_attention"
const val rewards = "badge"
const val info = "info"
const val test = "test"
const val discover = "discover"
const val rating = "rating"
const val favorites = "favorites"
/**
 * The type value differs from the constant's name; WidgetDeserializer wraps this widget's data
 * under "deadline_content".
 */
const val deadlineContent = "entities_with_passing_date"
const val banner = "banner"
const val lastActivity = "last_activity"

//Settings
const val settings = "settings"
const val sync = "sync"
const val downloads = "downloads"
const val offline = "offline"
