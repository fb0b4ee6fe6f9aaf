/*
 * Exposes double-to-int, float-to-int and float-to-long conversions as static methods that pass
 * the value unchanged to NumberConversionsBase.
 */
package numeric;

/**
 * Final, so these static entry points cannot be hidden further by subclasses.
 */
public final class NumberConversions extends NumberConversionsBase {

    public static int doubleToInt(final double value) {
        return NumberConversionsBase.doubleToInt(value);
    }

    public static int floatToInt(final float value) {
        return NumberConversionsBase.floatToInt(value);
    }

    public static long floatToLong(final float value) {
        return NumberConversionsBase.floatToLong(value);
    }

}
