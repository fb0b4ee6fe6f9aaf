/*
 * Declares an empty final class with no members or behavior.
 */
package com.garvefen.oxygen.utils.slidingpanel;

public final class SlidingPanelUtils {
}
