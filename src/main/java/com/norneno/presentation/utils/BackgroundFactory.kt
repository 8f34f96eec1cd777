package com.norneno.presentation.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import app.ui.helpers.dpToPx
import app.ui.helpers.getThemeColor
import kz.NorneNo.KaragandaRayan.R

/**
 * Backgrounds drawn in code in the current theme's colours.
 */
object BackgroundFactory {

    /**
     * The card behind the app's dialogs: the theme's background colour with rounded corners.
     */
    fun getDialogBackground(context: Context): Drawable = GradientDrawable().apply {
        // A new drawable on each call, so one caller's changes never reach another dialog.
        shape = GradientDrawable.RECTANGLE
        // 12 dp turned into pixels for the screen's density.
        cornerRadius = context.dpToPx(DIALOG_CORNER_DP).toFloat()
        setColor(context.getThemeColor(R.attr.colorBackground))
    }

    private const val DIALOG_CORNER_DP = 12
}
