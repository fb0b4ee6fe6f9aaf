/*
 * Finishes the fragment's host activity, doing nothing when it has none.
 */
package app.viewext

import androidx.fragment.app.Fragment

fun Fragment.finishActivity() = activity?.finish()
