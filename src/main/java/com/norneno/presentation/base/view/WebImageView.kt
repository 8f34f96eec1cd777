package com.norneno.presentation.base.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import app.ui.helpers.dpFloatToPx
import app.ui.helpers.getAccentColor
import com.bumptech.glide.request.RequestOptions
import com.norneno.presentation.utils.ImageLoader

/**
 * An ImageView that shows a picture from a URL (through ImageLoader), optionally with a spinner
 * while it loads, optionally with rounded corners and a fixed width-to-height ratio.
 */
class WebImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var loadedUrl: String? = null

    private var widthRatio = 0
    private var heightRatio = 0

    private var cornerRadiusX = 0f
    private var cornerRadiusY = 0f
    private val clipPath = Path()
    private val clipRect = RectF()

    /**
     * Loads url into the view with the given scale type. The same URL is not loaded again unless
     * isResized says the view's size changed since. A null or empty URL clears the picture.
     */
    fun loadImage(
        url: String?,
        showLoader: Boolean,
        scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP,
        isResized: Boolean = false
    ) {
        // The scale type is applied even when the load below is skipped, so a repeated call can
        // still change how the current picture is fitted.
        this.scaleType = scaleType
        // Nothing is loaded or cleared while the activity is finishing or destroyed.
        if (isHostDestroyed()) return
        if (url.isNullOrEmpty()) {
            // Clearing also cancels a pending load, so a late result cannot replace the empty
            // picture.
            ImageLoader.with(this).clear(this)
            setImageDrawable(null)
            loadedUrl = null
            return
        }
        // The load is skipped only while a picture is showing. If the drawable is gone, the same
        // URL loads again.
        if (url == loadedUrl && drawable != null && !isResized) return
        loadedUrl = url

        var options = RequestOptions()
        if (showLoader) {
            val loader = CircularProgressDrawable(context).apply {
                setStyle(CircularProgressDrawable.DEFAULT)
                setColorSchemeColors(context.getAccentColor())
                // The placeholder only spins once started.
                start()
            }
            options = options.placeholder(loader)
        }
        ImageLoader.with(this)
            .load(url)
            .apply(options)
            .into(this)
    }

    /**
     * Keeps the view's height at heightRatio / widthRatio of its width, e.g. 25 and 10 give a
     * 2.5:1 picture.
     */
    fun setSize(widthRatio: Int, heightRatio: Int) {
        this.widthRatio = widthRatio
        this.heightRatio = heightRatio
        requestLayout()
    }

    /**
     * Rounds the view's corners with the given horizontal and vertical radius, in dp.
     */
    fun setCorners(radiusX: Int, radiusY: Int) {
        cornerRadiusX = context.dpFloatToPx(radiusX.toFloat()).toFloat()
        cornerRadiusY = context.dpFloatToPx(radiusY.toFloat()).toFloat()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A ratio of 0 (the default) on either side leaves sizing to the layout.
        if (widthRatio > 0 && heightRatio > 0) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // Without a width from the parent the ratio cannot be applied, so normal measuring is
            // used.
            if (width > 0) {
                // Integer division rounds down. Width 1000 with ratios 25 and 10 gives height 400;
                // width 333 gives 133.
                val height = width * heightRatio / widthRatio
                super.onMeasure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                )
                return
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun draw(canvas: Canvas) {
        // Without radii there is no clipping and no extra work per frame.
        if (cornerRadiusX <= 0f && cornerRadiusY <= 0f) {
            super.draw(canvas)
            return
        }
        clipRect.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.reset()
        clipPath.addRoundRect(clipRect, cornerRadiusX, cornerRadiusY, Path.Direction.CW)
        // The clip lives only between save and restore, so it stays within this draw.
        val saved = canvas.save()
        canvas.clipPath(clipPath)
        super.draw(canvas)
        canvas.restoreToCount(saved)
    }

    /**
     * The image loader refuses to start a load for a finished activity.
     */
    private fun isHostDestroyed(): Boolean {
        var ctx: Context? = context
        // This walks down through the wrapper contexts to the activity. A context with no activity
        // counts as not destroyed.
        while (ctx is ContextWrapper) {
            if (ctx is Activity) return ctx.isFinishing || ctx.isDestroyed
            ctx = ctx.baseContext
        }
        return false
    }
}
