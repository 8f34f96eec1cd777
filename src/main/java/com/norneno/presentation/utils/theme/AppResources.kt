package com.norneno.presentation.utils.theme

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import kz.NorneNo.KaragandaRayan.R

/**
 * Resources whose value depends on the app's current theme.
 */
object AppResources {

    /**
     * The accent colour of the context's theme (colorAccent), or the app's accent colour when the
     * theme has none.
     */
    fun getAccentColor(context: Context): Int {
        val typedValue = TypedValue()
        // Only a plain colour value is taken. A missing attribute or a reference to a colour state
        // list falls back to R.color.color_accent.
        if (context.theme.resolveAttribute(androidx.appcompat.R.attr.colorAccent, typedValue, true) &&
            typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT
        ) {
            return typedValue.data
        }
        return ContextCompat.getColor(context, R.color.color_accent)
    }

    /**
     * A drawable of the app (vector drawables included) that may be changed without affecting
     * other users of the same resource; null when it cannot be loaded.
     */
    fun getAppDrawable(context: Context, id: Int): Drawable? {
        return try {
            // mutate() gives this drawable its own state, so a tint or alpha set by the caller
            // does not reach other drawables loaded from the same id.
            AppCompatResources.getDrawable(context, id)?.mutate()
        } catch (e: android.content.res.Resources.NotFoundException) {
            null
        }
    }
}
