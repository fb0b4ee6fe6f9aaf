/*
 * Base for clickable spans that draw in the red color resource without an underline; subclasses
 * supply onClick.
 */
package app.text

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import androidx.core.content.ContextCompat
import com.garvefen.R

abstract class NoUnderlineLinkSpan(private val context: Context) : ClickableSpan() {
    override fun updateDrawState(textPaint: TextPaint) {
        textPaint.isUnderlineText = false
        textPaint.color = ContextCompat.getColor(context,R.color.red)
    }
}
