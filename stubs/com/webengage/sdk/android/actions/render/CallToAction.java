// Stand-in for the WebEngage SDK, which no registry serves: only the members this app calls.
package com.webengage.sdk.android.actions.render;

/**
 * A button of a push notification and the action it leads to.
 */
public class CallToAction {
    private final String action;

    public CallToAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
