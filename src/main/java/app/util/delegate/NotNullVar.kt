/*
 * Backs a non-null delegated property: setValue stores the value, and getValue returns it, or
 * throws IllegalStateException naming the property if it was never set.
 */
package app.util.delegate

import kotlin.reflect.KProperty

/**
 * 非空委托的实现。
 *
 * @see NotNullDelegates
 */
internal class NotNullVar<T : Any>() : ReadWriteProperty<Any?, T> {

    private var value: T? = null

    /**
     *
     * 获取属性
     *
     * @return 属性值.
     *
     * @exception IllegalStateException 如果属性未初始化
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = value ?: throw IllegalStateException("Property ${property.name} should be initialized before get.")


    /**
     * 设置属性值
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
    }
}
