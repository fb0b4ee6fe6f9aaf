// Stand-in for the Anko library, which no registry serves: only the members this app calls.
package org.jetbrains.anko

import android.content.Context
import android.content.DialogInterface
import android.view.View

/**
 * Describes an alert dialog of type [D]: its custom view and its buttons.
 */
interface AlertBuilder<out D : DialogInterface> {
    val ctx: Context

    var customView: View

    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)

    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
}
