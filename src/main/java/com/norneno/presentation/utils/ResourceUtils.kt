package com.norneno.presentation.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.TypedValue
import app.ui.helpers.dpToPx

/**
 * Drawables built in code.
 */
object ResourceUtils {

    private const val DEFAULT_RADIUS_DP = 8

    /**
     * A touch-feedback background: transparent at rest, with the theme's ripple inside a rectangle
     * rounded by radius (px). Without a radius the app's usual corner rounding is used.
     */
    fun createBackground(context: Context, radius: Float = context.dpToPx(DEFAULT_RADIUS_DP).toFloat()): Drawable {
        // The mask is never drawn, only its shape bounds the ripple, so any opaque colour works
        // and the view stays transparent at rest.
        val mask = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radius
            setColor(Color.WHITE)
        }
        // No content layer: the ripple, clipped by the rounded mask, is all that shows when
        // touched.
        return RippleDrawable(ColorStateList.valueOf(highlightColor(context)), null, mask)
    }

    private fun highlightColor(context: Context): Int {
        val typedValue = TypedValue()
        // Only a plain colour value is taken. A missing attribute or one resolving to a colour
        // state list falls back to DEFAULT_HIGHLIGHT.
        return if (context.theme.resolveAttribute(android.R.attr.colorControlHighlight, typedValue, true) &&
            typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT
        ) {
            typedValue.data
        } else {
            DEFAULT_HIGHLIGHT
        }
    }

    /**
     * Highlight used when the theme gives no colour for colorControlHighlight.
     */
    private const val DEFAULT_HIGHLIGHT = 0x1F000000
}
