/*
 * Resolution runs through get. findProvider looks up a registered provider by exact type and
 * qualifier, then by the boxed or primitive twin of the type. If none matches, an unqualified
 * request falls to construct, which picks a constructor and fills its parameters through arguments
 * and resolve, and these call get again for each parameter. The providers, classSingletons and
 * resolving maps are shared state. addDependencyContainer and get both hold the instance lock, and
 * it is reentrant, so a whole nested resolution runs under one lock.
 */
package com.elberex.screens.assembly

import com.elberex.feather.Provides
import java.lang.reflect.Constructor
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import javax.inject.Inject
import javax.inject.Qualifier
import javax.inject.Singleton
import kotlin.reflect.KClass

/**
 * The app's dependency injection (in the manner of Feather). Instances come from the @Provides
 * methods of the added DependencyContainers, keyed by return type and qualifier annotation; a
 * provider added later for the same key replaces the earlier one. A class no provider gives is
 * built through its @Inject constructor (or its no-argument one), its parameters injected the same
 * way. @Singleton on a provider or on a class keeps one instance per provider.
 */
class Assembly {

    /**
     * Data-class equality lets a Key built for a request match the one stored at registration; a
     * null qualifier makes a key of its own, separate from every qualified one.
     */
    private data class Key(val type: Class<*>, val qualifier: Class<out Annotation>?)

    private inner class MethodProvider(
        private val owner: Any,
        private val method: Method,
        private val singleton: Boolean
    ) : () -> Any? {
        private var instance: Any? = null
        /**
         * The separate flag keeps a singleton provider that returned null from being called again.
         */
        private var created = false

        override fun invoke(): Any? {
            if (singleton && created) return instance
            val value = method.invoke(owner, *arguments(method.genericParameterTypes, method.parameterAnnotations))
            if (singleton) {
                instance = value
                created = true
            }
            return value
        }
    }

    private val providers = HashMap<Key, () -> Any?>()
    private val classSingletons = HashMap<Class<*>, Any?>()
    /**
     * These are the keys of classes being constructed right now; meeting one again before it
     * finishes means its constructors depend on each other.
     */
    private val resolving = HashSet<Key>()

    @Synchronized
    fun addDependencyContainer(container: DependencyContainer) {
        // Methods come from the container's class and its superclasses, so inherited @Provides
        // methods are registered too.
        for (method in providerMethods(container.javaClass)) {
            // This lets reflection call providers that are not public.
            method.isAccessible = true
            val key = Key(method.returnType, qualifierOf(method.annotations))
            // A later container wins for the same key (@Overrides marks where that is intended, as
            // for the per-activity providers).
            providers[key] = MethodProvider(container, method, method.isAnnotationPresent(Singleton::class.java))
        }
    }

    private fun providerMethods(cls: Class<*>): List<Method> {
        val result = mutableListOf<Method>()
        var current: Class<*>? = cls
        val seen = HashSet<String>()
        // Subclasses are walked first, so for an overridden method the subclass version is kept
        // and the superclass one is skipped by its matching signature.
        while (current != null && current != Any::class.java) {
            for (method in current.declaredMethods) {
                if (!method.isAnnotationPresent(Provides::class.java) || method.isBridge || method.isSynthetic) continue
                // The signature is the name plus the joined parameter type names; the return type
                // is left out, so overrides that narrow it still collapse to one entry.
                val signature = method.name + method.parameterTypes.joinToString { it.name }
                if (seen.add(signature)) result += method
            }
            current = current.superclass
        }
        return result
    }

    private fun qualifierOf(annotations: Array<out Annotation>): Class<out Annotation>? =
        annotations.firstOrNull { it.annotationClass.java.isAnnotationPresent(Qualifier::class.java) }
            ?.annotationClass?.java

    fun <T> getInstance(cls: Class<T>): T = get(cls, null)

    fun <T> getNamedInstance(cls: Class<T>, qualifier: Class<out Annotation>): T = get(cls, qualifier)

    inline fun <reified T : Any> getInstance(): T = getInstance(T::class.java)

    inline fun <reified T : Any> instance(): T = getInstance(T::class.java)

    inline fun <reified T : Any> namedInstance(qualifier: KClass<out Annotation>): T =
        getNamedInstance(T::class.java, qualifier.java)

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    private fun <T> get(cls: Class<T>, qualifier: Class<out Annotation>?): T {
        val provider = findProvider(cls, qualifier)
        // A qualified request must be met by a provider; only unqualified ones may fall back to
        // construction.
        if (provider != null) return provider() as T
        if (qualifier != null) throw IllegalStateException("No provider for ${cls.name} @${qualifier.simpleName}")
        return construct(cls)
    }

