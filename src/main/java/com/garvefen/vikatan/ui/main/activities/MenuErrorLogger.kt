/*
 * Logs any failure from the menu-groups request through logeExt.
 */
package com.garvefen.vikatan.ui.main.activities

import com.garvefen.oxygen.utils.widgets.logeExt

internal val MenuErrorLogger: (Throwable) -> Unit =
    { throwable -> logeExt("Mobile Menu Error :$throwable") }
