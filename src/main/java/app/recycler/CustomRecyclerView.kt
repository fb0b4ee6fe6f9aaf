/*
 * A RecyclerView subclass, open for extension, built from a Context alone.
 */
package app.recycler

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

open class CustomRecyclerView(ctx: Context) : RecyclerView(ctx)
