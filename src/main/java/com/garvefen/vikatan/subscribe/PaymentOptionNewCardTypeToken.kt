/*
 * Captures NewCardDetails as a runtime Type through Gson's TypeToken for parsing.
 */
package com.garvefen.vikatan.subscribe

import com.google.gson.reflect.TypeToken
import com.garvefen.vikatan.subscribe.model.NewCardDetails

class PaymentOptionNewCardTypeToken : TypeToken<NewCardDetails>()
