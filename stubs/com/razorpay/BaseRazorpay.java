// Stand-in for the Razorpay custom-UI SDK, which no registry serves: only the members this app calls.
package com.razorpay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BaseRazorpay {
    /**
     * Reports the installed apps that open "upi://pay" links, one entry per package, to the
     * callback before returning.
     */
    public static void getAppsWhichSupportUpi(Context context, RzpUpiSupportedAppsCallback callback) {
        PackageManager packageManager = context.getPackageManager();
        Intent upiIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay"));
        List<ResolveInfo> activities = packageManager.queryIntentActivities(upiIntent, 0);
        List<ApplicationDetails> apps = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (ResolveInfo info : activities) {
            if (info.activityInfo == null || !seen.add(info.activityInfo.packageName)) {
                continue;
            }
            CharSequence label = info.loadLabel(packageManager);
            apps.add(new ApplicationDetails(
                    label != null ? label.toString() : info.activityInfo.packageName,
                    info.activityInfo.packageName));
        }
        callback.onReceiveUpiSupportedApps(apps);
    }
}
