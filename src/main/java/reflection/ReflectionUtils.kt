/*
 * Reflection helpers that turn every failure into a null result. Expected lookup or call failures
 * return null quietly; any other throwable goes to logCrash keyed by this class, and once enable()
 * has been called that marks the class ignored, after which all three methods return null at once.
 */
package reflection

import fensatix.FensaTixHelper.isIgnored
import fensatix.FensaTixHelper.logCrash
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object ReflectionUtils {
    @JvmStatic
    fun loadClass(className: String): Class<*>? {
        // Skipped once this class has crashed before
        if (isIgnored(ReflectionUtils::class.java)) {
            return null
        }
        return try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            null
        } catch (e: Throwable) {
            logCrash(e, ReflectionUtils::class.java)
            null
        }
    }

    @JvmStatic
    fun findMethod(clazz: Class<*>, methodName: String, vararg args: Class<*>): Method? {
        // Skipped once this class has crashed before
        if (isIgnored(ReflectionUtils::class.java)) {
            return null
        }
        return try {
            clazz.getMethod(methodName, *args)
        } catch (e: NoSuchMethodException) {
            null
        } catch (e: Throwable) {
            logCrash(e, ReflectionUtils::class.java)
            null
        }
    }

    @JvmStatic
    fun invokeMethod(clazz: Class<*>, method: Method, obj: Any?, vararg args: Any?): Any? {
        // Skipped once this class has crashed before
        if (isIgnored(ReflectionUtils::class.java)) {
            return null
        }
        return try {
            // A non-null obj is cast to clazz first, so an object of another type throws
            // ClassCastException, which is logged and disables the helpers; null is passed on
            // unchanged, as static methods need. A null result can also mean the method returned
            // null.
            method.invoke(if (obj != null) clazz.cast(obj) else obj, *args)
        } catch (e: IllegalAccessException) {
            null
        } catch (e: InvocationTargetException) {
            null
        } catch (e: Throwable) {
            logCrash(e, ReflectionUtils::class.java)
            null
        }
    }
}
