/*
 * Checks the Assembly injector with two containers. Base provides a singleton Greeter, a
 * @Flag-qualified Boolean and a list built from the provided Greeter. Service is built through its
 * @Inject constructor, Counter and Plain through their no-argument constructors. Adding Activity,
 * whose greeter is marked @Overrides, changes the Greeter seen by every later lookup, including
 * the one made to build a new Service.
 */
package com.elberex.screens

import com.elberex.feather.Overrides
import com.elberex.feather.Provides
import com.elberex.screens.assembly.Assembly
import com.elberex.screens.assembly.DependencyContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import javax.inject.Inject
import javax.inject.Qualifier
import javax.inject.Singleton

/**
 * Runtime retention lets the assembly read the qualifier by reflection when matching the flag
 * provider.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class Flag

class AssemblyTest {

    interface Greeter {
        fun greet(): String
    }

    class Service @Inject constructor(val greeter: Greeter, @Flag val flag: Boolean)

    @Singleton
    class Counter {
        val id = Any()
    }

    class Plain

    private class Base : DependencyContainer {
        @Provides
        @Singleton
        fun greeter(): Greeter = object : Greeter {
            override fun greet() = "base"
        }

        @Provides
        @Flag
        fun flag(): Boolean = true

        /**
         * The Greeter parameter is filled from the same assembly, so the list is ["base"].
         */
        @Provides
        fun words(greeter: Greeter): List<String> = listOf(greeter.greet())
    }

    private class Activity : DependencyContainer {
        @Overrides
        @Provides
        fun greeter(): Greeter = object : Greeter {
            override fun greet() = "activity"
        }
    }

    @Test
    fun providesInjectsAndOverrides() {
        val assembly = Assembly()
        assembly.addDependencyContainer(Base())
        assertSame("singleton provider", assembly.getInstance(Greeter::class.java), assembly.getInstance<Greeter>())
        assertEquals(listOf("base"), assembly.getInstance(List::class.java))
        assertTrue(assembly.getNamedInstance(Boolean::class.java, Flag::class.java))
        // Boolean::class.java is the primitive boolean and javaObjectType the boxed
        // java.lang.Boolean; both lookups reach the same flag provider.
        assertTrue("boxed lookup finds the primitive provider", assembly.getNamedInstance(Boolean::class.javaObjectType, Flag::class.java))
        assertTrue(assembly.namedInstance<Boolean>(Flag::class))

        val service = assembly.getInstance(Service::class.java)
        assertEquals("base", service.greeter.greet())
        assertTrue(service.flag)

        assertSame(assembly.getInstance(Counter::class.java), assembly.getInstance(Counter::class.java))
        assertNotSame(assembly.getInstance(Plain::class.java), assembly.getInstance(Plain::class.java))

        // From here on, Activity's overriding greeter answers both direct lookups and Service's
        // constructor.
        assembly.addDependencyContainer(Activity())
        assertEquals("activity", assembly.getInstance(Greeter::class.java).greet())
        assertEquals("activity", assembly.getInstance(Service::class.java).greeter.greet())
    }
}
