/*
 * Formats a color int as #RRGGBB, dropping the alpha byte.
 */
package app.ui.helpers

fun Int.toHexColor(): String = String.format("#%06X", 0xFFFFFF and this)
