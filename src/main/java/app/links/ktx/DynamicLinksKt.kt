/*
 * Kotlin extensions that let Firebase Dynamic Links be configured with builder lambdas. The two
 * FirebaseDynamicLinks extensions ignore their receiver and use
 * FirebaseDynamicLinks.getInstance(). Each one creates a link builder, applies init, and then
 * builds either a long link or an asynchronous short-link task. The parameter helpers build a
 * nested parameters object from a fresh builder and set it on the receiving link builder.
 */
package app.links.ktx

import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.firebase.ktx.Firebase

/**
 * Each call makes a fresh builder, applies init, then passes its result to setSocialMetaTagParameters.
 */
fun DynamicLink.Builder.setSocialMetaTagParameters(init: (DynamicLink.SocialMetaTagParameters.Builder.() -> Unit)) {
  val builder = DynamicLink.SocialMetaTagParameters.Builder().apply(init)
  setSocialMetaTagParameters(builder.build());
}


fun FirebaseDynamicLinks.buildDynamicLink(init: (DynamicLink.Builder.() -> Unit)): DynamicLink =
  FirebaseDynamicLinks.getInstance().createDynamicLink().apply(init).buildDynamicLink();

/**
 * Returns the global FirebaseDynamicLinks instance whatever Firebase receiver is used.
 */
val Firebase.getDynamicLinks: FirebaseDynamicLinks
  get() = FirebaseDynamicLinks.getInstance();

/**
 * Builds NavigationInfoParameters from init and sets them through setNavigationInfoParameters on
 * the receiving builder.
 */
fun DynamicLink.Builder.setSuffixParameters(init: (DynamicLink.NavigationInfoParameters.Builder.() -> Unit)) {
  val builder = DynamicLink.NavigationInfoParameters.Builder().apply(init)
  setNavigationInfoParameters(builder.build());
}

/**
 * Same chain as buildDynamicLink, but it ends in buildShortDynamicLink() instead of buildDynamicLink().
 */
fun FirebaseDynamicLinks.buildShortDynamicLink(init: (DynamicLink.Builder.() -> Unit)): Task<ShortDynamicLink> {
  return FirebaseDynamicLinks.getInstance().createDynamicLink().apply(init).buildShortDynamicLink();
}
