// Stand-in for the Razorpay custom-UI SDK, which no registry serves: only the members this app calls.
package com.razorpay;

/**
 * An installed app that can pay through UPI.
 */
public class ApplicationDetails {
    private final String appName;
    private final String packageName;

    public ApplicationDetails(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }
}
