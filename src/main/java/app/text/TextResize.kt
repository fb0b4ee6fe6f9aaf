/*
 * Either collapses a TextView to maxLine lines ending in a read-more label, or shows the full text
 * followed by a read-less label. Tapping the label switches between the two. setResizableText
 * measures the text with StaticLayout at the view's inner width and waits for layout if that width
 * is still 0. It then searches for the longest cut whose text plus label still ends within the
 * last allowed line. buildSpannedText makes the label a tappable span that calls setResizableText
 * again with viewMore flipped, then passes the result through the optional listener.
 */
package app.text

import android.annotation.SuppressLint
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.garvefen.R
import kotlin.math.roundToInt

/**
 * Copies the spanned body, appends overflowChars when given, and makes that label clickable.
 */
private fun TextView.buildSpannedText(
    fullText: String,
    maxLines: Int,
    spanned: Spanned,
    overflowChars: String?,
    viewMore: Boolean,
    listener: ((Spannable) -> Spannable)?
): Spannable {
    val ss = SpannableStringBuilder(spanned)

    overflowChars?.let { overflowText ->
        ss.append(overflowText)
        // In read-more mode the span starts 4 characters into the label, so those leading
        // characters stay plain; indexOf finds the label's first occurrence in the text.
        ss.setSpan(object : NoUnderlineLinkSpan(context) {
            override fun onClick(widget: View) {
                if (viewMore) {
                    // Keeping the collapsed line limit lets the expanded text still exceed it, so
                    // every line shows along with the read-less label.
                    setResizableText(fullText, maxLines, false, listener)
                } else {
                    setResizableText(fullText, maxLines, true, listener)
                }
            }
        }, ss.indexOf(overflowText) + if (viewMore) 4 else 0, ss.indexOf(overflowText) + overflowText.length, 0)
    }

    // A listener's returned Spannable replaces the built one; without a listener the builder
    // itself is used.
    return listener?.invoke(ss) ?: ss
}


