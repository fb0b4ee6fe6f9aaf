package numeric;

/** Narrowing conversions that NumberConversions hands on: NaN gives 0, values past the range give its bound. */
public class NumberConversionsBase {

    public static int doubleToInt(final double value) {
        return (int) value;
    }

    public static int floatToInt(final float value) {
        return (int) value;
    }

    public static long floatToLong(final float value) {
        return (long) value;
    }
}
