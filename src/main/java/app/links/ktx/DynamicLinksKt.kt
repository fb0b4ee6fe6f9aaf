package app.links.ktx

import gc.g_2
import he.a_2
import he.b_2
import he.d_2

/**
 * Each call makes a fresh builder, applies init, then passes its result to c.
 */
fun a_2.c_2.setSocialMetaTagParameters(init: (a_2.b_2.a_3.() -> Unit)) {
  val builder = a_2.b_2.a_3().apply(init)
  c(builder.a());
}


fun b_2.buildDynamicLink(init: (a_2.c_2.() -> Unit)): a_2 =
  b_2.c().a().apply(init).a();

val ze.a_2.getDynamicLinks: b_2
  get() = b_2.c();

fun a_2.c_2.setSuffixParameters(init: (a_2.d_2.a_3.() -> Unit)) {
  val builder = a_2.d_2.a_3().apply(init)
  e(builder.a());
}

/**
 * Same chain as buildDynamicLink, but it ends in b() instead of a().
 */
fun b_2.buildShortDynamicLink(init: (a_2.c_2.() -> Unit)): g_2<d_2> {
  return b_2.c().a().apply(init).b();
}
