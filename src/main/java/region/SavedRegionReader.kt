/*
 * Returns the saved region, or the device locale's country when the stored value is not exactly
 * two characters long.
 */
package region

import preferences.PreferenceStore
import io.jaldafen.android.core.main.ServiceLocator
import java.util.Locale

class SavedRegionReader {
    fun call() : String {
        val regionSaved = PreferenceStore.getString(
            ServiceLocator.getLibComponent().context,
            SAVED_REGION,
        )


        return if (regionSaved.length == 2)
            regionSaved
        else
            Locale.getDefault().country

    }

}
