// Stand-in for the Anko library, which no registry serves: only the members this app calls.
package org.jetbrains.anko

import java.lang.ref.WeakReference

/**
 * The receiver of a [doAsync] task: a weak reference to the object the task was started on.
 */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)
