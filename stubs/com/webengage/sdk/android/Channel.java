// Stand-in for the WebEngage SDK, which no registry serves: only the members this app calls.
package com.webengage.sdk.android;

/**
 * A channel a user can opt in to or out of.
 */
public enum Channel {
    PUSH
}
