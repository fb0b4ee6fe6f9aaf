// Stand-in for the Razorpay custom-UI SDK, which no registry serves: only the members this app calls.
package com.razorpay;

import org.json.JSONObject;

public interface ValidateVpaCallback {
    void onResponse(JSONObject response);

    void onFailure();
}
