package app.recycler

import android.content.Context

object ViewFactory
{
    // Creates a CustomRecyclerView for the given context.
    private val factory = { ctx: Context ->
        CustomRecyclerView(ctx)
    }
    // Returns the same lambda on every call; each invocation builds a new view.
    fun getFactory(): Function1<Context, CustomRecyclerView> = factory
}
