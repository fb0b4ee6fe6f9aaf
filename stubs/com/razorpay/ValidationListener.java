// Stand-in for the Razorpay custom-UI SDK, which no registry serves: only the members this app calls.
package com.razorpay;

import java.util.Map;

public interface ValidationListener {
    void onValidationSuccess();

    /** The map names the offending "field" and gives a "description". */
    void onValidationError(Map<String, String> error);
}
