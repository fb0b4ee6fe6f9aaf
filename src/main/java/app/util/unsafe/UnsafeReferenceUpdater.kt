/*
 * Implements AtomicReferenceFieldUpdater on top of sun.misc.Unsafe. The constructor resolves the
 * named field to a memory offset, and each operation reads or writes that offset in the target
 * object with volatile, ordered or compare-and-swap access.
 */
package app.util.unsafe

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.reflect.KClass
import sun.misc.Unsafe

class UnsafeReferenceUpdater<C : Any, V : Any>(targetClass: KClass<C>, fieldName: String) : AtomicReferenceFieldUpdater<C, V>() {
    private val fieldOffset: Long

    init {
        val clazz = targetClass.java
        // getDeclaredField finds only fields declared on this class itself, not inherited ones; an
        // unknown name throws NoSuchFieldException.
        val field = clazz.getDeclaredField(fieldName)
        fieldOffset = UNSAFE.objectFieldOffset(field)
    }

    override fun compareAndSet(target: C, expect: V, update: V): Boolean {
        return UNSAFE.compareAndSwapObject(target, fieldOffset, expect, update)
    }

    @Suppress("UNCHECKED_CAST")
    override fun get(target: C): V {
        return UNSAFE.getObjectVolatile(target, fieldOffset) as V
    }

    override fun lazySet(target: C, newValue: V) {
        UNSAFE.putOrderedObject(target, fieldOffset, newValue)
    }

    override fun set(target: C, newValue: V) {
        UNSAFE.putObjectVolatile(target, fieldOffset, newValue)
    }

    override fun weakCompareAndSet(target: C, expect: V, update: V): Boolean {
        // The weak form performs the same full compare-and-swap.
        return compareAndSet(target, expect, update)
    }

    companion object {
        private val UNSAFE: Unsafe = UnsafeAccess.getUnsafe()
    }
}
