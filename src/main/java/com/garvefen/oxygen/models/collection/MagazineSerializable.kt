/*
 * Wraps a collection response string as a Java Serializable value.
 */
package com.garvefen.oxygen.models.collection

import java.io.Serializable

class MagazineSerializable(val mCollectionResponse: String) : Serializable{

}
