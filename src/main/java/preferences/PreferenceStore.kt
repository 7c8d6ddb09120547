package preferences

import android.content.Context

/**
 * The chat library's own key-value settings (saved region, last socket tag and time).
 */
object PreferenceStore {
    private const val NAME = "carrot_lib_preferences"

    fun saveString(context: Context, key: String, value: String) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    /**
     * An empty string when nothing is saved under the key.
     */
    fun getString(context: Context, key: String): String =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "") ?: ""
}
