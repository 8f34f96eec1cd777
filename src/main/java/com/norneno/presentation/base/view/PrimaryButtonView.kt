/*
 * Styles the button entirely in code at construction. The background is a state list of rounded
 * rectangles and the text uses a two-state colour list, both derived from the theme's accent and
 * button text colours. After that, bind only sets the label, and the look follows isEnabled and
 * the pressed state without further calls.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import app.ui.helpers.dpToPx
import app.ui.helpers.formatWithTemplate
import app.ui.helpers.getAccentColor
import app.ui.helpers.getThemeColor
import kz.NorneNo.KaragandaRayan.R

/**
 * The screen's main action button: filled with the accent colour, in the theme's button text
 * colour, paler while disabled.
 */
class PrimaryButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    init {
        val accent = context.getAccentColor()
        val textColor = context.getThemeColor(R.attr.colorButtonText)
        val radius = context.dpToPx(CORNER_RADIUS_DP).toFloat()

        background = StateListDrawable().apply {
            // StateListDrawable uses the first state that matches, so disabled is checked before
            // pressed and a disabled button never shows the pressed shade; the empty set comes
            // last and matches everything else.
            addState(intArrayOf(-android.R.attr.state_enabled), roundRect(ColorUtils.setAlphaComponent(accent, DISABLED_ALPHA), radius))
            // The pressed colour is the accent blended 15% toward opaque black.
            addState(intArrayOf(android.R.attr.state_pressed), roundRect(ColorUtils.blendARGB(accent, 0xFF000000.toInt(), 0.15f), radius))
            addState(intArrayOf(), roundRect(accent, radius))
        }
        // A tint from the theme's button style would repaint the accent fill.
        ViewCompat.setBackgroundTintList(this, null)
        // The same order rule applies: the disabled colour is listed first, and DISABLED_ALPHA
        // 0x80 of 0xFF gives about half opacity for both text and fill.
        setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(ColorUtils.setAlphaComponent(textColor, DISABLED_ALPHA), textColor)
            )
        )
        isAllCaps = false
        gravity = Gravity.CENTER
        minHeight = context.dpToPx(MIN_HEIGHT_DP)
        val padding = context.dpToPx(PADDING_DP)
        setPadding(padding, 0, padding, 0)
    }

    /**
     * Shows the action with its price, e.g. "В корзину · 1500 ₸".
     */
    fun bind(title: String, price: Double) {
        // formatWithTemplate formats the price, and the middle dot separates it from the title.
        text = "$title \u00B7 ${price.formatWithTemplate()}"
    }

    private fun roundRect(color: Int, radius: Float) = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = radius
        setColor(color)
    }

    private companion object {
        const val CORNER_RADIUS_DP = 8
        const val MIN_HEIGHT_DP = 48
        const val PADDING_DP = 16
        const val DISABLED_ALPHA = 0x80
    }
}
