package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A centred spinner that is a ProgressView itself: it is shown while progress runs and gone
 * otherwise. Layouts place it where a screen finds its progress view by id.
 */
class ProgressLoaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ProgressView {

    init {
        // The spinner keeps its own size, centred in whatever area the layout gives this view.
        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    override fun showProgress() {
        visibility = View.VISIBLE
    }

    override fun hideProgress() {
        // GONE rather than INVISIBLE, so the hidden loader takes no room in the layout.
        visibility = View.GONE
    }
}
