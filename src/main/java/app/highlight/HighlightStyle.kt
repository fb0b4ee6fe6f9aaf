/*
 * Lists the three styles a Highlight can carry: highlight, underline and strikethrough.
 */
package app.highlight

enum class HighlightStyle {
  highlight,
  underline,
  strikethrough
}
