package com.norneno.presentation.base.view.photoview

/**
 * Told on every zoom step. scaleFactor is the zoom now (1 = the picture fits the view), focusX and
 * focusY the point zoomed around (view px), and step the factor of this step alone (above 1 when
 * zooming in, below 1 when zooming out).
 */
interface OnScaleChangeListener {

    /**
     * PhotoView reports step after clamping, so the zoom stays within its bounds.
     */
    fun onScaleChange(scaleFactor: Float, focusX: Float, focusY: Float, step: Float)
}
