// Stand-in for the WebEngage SDK, which no registry serves: only the members this app calls.
package com.webengage.sdk.android.actions.render;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a push notification. A notification with a big picture is a big notification.
 */
public class PushNotificationData {
    private final String title;
    private final String contentText;
    private final List<CallToAction> callToActions;
    private final BigPictureStyle bigPictureStyleData;
    private int priority;

    public PushNotificationData(String title, String contentText, List<CallToAction> callToActions,
                                BigPictureStyle bigPictureStyleData) {
        this.title = title;
        this.contentText = contentText;
        this.callToActions = callToActions != null ? new ArrayList<>(callToActions) : new ArrayList<>();
        this.bigPictureStyleData = bigPictureStyleData;
    }

    public String getTitle() {
        return title;
    }

    public String getContentText() {
        return contentText;
    }

    public List<CallToAction> getCallToActions() {
        return callToActions;
    }

    public boolean isBigNotification() {
        return bigPictureStyleData != null;
    }

    public BigPictureStyle getBigPictureStyleData() {
        return bigPictureStyleData;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
