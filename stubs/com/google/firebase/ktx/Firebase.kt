// Stand-in for the Firebase Kotlin extensions, which no registry serves: only the members this app calls.
package com.google.firebase.ktx

/**
 * The receiver the Firebase Kotlin extensions hang their entry points on.
 */
object Firebase
