package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An expand/collapse arrow: it points down while collapsed and turns up when expanded.
 */
class ArrowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Turns the arrow up (expanded) or down. The turn is animated while the view is on screen;
     * a view being bound off screen is set at once.
     */
    fun setRotationArrow(expanded: Boolean) {
        val target = if (expanded) EXPANDED_ROTATION else 0f
        // Cancelled first so a running turn cannot finish after a quick rebind and overwrite the
        // new target.
        animate().cancel()
        // Off screen, or already at the target, the rotation is set directly, so recycled rows
        // show the right direction at once.
        if (isAttachedToWindow && isShown && rotation != target) {
            animate().rotation(target).setDuration(ANIMATION_DURATION).start()
        } else {
            rotation = target
        }
    }

    private companion object {
        const val EXPANDED_ROTATION = 180f
        const val ANIMATION_DURATION = 200L
    }
}
