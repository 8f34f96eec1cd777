/*
 * Places the picture with three matrices: baseMatrix fits it into the padded view, suppMatrix
 * holds the user's zoom and pan, and their product is set as the image matrix. A
 * ScaleGestureDetector handles pinches and a GestureDetector handles taps, double taps and drags.
 * Each gesture ends in scaleBy or a translate of suppMatrix, followed by applyMatrix, which clamps
 * the pan. A new drawable or a new size resets the zoom to 1×. The zoom is read back from
 * suppMatrix alone, so it is always relative to the fitted picture.
 */
package com.norneno.presentation.base.view.photoview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView whose picture fits the view and can be zoomed: pinch to zoom between 1× and
 * MAX_SCALE, double-tap to zoom in to MID_SCALE or back out, drag to move a zoomed picture.
 * Single taps are reported as taps on the picture or outside it.
 */
class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * setImageDrawable can run from the superclass constructor, before the matrices below exist;
     * ready stays false until init, so resetMatrix is skipped then.
     */
    private var ready = false

    private val baseMatrix = Matrix()
    private val suppMatrix = Matrix()
    private val drawMatrix = Matrix()
    private val displayRect = RectF()
    /**
     * A scratch array reused by getScale, so reading the zoom does not allocate.
     */
    private val matrixValues = FloatArray(9)

    private var photoTapListener: OnPhotoTapListener? = null
    private var outsidePhotoTapListener: OnOutsidePhotoTapListener? = null
    private var scaleChangeListener: OnScaleChangeListener? = null

    private var scaleAnimator: ValueAnimator? = null

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val factor = detector.scaleFactor
            // Degenerate factors are skipped so the matrix never receives NaN or infinity.
            if (factor.isNaN() || factor.isInfinite()) return false
            scaleBy(factor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true on down is needed for the detector to deliver the later single-tap,
        // double-tap and scroll events.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val rect = currentDisplayRect()
            if (rect != null && rect.contains(e.x, e.y)) {
                // Normalised to the drawn picture: a tap at its centre gives 0.5, 0.5 at any zoom.
                val x = (e.x - rect.left) / rect.width()
                val y = (e.y - rect.top) / rect.height()
                photoTapListener?.onPhotoTap(this@PhotoView, x, y)
            } else {
                outsidePhotoTapListener?.onOutsidePhotoTap(this@PhotoView)
            }
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Below 2×, less a small tolerance, a double tap zooms to 2×; at or above it, even at
            // 4×, it zooms back to 1×.
            val target = if (getScale() < MID_SCALE - SCALE_EPSILON) MID_SCALE else MIN_SCALE
            animateScaleTo(target, e.x, e.y)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // Drags move the picture only while it is zoomed and no pinch is running; at 1× the
            // event is left unhandled.
            if (scaleDetector.isInProgress || getScale() <= MIN_SCALE + SCALE_EPSILON) return false
            // The distances are the finger's movement reversed, so they are negated to move the
            // picture with the finger.
            suppMatrix.postTranslate(-distanceX, -distanceY)
            applyMatrix()
            return true
        }
    })

    init {
        super.setScaleType(ScaleType.MATRIX)
        // The matrices exist only from here on, so the first fit is done now.
        ready = true
        resetMatrix()
    }

    fun setOnPhotoTapListener(listener: OnPhotoTapListener?) {
        photoTapListener = listener
    }

    fun setOnOutsidePhotoTapListener(listener: OnOutsidePhotoTapListener?) {
        outsidePhotoTapListener = listener
    }

    fun setOnScaleChangeListener(listener: OnScaleChangeListener?) {
        scaleChangeListener = listener
    }

    /**
     * The zoom now: 1 while the picture just fits the view.
     */
    fun getScale(): Float {
        suppMatrix.getValues(matrixValues)
        // The base fit scale is not included, so 1 means the fitted size; zoom steps are always
        // uniform, so the X scale alone is enough.
        return matrixValues[Matrix.MSCALE_X]
    }

    override fun setScaleType(scaleType: ScaleType?) {
        // The picture is always placed through the zoom matrix.
        super.setScaleType(ScaleType.MATRIX)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // A new picture starts again at 1×, centred.
        if (ready) resetMatrix()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A new size changes the fit, so zoom and pan start over.
        resetMatrix()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (drawable == null) return super.onTouchEvent(event)
        // While zoomed the picture pans, so the parent (for example a swipe-to-close layout)
        // must not take the gesture.
        if (event.actionMasked == MotionEvent.ACTION_DOWN || event.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            // Decided each time a finger goes down: the parent may take the gesture only at 1×
            // with a single finger, so it can still act on an unzoomed picture.
            parent?.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE + SCALE_EPSILON || event.pointerCount > 1)
        }
        // Both detectors see every event; gestureDetector is placed before || so it is still
        // called when the scale detector already handled the event.
        var handled = scaleDetector.onTouchEvent(event)
        handled = gestureDetector.onTouchEvent(event) || handled
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            // A pinch can leave the picture below 1×, down to 0.75×; on release it springs back to
            // 1× around the view's centre.
            if (getScale() < MIN_SCALE) animateScaleTo(MIN_SCALE, width / 2f, height / 2f)
        }
        return handled || super.onTouchEvent(event)
    }

    private fun scaleBy(factor: Float, focusX: Float, focusY: Float) {
        val current = getScale()
        // Example: at 3×, a pinch factor of 2 would reach 6×; it is capped at 4×, so the applied
        // step is 4/3.
        val target = (current * factor).coerceIn(MIN_SCALE * MIN_OVERSHOOT, MAX_SCALE)
        val step = target / current
        // Already at a limit: nothing changes and the listener is not told.
        if (step == 1f) return
        suppMatrix.postScale(step, step, focusX, focusY)
        applyMatrix()
        scaleChangeListener?.onScaleChange(getScale(), focusX, focusY, step)
    }

    private fun animateScaleTo(target: Float, focusX: Float, focusY: Float) {
        // A running animation is cancelled so two zoom animations never act on suppMatrix at once.
        scaleAnimator?.cancel()
        scaleAnimator = ValueAnimator.ofFloat(getScale(), target).apply {
            duration = ZOOM_DURATION
            interpolator = DecelerateInterpolator()
            addUpdateListener { animator ->
                val value = animator.animatedValue as Float
                val current = getScale()
                // Each frame scales by the ratio between the animated value and the present zoom,
                // so the steps multiply up to the target, and scaleBy's limits still apply.
                if (current > 0f) scaleBy(value / current, focusX, focusY)
            }
            start()
        }
    }

    private fun resetMatrix() {
        // Without the cancel, a running zoom animation would keep applying its steps to the
        // freshly reset matrix.
        scaleAnimator?.cancel()
        suppMatrix.reset()
        updateBaseMatrix()
        applyMatrix()
    }

    /**
     * Fits the picture inside the view, centred, keeping its proportions.
     */
    private fun updateBaseMatrix() {
        baseMatrix.reset()
        val d = drawable ?: return
        val viewWidth = (width - paddingLeft - paddingRight).toFloat()
        val viewHeight = (height - paddingTop - paddingBottom).toFloat()
        val drawableWidth = d.intrinsicWidth.toFloat()
        val drawableHeight = d.intrinsicHeight.toFloat()
        // If the view or the drawable has no size, baseMatrix stays the identity and the picture
        // is drawn unscaled.
        if (viewWidth <= 0f || viewHeight <= 0f || drawableWidth <= 0f || drawableHeight <= 0f) return
        // CENTER scales by the smaller of the two ratios, so the whole picture stays visible; for
        // example, 2000×1000 in a 1000×1000 view becomes 1000×500 with 250 px above and below.
        baseMatrix.setRectToRect(
            RectF(0f, 0f, drawableWidth, drawableHeight),
            RectF(0f, 0f, viewWidth, viewHeight),
            Matrix.ScaleToFit.CENTER
        )
    }

    /**
     * Keeps the picture on screen: a picture smaller than the view is centred on that axis, a
     * larger one may not leave a gap at either edge.
     */
    private fun applyMatrix() {
        currentDisplayRect()?.let { rect ->
            val viewWidth = (width - paddingLeft - paddingRight).toFloat()
            val viewHeight = (height - paddingTop - paddingBottom).toFloat()
            val dx = when {
                // Example: a picture 500 px wide in a 1000 px view, with its left edge at 100,
                // gets dx = 250 - 100 = 150, which centres it.
                rect.width() <= viewWidth -> (viewWidth - rect.width()) / 2f - rect.left
                // For a picture wider than the view, a gap on the left is closed by moving left,
                // and a gap on the right by moving right.
                rect.left > 0f -> -rect.left
                rect.right < viewWidth -> viewWidth - rect.right
                else -> 0f
            }
            val dy = when {
                rect.height() <= viewHeight -> (viewHeight - rect.height()) / 2f - rect.top
                rect.top > 0f -> -rect.top
                rect.bottom < viewHeight -> viewHeight - rect.bottom
                else -> 0f
            }
            // The correction goes into suppMatrix, so the next gesture starts from the clamped
            // place.
            suppMatrix.postTranslate(dx, dy)
        }
        // This is set after the clamp, so the drawn picture already includes the correction.
        imageMatrix = computeDrawMatrix()
    }

    private fun computeDrawMatrix(): Matrix {
        // The base fit comes first, then the user's zoom and pan are applied on top in view
        // coordinates.
        drawMatrix.set(baseMatrix)
        drawMatrix.postConcat(suppMatrix)
        return drawMatrix
    }

    /**
     * Where the picture is drawn now, in view coordinates; null without a picture.
     */
    private fun currentDisplayRect(): RectF? {
        val d = drawable ?: return null
        // A drawable with no intrinsic size gives no rect, so taps count as outside and the pan is
        // not clamped.
        if (d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return null
        // The same RectF is reused, so each call overwrites the result of the previous one.
        displayRect.set(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        computeDrawMatrix().mapRect(displayRect)
        return displayRect
    }

    private companion object {
        const val MIN_SCALE = 1f
        const val MID_SCALE = 2f
        const val MAX_SCALE = 4f
        // A pinch may go a little below 1×; the picture springs back on release.
        const val MIN_OVERSHOOT = 0.75f
        /**
         * A tolerance for float error, since animated zooms rarely land exactly on 1 or 2.
         */
        const val SCALE_EPSILON = 0.01f
        const val ZOOM_DURATION = 200L
    }
}
