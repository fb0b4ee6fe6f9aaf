/*
 * Keeps one shared manager that listens for incoming SMS broadcasts on an activity and tells its
 * registered agents whether SMS permission is granted. A non-null receiver field marks it as
 * registered, so repeated register calls add nothing until unregister clears it.
 */
package com.razorpay;

import android.app.Activity;
import android.content.IntentFilter;

import java.util.ArrayList;

class SmsReceiverManager {
    private static SmsReceiverManager instance;

    ArrayList<SmsAgentInterface> smsAgents = new ArrayList<>();
    private SmsReceiver smsReceiver;

    static SmsReceiverManager getInstance() {
        if (instance == null) {
            instance = new SmsReceiverManager();
        }

        return instance;
    }

    final void unregister(Activity activity) {
        setSmsPermissionForAgents(false);
        // Agents are marked as lacking permission even when no receiver was registered.
        if (smsReceiver == null) return;

        try {
            activity.unregisterReceiver(this.smsReceiver);
        } catch (Exception e) {
            AnalyticsUtil.reportError(e, "critical",  e.getMessage());
        }


        // Cleared even if unregistering threw, so a later register creates a fresh receiver.
        smsReceiver = null;
    }

    final void register(Activity activity) {
        if (smsReceiver != null) return;

        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        // The receiver gets this manager so it can reach the agent list.
        smsReceiver = new SmsReceiver(this);
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        activity.registerReceiver(smsReceiver, filter);
    }

    final void setSmsPermissionForAgents(boolean granted) {
        for (SmsAgentInterface agent : smsAgents) {
            agent.setSmsPermission(granted);
        }
    }
}
