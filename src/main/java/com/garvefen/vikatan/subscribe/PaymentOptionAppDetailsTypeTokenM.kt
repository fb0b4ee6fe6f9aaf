/*
 * Subclassing Gson's TypeToken captures ApplicationDetails as a runtime Type for deserialization.
 */
package com.garvefen.vikatan.subscribe

import com.google.gson.reflect.TypeToken
import com.razorpay.ApplicationDetails

class PaymentOptionAppDetailsTypeTokenM :TypeToken<ApplicationDetails>()
