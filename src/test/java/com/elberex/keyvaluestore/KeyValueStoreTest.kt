package com.elberex.keyvaluestore

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KeyValueStoreTest {

    private val store = KeyValueStore(RuntimeEnvironment.getApplication())

    @Test
    fun valuesSurviveANewStoreAndFallBackToDefaults() {
        store.setString("SP_PREVIOUS_LOGIN", "anna")
        store.setInt("SP_PREVIOUS_ID", 42)
        store.setBoolean("haptics", true)
        store.setLong("date", 1_700_000_000_000L)

        val again = KeyValueStore(RuntimeEnvironment.getApplication())
        assertEquals("anna", again.getString("SP_PREVIOUS_LOGIN"))
        assertEquals(42, again.getInt("SP_PREVIOUS_ID", -1))
        assertTrue(again.getBoolean("haptics"))
        assertEquals(1_700_000_000_000L, again.getLong("date"))

        assertEquals(-1, again.getInt("missing", -1))
        assertFalse(again.getBoolean("missing"))
        assertNull(again.getString("missing"))
    }

    @Test
    fun nullStringAndClearRemoveValues() {
        store.setString("selected", "7")
        store.setString("selected", null)
        assertNull(store.getString("selected"))

        store.setInt("api_timeout", 60)
        store.clear()
        assertEquals(0, store.getInt("api_timeout"))
    }
}
