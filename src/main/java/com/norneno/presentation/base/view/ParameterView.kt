/*
 * Rebuilds its whole row of variant chips from scratch on every setParameters call, giving each
 * chip an equal share of the width. Whether a chip is chosen is decided by parameterId, not by
 * object identity. A chip's tap calls setParameters again with that chip's variant as chosen and
 * animate set to true, so the row is redrawn before listener hears of the choice. The fade-in
 * applies only to the newly chosen chip.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import app.ui.helpers.dpToPx
import app.ui.helpers.getAccentColor
import app.ui.helpers.getThemeColor
import com.norneno.data.dto.foods.FoodParameter
import kz.NorneNo.KaragandaRayan.R

/**
 * The variants (parameters) of a food side by side, the chosen one filled with the accent colour.
 * A tap on another variant marks it chosen and reports it to listener. A food with one variant or
 * none shows nothing.
 */
class ParameterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    var listener: ((FoodParameter) -> Unit)? = null

    init {
        orientation = HORIZONTAL
    }

    fun setParameters(params: List<FoodParameter>?, chosen: FoodParameter?, animate: Boolean) {
        // Old chips are removed first, so repeated calls never stack rows; this also holds for the
        // early return below.
        removeAllViews()
        val list = params.orEmpty()
        visibility = if (list.size > 1) VISIBLE else GONE
        if (list.size <= 1) return

        val accent = context.getAccentColor()
        val buttonText = context.getThemeColor(R.attr.colorButtonText)
        val mainText = context.getThemeColor(R.attr.colorMainText)
        val radius = context.dpToPx(CORNER_DP).toFloat()
        val padding = resources.getDimensionPixelSize(R.dimen.spacing_small)

        list.forEachIndexed { index, parameter ->
            val isChosen = chosen != null && parameter.parameterId == chosen.parameterId
            val item: TextView = AppCompatTextView(context)
            TextViewCompat.setTextAppearance(item, R.style.TextSecondary)
            // The label falls back to fullDescription, then to empty text when both are null.
            item.text = parameter.name ?: parameter.fullDescription.orEmpty()
            item.gravity = Gravity.CENTER
            item.maxLines = 2
            item.setPadding(padding, padding, padding, padding)
            item.setTextColor(if (isChosen) buttonText else mainText)
            item.background = GradientDrawable().apply {
                cornerRadius = radius
                // The chosen chip gets a solid accent fill; the others get a 1 dp accent outline
                // with no fill.
                if (isChosen) setColor(accent) else setStroke(context.dpToPx(1), accent)
            }
            item.setOnClickListener {
                // A tap on the chip that is already chosen does nothing, so listener is never told
                // twice about the same variant.
                if (!isChosen) {
                    setParameters(list, parameter, true)
                    listener?.invoke(parameter)
                }
            }
            // Zero width with weight 1 shares the row equally; every chip after the first gets a
            // small gap before it.
            addView(item, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                if (index > 0) marginStart = padding
            })
            // Only the chosen chip fades in, over 150 ms, and only when animate is true, as after
            // a tap.
            if (animate && isChosen) {
                item.alpha = 0f
                item.animate().alpha(1f).setDuration(ANIMATION_DURATION).start()
            }
        }
    }

    private companion object {
        const val CORNER_DP = 8
        const val ANIMATION_DURATION = 150L
    }
}
