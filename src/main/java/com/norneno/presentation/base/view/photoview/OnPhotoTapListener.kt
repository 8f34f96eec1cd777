package com.norneno.presentation.base.view.photoview

import android.widget.ImageView

/**
 * Told when a tap lands on the picture. x and y are the tap's place within the picture, from 0
 * (left or top edge) to 1 (right or bottom edge).
 */
interface OnPhotoTapListener {

    fun onPhotoTap(view: ImageView, x: Float, y: Float)
}
