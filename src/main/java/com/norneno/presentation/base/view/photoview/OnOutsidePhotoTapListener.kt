package com.norneno.presentation.base.view.photoview

import android.widget.ImageView

/**
 * Told when a tap lands on the view but outside the picture (on the empty area around it).
 */
interface OnOutsidePhotoTapListener {

    /**
     * PhotoView also reports a tap here when it has no picture, since there is no picture area to
     * hit.
     */
    fun onOutsidePhotoTap(imageView: ImageView)
}
