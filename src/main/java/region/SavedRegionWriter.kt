/*
 * Stores the region under SAVED_REGION, and the reader later ignores any value that is not two
 * characters long.
 */
package region

import preferences.PreferenceStore
import io.jaldafen.android.core.main.ServiceLocator

class SavedRegionWriter {
    fun call(region : String) {
        PreferenceStore.saveString(
            ServiceLocator.getLibComponent().context,
            SAVED_REGION,
            region,
        )
    }

}
