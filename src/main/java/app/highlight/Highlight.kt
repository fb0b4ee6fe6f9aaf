/*
 * Carries one highlight's id, locator, color, style and optional annotation mark style, and
 * defines equality as all five fields matching.
 */
package app.highlight

import qi.q_2

class Highlight(
  val id: String,
  val locator: q_2,
  val color: Int,
  private val style: HighlightStyle,
  val annotationMarkStyle: String?,
) {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Highlight) return false

    if (id != other.id) return false
    if (locator != other.locator) return false
    if (color != other.color) return false
    if (style != other.style) return false
    if (annotationMarkStyle != other.annotationMarkStyle) return false

    return true
  }

  /**
   * Folds the same five fields that equals compares, using the usual 31 multiplier, so equal
   * highlights hash alike; a null annotationMarkStyle adds 0.
   */
  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + locator.hashCode()
    result = 31 * result + color
    result = 31 * result + style.hashCode()
    result = 31 * result + (annotationMarkStyle?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "Highlight(id=$id, locator=$locator, color=$color, style=$style, annotationMarkStyle=$annotationMarkStyle)"
  }


}