    private fun findProvider(cls: Class<*>, qualifier: Class<out Annotation>?): (() -> Any?)? {
        providers[Key(cls, qualifier)]?.let { return it }
        // An int request can use an Integer provider and the reverse; types outside the five
        // listed pairs get null, and no second lookup is made.
        val other = boxedOrPrimitive(cls) ?: return null
        return providers[Key(other, qualifier)]
    }

    private fun boxedOrPrimitive(cls: Class<*>): Class<*>? = when (cls) {
        java.lang.Boolean.TYPE -> java.lang.Boolean::class.java
        java.lang.Boolean::class.java -> java.lang.Boolean.TYPE
        java.lang.Integer.TYPE -> java.lang.Integer::class.java
        java.lang.Integer::class.java -> java.lang.Integer.TYPE
        java.lang.Long.TYPE -> java.lang.Long::class.java
        java.lang.Long::class.java -> java.lang.Long.TYPE
        java.lang.Float.TYPE -> java.lang.Float::class.java
        java.lang.Float::class.java -> java.lang.Float.TYPE
        java.lang.Double.TYPE -> java.lang.Double::class.java
        java.lang.Double::class.java -> java.lang.Double.TYPE
        else -> null
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> construct(cls: Class<T>): T {
        // Without a provider there is nothing to instantiate for these kinds of class.
        if (cls.isInterface || Modifier.isAbstract(cls.modifiers) || cls.isPrimitive) {
            throw IllegalStateException("No provider for ${cls.name}")
        }
        val singleton = cls.isAnnotationPresent(Singleton::class.java)
        // Class singletons are kept one per Assembly and class, apart from provider singletons.
        if (singleton && classSingletons.containsKey(cls)) return classSingletons[cls] as T
        val key = Key(cls, null)
        // add returns false when the key is already present. For example, if A needs B and B needs
        // A, construction goes A, then B, then A again, which is caught here.
        if (!resolving.add(key)) throw IllegalStateException("Dependency cycle on ${cls.name}")
        try {
            val constructor = injectConstructor(cls)
            constructor.isAccessible = true
            val instance = constructor.newInstance(
                *arguments(constructor.genericParameterTypes, constructor.parameterAnnotations, constructor)
            ) as T
            if (singleton) classSingletons[cls] = instance
            return instance
        } finally {
            // The key is removed even when construction throws, so a failed build does not leave
            // the class marked as in progress.
            resolving.remove(key)
        }
    }

    private fun injectConstructor(cls: Class<*>): Constructor<*> =
        cls.declaredConstructors.firstOrNull { it.isAnnotationPresent(Inject::class.java) }
            ?: cls.declaredConstructors.firstOrNull { it.parameterTypes.isEmpty() }
            ?: throw IllegalStateException("${cls.name} has no @Inject or no-argument constructor")

    private fun arguments(
        types: Array<Type>,
        annotations: Array<Array<Annotation>>,
        constructor: Constructor<*>? = null
    ): Array<Any?> {
        // Inner-class constructors report one more raw parameter than generic ones
        val raw = constructor?.parameterTypes
        // With 3 raw parameter types and 2 generic ones the offset is 1, and that leading slot is
        // passed as null.
        val offset = if (raw != null && raw.size > types.size) raw.size - types.size else 0
        return Array(types.size + offset) { index ->
            if (index < offset) {
                null
            } else {
                val i = index - offset
                // Parameter annotations are indexed like the raw list when they have more entries
                // than the generic types, otherwise like the generic list.
                val qualifier = qualifierOf(annotations.getOrElse(if (annotations.size > types.size) index else i) { emptyArray() })
                resolve(types[i], qualifier)
            }
        }
    }

    private fun resolve(type: Type, qualifier: Class<out Annotation>?): Any? {
        if (type is ParameterizedType) {
            val raw = type.rawType as Class<*>
            // Provider and Kotlin Lazy parameters defer the lookup with the same qualifier: get
            // runs on every Provider.get call, and only on first access for Lazy.
            if (raw == javax.inject.Provider::class.java || raw == Lazy::class.java) {
                // For Provider<List<X>> the target is the raw List, so the inner type argument is
                // dropped.
                val target = type.actualTypeArguments[0].let { if (it is ParameterizedType) it.rawType else it } as Class<*>
                return if (raw == Lazy::class.java) lazy { get(target, qualifier) }
                else javax.inject.Provider { get(target, qualifier) }
            }
            // Any other generic type resolves by its raw class, so List<String> is looked up as
            // List.
            return get(raw, qualifier)
        }
        // A wildcard such as ? extends Foo resolves as its first upper bound, Foo.
        if (type is java.lang.reflect.WildcardType) return resolve(type.upperBounds[0], qualifier)
        return get(type as Class<*>, qualifier)
    }
}
