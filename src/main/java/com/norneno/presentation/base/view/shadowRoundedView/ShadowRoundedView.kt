package com.norneno.presentation.base.view.shadowRoundedView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import app.ui.helpers.dpFloatToPx
import app.ui.helpers.getThemeColor
import kz.NorneNo.KaragandaRayan.R

/**
 * A card behind its content: a filled shape with a soft shadow below it, whose corners are
 * rounded by CornerType so that cards stacked in a group look like one card.
 *
 * Offsets move the card's edges inwards from the view's bounds (a negative offset lets the card
 * run past that edge), and the content is laid out inside the card.
 */
open class ShadowRoundedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Padding from the layout, read once at construction; setOffsets adds to these values, so
     * repeated calls replace the offsets instead of piling them up.
     */
    private val basePaddingLeft = paddingLeft
    private val basePaddingTop = paddingTop
    private val basePaddingRight = paddingRight
    private val basePaddingBottom = paddingBottom

    private var offsetLeft = 0
    private var offsetTop = 0
    private var offsetRight = 0
    private var offsetBottom = 0

    private var cornerType = CornerType.ALONE
    private val cornerRadius = context.dpFloatToPx(CORNER_RADIUS_DP).toFloat()
    private val shadowSize = context.dpFloatToPx(SHADOW_DP).toFloat()

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = context.getThemeColor(R.attr.colorBackground)
    }
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.argb(SHADOW_ALPHA, 0, 0, 0)
    }

    private val cardRect = RectF()
    private val cardPath = Path()
    private val shadowPath = Path()

    init {
        // ViewGroups skip onDraw by default; without this the card and shadow are never drawn.
        setWillNotDraw(false)
    }

    fun setFillColor(color: Int) {
        if (fillPaint.color == color) return
        fillPaint.color = color
        invalidate()
    }

    fun setCornerType(cornerType: CornerType) {
        if (this.cornerType == cornerType) return
        this.cornerType = cornerType
        invalidate()
    }

    /**
     * Sets the card's offsets in px; an offset that is not given keeps its current value.
     */
    fun setOffsets(
        left: Int = offsetLeft,
        top: Int = offsetTop,
        right: Int = offsetRight,
        bottom: Int = offsetBottom
    ) {
        offsetLeft = left
        offsetTop = top
        offsetRight = right
        offsetBottom = bottom
        // The padding grows by the same amounts that shrink the card in onDraw, so the content
        // stays inside the card.
        setPadding(
            basePaddingLeft + left,
            basePaddingTop + top,
            basePaddingRight + right,
            basePaddingBottom + bottom
        )
        invalidate()
    }

    /**
     * Children are drawn after onDraw, so the content always appears over the card and its shadow.
     */
    override fun onDraw(canvas: Canvas) {
        cardRect.set(
            offsetLeft.toFloat(),
            offsetTop.toFloat(),
            (width - offsetRight).toFloat(),
            (height - offsetBottom).toFloat()
        )
        // Offsets larger than the view leave an empty or inverted rect; then nothing of the card
        // is drawn, but the children still are.
        if (cardRect.width() > 0 && cardRect.height() > 0) {
            val radii = cornerRadii()
            // The shadow is the same shape a little lower, so it shows under the bottom edge.
            shadowPath.reset()
            // One RectF is shifted down and back so both paths come from it without allocating in
            // onDraw; the shift must be undone before cardPath uses it.
            cardRect.offset(0f, shadowSize)
            shadowPath.addRoundRect(cardRect, radii, Path.Direction.CW)
            cardRect.offset(0f, -shadowSize)
            canvas.drawPath(shadowPath, shadowPaint)

            cardPath.reset()
            cardPath.addRoundRect(cardRect, radii, Path.Direction.CW)
            canvas.drawPath(cardPath, fillPaint)
        }
        super.onDraw(canvas)
    }

    private fun cornerRadii(): FloatArray {
        // Only FIRST and ALONE round the top, only LAST and ALONE the bottom.
        val top = if (cornerType == CornerType.FIRST || cornerType == CornerType.ALONE) cornerRadius else 0f
        val bottom = if (cornerType == CornerType.LAST || cornerType == CornerType.ALONE) cornerRadius else 0f
        // Radii are x,y pairs for top-left, top-right, bottom-right, bottom-left, e.g. FIRST gives
        // 8dp in the first four slots and 0 in the last four.
        return floatArrayOf(top, top, top, top, bottom, bottom, bottom, bottom)
    }

    private companion object {
        const val CORNER_RADIUS_DP = 8f
        const val SHADOW_DP = 1.5f
        const val SHADOW_ALPHA = 28
    }
}
