package app.util.delegate

import kotlin.reflect.KProperty

/**
 * The thinnest chunk of state of an object which has a getter and a setter.
 */
interface ReadWriteProperty<in T, V> {

    /**
     * 获取属性值
     */
    operator fun getValue(thisRef: T, property: KProperty<*>): V

    /**
     * 设置属性value
     */
    operator fun setValue(thisRef: T, property: KProperty<*>, value: V)

}
