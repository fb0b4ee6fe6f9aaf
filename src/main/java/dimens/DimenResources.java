/*
 * Holds three fixed integer resource identifiers, set once in a static initializer and exposed as
 * constants.
 */
package dimens;

public final class DimenResources {
    public static final int firstDimenRes;

    public static final int secondDimenRes;

    public static final int thirdDimenRes;

    static {
        firstDimenRes = 2131165194;
        secondDimenRes = 2131165405;
        thirdDimenRes = 2131165783;
    }
}
