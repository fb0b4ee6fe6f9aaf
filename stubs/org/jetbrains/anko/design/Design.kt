// Stand-in for the Anko library, which no registry serves: only the members this app calls.
package org.jetbrains.anko.design

import android.view.ViewManager
import com.google.android.material.textfield.TextInputLayout
import org.jetbrains.anko.ankoView

fun ViewManager.textInputLayout(init: TextInputLayout.() -> Unit): TextInputLayout =
    ankoView({ TextInputLayout(it) }, init)
