package app.core.extensions

import androidx.core.text.HtmlCompat

/**
 * Text configured on the server may carry simple HTML markup; it is shown as styled text.
 */
fun toDisplayText(text: String?): CharSequence? =
    if (text.isNullOrEmpty()) text else HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
