/*
 * Lets the user drag the single child along one axis to close a screen, using ViewDragHelper.
 * Touches go through onInterceptTouchEvent and onTouchEvent into the helper, which calls
 * DragCallback. The callback keeps the child on one axis, records draggingOffset and reports the
 * fractions. On release the child settles either back at the padded origin or a full dragRange
 * away. The finishing flag, set once by finish(), then blocks further touches and captures.
 */
package com.norneno.presentation.base.view.swipeLayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Holds one child that the user can drag away along the chosen axis to close the screen.
 *
 * Released past backFactor of the layout's size (or flung), the child slides out and the finish
 * listener runs; otherwise it slides back. The swipe listener gets the dragged fraction on every
 * move, so the screen can fade its content.
 */
class SwipeBackLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    private var dragDirection = DragDirection.VERTICAL
    private var enablePullToBack = true
    private var enableFinishImmediately = false
    private var backFactor = DEFAULT_BACK_FACTOR

    private var finishListener: (() -> Unit)? = null
    private var swipeBackListener: ((fractionAnchor: Float, fractionScreen: Float) -> Unit)? = null

    private var target: View? = null
    /**
     * Signed distance in px of the child from its padded origin along the drag axis, positive down
     * or right; onLayout reads it so a layout pass during a drag or settle keeps the child where
     * it is.
     */
    private var draggingOffset = 0
    /**
     * Only finish() sets this, and nothing here resets it, so the finish listener runs at most
     * once per instance.
     */
    private var finishing = false

    /**
     * Sensitivity 1f keeps the platform's normal touch slop before a drag starts.
     */
    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, DragCallback())

    fun setDragDirectMode(direction: DragDirection) {
        dragDirection = direction
    }

    fun setEnablePullToBack(enabled: Boolean) {
        enablePullToBack = enabled
    }

    /**
     * Fraction (0..1) of the layout's size the child must be dragged to close the screen.
     */
    fun setBackFactor(factor: Float) {
        backFactor = factor.coerceIn(0f, 1f)
    }

    /**
     * When true the finish listener runs as soon as the drag is released past the threshold,
     * without waiting for the child to slide out.
     */
    fun setEnableFinishImmediately(enabled: Boolean) {
        enableFinishImmediately = enabled
    }

    fun setFinishListener(listener: (() -> Unit)?) {
        finishListener = listener
    }

    /**
     * fractionAnchor is the dragged distance relative to the close threshold (1 = threshold
     * reached, capped at 1); fractionScreen is the distance relative to the whole layout.
     */
    fun setOnSwipeBackListener(listener: ((fractionAnchor: Float, fractionScreen: Float) -> Unit)?) {
        swipeBackListener = listener
    }

    /**
     * The full height or width, padding included, which is how far the child must travel to be
     * completely out of view.
     */
    private val dragRange: Int
        get() = if (dragDirection == DragDirection.VERTICAL) height else width

    /**
     * Never below 1 px, so the division in onViewPositionChanged stays finite even with backFactor
     * 0 or before measuring; for example a height of 1000 with factor 0.5 gives 500.
     */
    private val finishAnchor: Float
        get() = max(1f, dragRange * backFactor)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val height = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        setMeasuredDimension(width, height)
        val child = childOrNull() ?: return
        // The child gets exactly the padded area; max(0, …) keeps the size from going negative
        // when the padding is larger than the view.
        val childWidthSpec = MeasureSpec.makeMeasureSpec(max(0, width - paddingLeft - paddingRight), MeasureSpec.EXACTLY)
        val childHeightSpec = MeasureSpec.makeMeasureSpec(max(0, height - paddingTop - paddingBottom), MeasureSpec.EXACTLY)
        child.measure(childWidthSpec, childHeightSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val child = childOrNull() ?: return
        val left = paddingLeft + if (dragDirection == DragDirection.HORIZONTAL) draggingOffset else 0
        val top = paddingTop + if (dragDirection == DragDirection.VERTICAL) draggingOffset else 0
        child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
    }

    private fun childOrNull(): View? {
        // The first child is cached once and kept; tryCaptureView only captures that exact view.
        if (target == null && childCount > 0) target = getChildAt(0)
        return target
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Cancelling drops any drag already under way when pulling gets disabled or the screen is
        // finishing.
        if (!enablePullToBack || finishing) {
            dragHelper.cancel()
            return false
        }
        return try {
            dragHelper.shouldInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            // A pointer index can be stale after a multi-touch gesture.
            false
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!enablePullToBack || finishing) return false
        return try {
            dragHelper.processTouchEvent(event)
            // Returning true keeps the rest of the gesture coming to this view.
            true
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    override fun computeScroll() {
        // Advances the settle animation one frame at a time; each step calls
        // onViewPositionChanged, which can finish the screen once the child is fully out.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    private fun finish() {
        if (finishing) return
        finishing = true
        finishListener?.invoke()
    }

    private inner class DragCallback : ViewDragHelper.Callback() {

        override fun tryCaptureView(child: View, pointerId: Int): Boolean =
            child === target && enablePullToBack && !finishing

        override fun getViewVerticalDragRange(child: View): Int =
            if (dragDirection == DragDirection.VERTICAL) dragRange else 0

        override fun getViewHorizontalDragRange(child: View): Int =
            if (dragDirection == DragDirection.HORIZONTAL) dragRange else 0

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            // Movement off the drag axis is pinned to the padded origin.
            if (dragDirection != DragDirection.VERTICAL) return paddingTop
            // The child may go dragRange either way; with paddingTop 0 and height 1000 its top
            // stays within -1000..1000, so a drag up or down can close.
            return min(max(top, paddingTop - dragRange), paddingTop + dragRange)
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            if (dragDirection != DragDirection.HORIZONTAL) return paddingLeft
            return min(max(left, paddingLeft - dragRange), paddingLeft + dragRange)
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            draggingOffset = if (dragDirection == DragDirection.VERTICAL) top - paddingTop else left - paddingLeft
            val distance = abs(draggingOffset).toFloat()
            // With an anchor of 500 and height 1000, a 250 px drag reports 0.5 here and 0.25 as
            // fractionScreen.
            val fractionAnchor = min(1f, distance / finishAnchor)
            val fractionScreen = if (dragRange > 0) min(1f, distance / dragRange) else 0f
            swipeBackListener?.invoke(fractionAnchor, fractionScreen)
            // Slid completely out: the screen can close now.
            if (!finishing && dragRange > 0 && abs(draggingOffset) >= dragRange) {
                finish()
            }
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val velocity = if (dragDirection == DragDirection.VERTICAL) yvel else xvel
            val distance = abs(draggingOffset).toFloat()
            // A fling needs more than 2000 px/s in the same direction as the offset; 2500
            // downwards while the child sits 30 px up does not count.
            val fling = abs(velocity) > FLING_VELOCITY && (velocity > 0) == (draggingOffset > 0) && draggingOffset != 0
            val close = distance >= finishAnchor || fling
            // A zero offset never closes, since its distance is below the anchor of at least 1 and
            // the fling test excludes it.
            val direction = if (draggingOffset >= 0) 1 else -1
            val finalOffset = if (close) direction * dragRange else 0
            // Finishing here first means the later call from onViewPositionChanged is skipped by
            // the finishing check.
            if (close && enableFinishImmediately) finish()
            val settled = if (dragDirection == DragDirection.VERTICAL) {
                dragHelper.settleCapturedViewAt(paddingLeft, paddingTop + finalOffset)
            } else {
                dragHelper.settleCapturedViewAt(paddingLeft + finalOffset, paddingTop)
            }
            // When the child is already at its target no settle starts and no position callback
            // follows, so a closing release finishes directly.
            if (settled) {
                ViewCompat.postInvalidateOnAnimation(this@SwipeBackLayout)
            } else if (close) {
                finish()
            }
        }
    }

    private companion object {
        const val DEFAULT_BACK_FACTOR = 0.5f
        const val FLING_VELOCITY = 2000f
    }
}
