package app.util.delegate

/**
 * 非空委托的工厂方法
 */
object NotNullDelegates {
    /**
     * 返回非空委托的工厂方法.
     */
    fun <T : Any> getDelegate(): ReadWriteProperty<Any?, T> = NotNullVar()
}
