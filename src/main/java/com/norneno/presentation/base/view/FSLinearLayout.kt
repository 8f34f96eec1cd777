/*
 * Caps the height by rewriting the height spec it is given before LinearLayout measures its
 * children. The maxHeight setter requests a layout, so a new cap takes effect on the next pass.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * LinearLayout whose height never exceeds maxHeight (in px); 0 or less means no limit.
 */
class FSLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var maxHeight: Int = 0
        set(value) {
            field = value
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        if (maxHeight > 0) {
            val size = MeasureSpec.getSize(heightMeasureSpec)
            // A spec with no size becomes at most maxHeight. Other modes keep their mode with the
            // smaller size: AT_MOST 800 with maxHeight 500 gives AT_MOST 500, and EXACTLY 300
            // stays EXACTLY 300.
            heightSpec = when (MeasureSpec.getMode(heightMeasureSpec)) {
                MeasureSpec.UNSPECIFIED -> MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
                else -> MeasureSpec.makeMeasureSpec(minOf(size, maxHeight), MeasureSpec.getMode(heightMeasureSpec))
            }
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