@SuppressLint("SetTextI18n")
fun TextView.setResizableText(
    fullText: String, maxLine: Int, viewMore: Boolean, listener: ((Spannable) -> Spannable)? = null
) {
    // Width is 0 before the first layout, so the call is posted and retried once the view has been
    // measured.
    val myRunnableWidth = width
    if (myRunnableWidth <= 0) {
        post {
            setResizableText(fullText, maxLine, viewMore, listener)
        }
        return
    }

    var spannedStr: Spanned
    // Without LinkMovementMethod the label's ClickableSpan would not receive taps.
    movementMethod = LinkMovementMethod.getInstance()
    var strTmp = fullText
    // CRLF pairs become single LFs before measuring, so every later offset refers to this
    // normalized text.
    strTmp = strTmp.replace("\r\n", "\n")
    // Uses the view's paint, inner width and line spacing so the measured breaks match what the
    // view draws.
    val myStaticLayout = StaticLayout(
        strTmp, paint,
        myRunnableWidth - paddingLeft - paddingRight,
        Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, includeFontPadding
    )
    // append the chars that you want to put at the end of the label
    if (myStaticLayout.lineCount > maxLine && strTmp.isNotEmpty()) {
        // line counting is 0 based
        val lineEndIndex = myStaticLayout.getLineEnd(maxLine - 1)
        val label = if (viewMore) {
            resources.getString(R.string.read_more1)
        } else {
            resources.getString(R.string.read_less)
        }
        // First guess for the cut: half the label's length back from the last allowed line's end.
        // For example, an end of 120 and an 11-character label give 115.
        val position = lineEndIndex - label.length / 2
        var tmpLabel: String
        // A guess of 0 or less takes the else branch, which shows the full text with no label.
        if (position > 0) {

            if (viewMore) {
                // A line break inside the last allowed line would end that line early, before the
                // label.
                val containsEndsWithSingleNewLine =
                    strTmp.substring(myStaticLayout.getLineStart(maxLine - 1), myStaticLayout.getLineEnd(maxLine - 1))
                        .contains("\n")
                var loopDeep = position
                if (containsEndsWithSingleNewLine) {
                    // replace the line break with enough non-breaking spaces to fill the line
                    val noOfChars = if (myStaticLayout.getLineWidth(0) > 0) {
                        (myStaticLayout.getLineEnd(0) /
                                (myStaticLayout.getLineWidth(0) / myStaticLayout.ellipsizedWidth)).roundToInt()
                    } else {
                        (myStaticLayout.ellipsizedWidth / paint.measureText("\u00A0")).roundToInt()
                    }
                    // noOfChars estimates the characters in one full line from the first line's
                    // characters per width. For example, 40 characters over 200 of 400 px gives
                    // 80. If the first line has no width, it instead divides the line width by the
                    // width of one non-breaking space.
                    val space = "\u00A0".repeat(noOfChars)
                    // The cut moves forward by the inserted spaces, minus the one break they
                    // replace.
                    loopDeep += space.length - 1
                    val before = strTmp.take(myStaticLayout.getLineStart(maxLine - 1))
                    val between = strTmp.substring(
                        myStaticLayout.getLineStart(maxLine - 1),
                        myStaticLayout.getLineEnd(maxLine - 1)
                    )
                    val replacedText = between.replace("\n", space)
                    val after = strTmp.substring(myStaticLayout.getLineEnd(maxLine - 1))
                    strTmp = "$before$replacedText$after"
                }
                tmpLabel = strTmp.take(loopDeep) + label

                val tmpStaticLayout = StaticLayout(
                    tmpLabel, paint,
                    myRunnableWidth - paddingLeft - paddingRight,
                    Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, includeFontPadding
                )
                // longerChars is the search step: +1 grows the cut while label and text fit in
                // maxLine lines, and -1 shrinks it while they spill over.
                var longerChars = 1
                // If the trial already fits, step back one first, so the loop's first +1 retests
                // the same cut.
                if (tmpStaticLayout.getLineEnd(maxLine - 1) >= tmpLabel.length) {
                    loopDeep--
                } else {
                    longerChars = -1
                }

                // Moves one character at a time until the fit flips: growing stops at the first
                // cut that overflows, and shrinking stops at the first cut that fits.
                do {
                    loopDeep += longerChars
                    tmpLabel = strTmp.take(loopDeep) + label
                    val trialLayout = StaticLayout(
                        tmpLabel, paint,
                        myRunnableWidth - paddingLeft - paddingRight,
                        Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, includeFontPadding
                    )
                } while (longerChars < 0 && trialLayout.getLineEnd(maxLine - 1) < tmpLabel.length ||
                    longerChars > 0 && trialLayout.getLineEnd(maxLine - 1) >= tmpLabel.length
                )
                // When growing, the final cut overflowed, so one character less is kept; a shrunk
                // cut already fits. Newlines become <br/> because fromHtml collapses raw line
                // breaks.
                spannedStr =
                    HtmlCompat.fromHtml(
                        strTmp.take(if (longerChars > 0) loopDeep - 1 else loopDeep).replace("\n", "<br/>"),
                        HtmlCompat.FROM_HTML_MODE_COMPACT
                    )
                //append the label
                this.text = buildSpannedText(fullText, maxLine, spannedStr, label, viewMore, listener)

            } else {
                // Expanded state: the whole text followed by the read-less label.
                spannedStr = HtmlCompat.fromHtml(strTmp.replace("\n", "<br/>"), HtmlCompat.FROM_HTML_MODE_COMPACT)
                //append the label
                this.text = buildSpannedText(fullText, maxLine, spannedStr, label, viewMore, listener)
            }
        } else {
            spannedStr = HtmlCompat.fromHtml(strTmp.replace("\n", "<br/>"), HtmlCompat.FROM_HTML_MODE_COMPACT)
            this.text = buildSpannedText(fullText, maxLine, spannedStr, null, viewMore, listener)
        }
    } else {
        // Text that fits within maxLine lines is shown whole, with no label or span.
        spannedStr = HtmlCompat.fromHtml(strTmp.replace("\n", "<br/>"), HtmlCompat.FROM_HTML_MODE_COMPACT)
        this.text = buildSpannedText(fullText, maxLine, spannedStr, null, viewMore, listener)
    }
}
