/*
 * Computes a grid item's pixel width from screen width, big spacing and column count.
 * Single-column landscape subtracts the horizontal image dimension.
 */
package app.ui.grid

import android.content.res.Configuration
import app.ui.helpers.getResDimen
import app.ui.helpers.getColumnCount
import app.ui.helpers.getScreenWidth
import com.norneno.domain.App
import kz.NorneNo.KaragandaRayan.R

object ItemWidthCalculator {
    fun calculateItemWidth(): Int {
        val ctx = App.getContext()
        val columnCount = ctx.getColumnCount()
        var imageWidthOffset = 0
        if (ctx.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (columnCount == 1) {
                imageWidthOffset = -ctx.resources.getDimensionPixelOffset(R.dimen.food_item_image_height_width_horizontal)
            }
        }

        val spacing = getResDimen(R.dimen.spacing_big)
        // Example: a 1080 px screen, 16 px spacing and 2 columns give (1080 - 32 - 16) / 2 = 516,
        // using integer division.
        return (getScreenWidth(ctx) - spacing * 2 - spacing * (columnCount - 1)) / columnCount + imageWidthOffset
    }
}
