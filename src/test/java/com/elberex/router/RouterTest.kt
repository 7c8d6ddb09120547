/*
 * Exercises the generic Router on plain strings: forward, replace and setNewRoot build its stack,
 * back pops one entry or down to a marked one, and hooks are called around each navigation. A
 * Recorder, registered both as operator and as post-navigation controller, logs every call with
 * the current item it sees. The order of its log shows that operators see the state before the
 * change and the other hooks see it after, and that a cancelling operator stops both the change
 * and the later hooks.
 */
package com.elberex.router

import com.elberex.router.commands.Back
import com.elberex.router.navigation.Navigation
import com.elberex.router.navigation.NavigationKey
import com.elberex.router.navigation.NavigationOperator
import com.elberex.router.navigation.NavigationResult
import com.elberex.router.navigation.NavigationState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RouterTest {

    /**
     * Logs each hook as "<phase> <key> <current item>"; with cancel set, handleNavigation answers
     * Cancel and the navigation is dropped.
     */
    private class Recorder : NavigationOperator<String>, NavigationController<String> {
        val events = mutableListOf<String>()
        var cancel = false

        override fun handleNavigation(key: NavigationKey, state: NavigationState<String>, navigation: Navigation<String>): NavigationResult {
            // currentNode is null until the first root is set, which gives the entry "pre NewRoot
            // null".
            events += "pre $key ${state.currentNode?.data?.item}"
            return if (cancel) NavigationResult.Cancel else NavigationResult.Ok
        }

        override fun afterNavigation(key: NavigationKey, state: NavigationState<String>, navigation: Navigation<String>) {
            events += "after $key ${state.currentNode?.data?.item}"
        }

        override fun handle(key: NavigationKey, state: NavigationState<String>, navigation: Navigation<String>): Boolean {
            events += "post $key ${state.currentNode?.data?.item}"
            return false
        }

        override fun reapplyToCurrentState(state: NavigationState<String>) {
            events += "reapply ${state.currentNode?.data?.item}"
        }
    }

    @Test
    fun forwardReplaceBackAndNewRoot() {
        val router = Router<String>()
        router.setNewRoot("a")
        router.forward("b")
        router.forward("c")
        assertEquals(listOf("a", "b", "c"), router.flatten().map { it.item })
        assertEquals("a", router.root)
        router.replace("d")
        assertEquals(listOf("a", "b", "d"), router.flatten().map { it.item })
        // Popping d leaves b on top.
        assertTrue(router.back())
        assertEquals("b", router.currentItem)
        router.setNewRoot("x")
        assertEquals(1, router.size())
        // A lone root cannot be popped, either by back() or through the Back command.
        assertFalse("nothing under the root", router.back())
        assertFalse(router.applyCommand(Back(), Navigation()))
        router.clear()
        assertTrue(router.isEmpty)
        assertNull(router.currentItem)
    }

    @Test
    fun backToMarkStopsAtTheMarkedEntry() {
        val router = Router<String>()
        router.setNewRoot("home")
        router.currentEntry!!.mark = "root"
        router.forward("list")
        router.forward("details", "details")
        router.forward("answers")
        // From answers, only answers is popped.
        assertTrue(router.back("details"))
        assertEquals("details", router.currentItem)
        assertTrue(router.back("root"))
        assertEquals("home", router.currentItem)
        // An unknown mark answers false and leaves the stack unchanged, so home stays current.
        assertFalse("unknown mark", router.back("none"))
        assertEquals("home", router.currentItem)
    }

    @Test
    fun operatorsSeeTheStateBeforeAndAfterAndMayCancel() {
        val router = Router<String>()
        val recorder = Recorder()
        router.addOperator(recorder)
        router.addPostNavigationController(recorder)
        router.setNewRoot("a")
        router.forward("b")
        // Each navigation gives pre with the old item (null, then a), then after and post with the
        // new one (a, then b).
        assertEquals(
            listOf(
                "pre NewRoot null", "after NewRoot a", "post NewRoot a",
                "pre Forward a", "after Forward b", "post Forward b"
            ),
            recorder.events
        )
        recorder.events.clear()
        recorder.cancel = true
        // The cancelled forward("c") never reaches after or post, so b stays current and only the
        // pre entry is logged.
        router.forward("c")
        assertEquals("b", router.currentItem)
        assertEquals(listOf("pre Forward b"), recorder.events)
        recorder.cancel = false
        recorder.events.clear()
        router.reapplyToCurrentState()
        // No navigation takes place, yet the recorder, registered twice, logs reapply for the
        // current item b two times.
        assertEquals(listOf("reapply b", "reapply b"), recorder.events)
    }
}
