package com.norneno.domain.delegate

import java.lang.ref.WeakReference
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A read-only property that holds its value weakly: it reads null once the value has been
 * collected, so the holder never keeps it alive.
 */
class WeakReferenceDelegate<T : Any>(value: T?) : ReadOnlyProperty<Any?, T?> {

    /**
     * The value is fixed at construction; passing null gives a property that always reads null.
     */
    private val reference = WeakReference(value)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = reference.get()
}
