package com.norneno.presentation.utils

import android.content.Context
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * The app's single entry to the image loader (Glide): callers start a load with
 * ImageLoader.with(...).load(...)...into(view).
 */
object ImageLoader {

    /**
     * Loads tied to the context: an activity's loads stop with it.
     */
    fun with(context: Context): RequestManager = Glide.with(context)

    /**
     * Loads tied to the fragment or activity that holds the view.
     */
    fun with(view: View): RequestManager = Glide.with(view)
}
