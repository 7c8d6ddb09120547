/*
 * Plain JUnit tests of ComponentData's builder and operators, TestSettings.merge and AppEventBus
 * delivery. Each test builds its own objects.
 */
package com.elberex.core.data

import com.elberex.core.data.common.TestSettings
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ComponentDataTest {

    @Test
    fun builderKeepsOneComponentPerClass() {
        // The second TitleComponent replaces the first and the null is skipped, which leaves three
        // entries: id, title and the new mark.
        val item = ComponentData {
            +IdComponent(5)
            +TitleComponent("Safety basics")
            +TitleComponent("Safety basics 2")
            +IsNewComponent
            +(null as TagComponent?)
        }

        assertEquals(5, item.get<IdComponent>()?.id)
        assertEquals("Safety basics 2", item.data<TitleComponent>()?.title)
        assertTrue(IsNewComponent in item)
        assertEquals(3, item.data.size)

        // Removes by instance with -=, then by class with minusAssign<T>().
        item -= IsNewComponent
        item.minusAssign<TitleComponent>()
        assertFalse(item.contains(IsNewComponent))
        assertNull(item[TitleComponent::class.java])

        item += ListComponent(listOf(ComponentData(IdComponent(id = 1))))
        assertEquals(1, (item.data[ListComponent::class.java] as? ListComponent)?.items?.size)
    }

    @Test
    fun copyFromMapIsIndependent() {
        val item = ComponentData(IdComponent(1), IsSelectedComponent)
        // The copy is built from the other item's map, yet removing from it leaves the original
        // intact, so the map is not shared.
        val copy = ComponentData(item.data)
        copy -= IsSelectedComponent
        assertTrue(IsSelectedComponent in item)
        assertFalse(IsSelectedComponent in copy)
    }

    @Test
    fun testSettingsMergeTakesTheTestsOwnValues() {
        val module = TestSettings(true, "passed", "full", "failed", 1, true, 2, true, enableRefresh = true, 2, 50, true, null)
        // The merge keeps the module's values where the test gives none (result value 1, details
        // allowed) and takes the test's percentage and map. Merging null returns the same
        // instance.
        val merged = module.merge(TestSettings(percentGoodValue = 80, tests = mapOf("timer" to 1)))
        assertEquals(80, merged.percentGood)
        assertEquals(1, merged.resultValue)
        assertTrue(merged.isAllowSeeDetails)
        assertEquals(mapOf("timer" to 1), merged.tests)
        assertTrue(module.merge(null) === module)
    }

    @Test
    fun eventBusDeliversToListenersUntilRemoved() {
        val bus = AppEventBus()
        val seen = mutableListOf<AppEvent>()
        val listener = AppEventListener { seen += it }
        bus.addListener(listener)
        bus.fireEvent(CoreEvents.Logout(true))
        // The listener is removed before Login fires, so only the Logout is seen.
        bus.removeListener(listener)
        bus.fireEvent(CoreEvents.Login())

        assertEquals(1, seen.size)
        assertTrue((seen[0] as CoreEvents.Logout).isUserAction)
    }
}
