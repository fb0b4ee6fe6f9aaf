/*
 * Gets a LayoutInflater for this context through LayoutInflater.from.
 */
package app.viewext

import android.content.Context
import android.view.LayoutInflater

fun Context.layoutInflater(): LayoutInflater = LayoutInflater.from(this)
