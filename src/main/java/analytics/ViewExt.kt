package analytics

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat

/**
 * Converts density-independent pixels to pixels with the system display density, rounded to the
 * nearest pixel.
 */
fun dpToPx(dp: Int): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)

@JvmName("dpToPxOf")
fun Int.dpToPx(): Int = dpToPx(this)

val Int.dpToPx: Int
    get() = dpToPx(this)

/**
 * Inflates [layoutId] with this group as the parent for layout params, without attaching it.
 */
fun ViewGroup.inflate(@LayoutRes layoutId: Int): View =
    LayoutInflater.from(context).inflate(layoutId, this, false)

fun ViewGroup.inflateView(@LayoutRes layoutId: Int): View = inflate(layoutId)

@JvmName("inflateViewIn")
fun inflateView(parent: ViewGroup, @LayoutRes layoutId: Int): View = parent.inflate(layoutId)

/**
 * Hides the soft keyboard shown for [view]'s window. A null view does nothing.
 */
fun hideKeyboard(view: View?) {
    if (view == null) return
    val inputMethodManager =
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
}

fun setBackgroundRes(view: View, @DrawableRes drawableRes: Int) {
    view.setBackgroundResource(drawableRes)
}

@JvmName("setBackgroundResOf")
fun View.setBackgroundRes(@DrawableRes drawableRes: Int) = setBackgroundRes(this, drawableRes)

/**
 * Shows [drawableRes] at its intrinsic size at [position] of the text, replacing the compound
 * drawables the text view had.
 */
fun setDrawableAt(textView: TextView, @DrawableRes drawableRes: Int, position: DrawablePosition) {
    val drawable = ContextCompat.getDrawable(textView.context, drawableRes)
    when (position) {
        DrawablePosition.START ->
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
    }
}

@JvmName("setDrawableAtOf")
fun TextView.setDrawableAt(@DrawableRes drawableRes: Int, position: DrawablePosition) =
    setDrawableAt(this, drawableRes, position)
