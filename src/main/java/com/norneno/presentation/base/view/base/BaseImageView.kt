package com.norneno.presentation.base.view.base

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The app's ImageView; its picture can be recoloured as a whole.
 */
open class BaseImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Paints every visible pixel of the picture in the given colour, keeping its shape.
     */
    fun setImageColor(color: Int) {
        // SRC_IN keeps the picture's alpha and replaces its colour. Transparent areas stay
        // transparent and soft edges stay soft.
        setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}
