/*
 * Fragment dialog that shows one image URL full screen. newInstance stores the URL in the
 * arguments and picks a style. onCreateView wires a PhotoView and a vertical SwipeBackLayout, then
 * loads the image with this class as the load listener. A tap on or outside the photo, a finished
 * swipe or a failed load dismisses the dialog, and either load outcome hides the progress view.
 * Swipe-back is enabled only while the photo is at scale 1, so dragging a zoomed image pans it
 * instead of closing the dialog.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.ui.helpers.floatsEqual
import app.ui.helpers.hide
import app.ui.helpers.show
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.norneno.domain.offers.ErrorLogger
import com.norneno.presentation.base.view.photoview.OnOutsidePhotoTapListener
import com.norneno.presentation.base.view.photoview.OnPhotoTapListener
import com.norneno.presentation.base.view.photoview.OnScaleChangeListener
import com.norneno.presentation.base.view.photoview.PhotoView
import com.norneno.presentation.base.view.swipeLayout.DragDirection
import com.norneno.presentation.base.view.swipeLayout.SwipeBackLayout
import com.norneno.presentation.utils.ImageLoader
import kz.NorneNo.KaragandaRayan.R

class ImageFullScreenDialog : DialogFragment(), RequestListener<Drawable> {

    companion object {
        val TAG: String = ImageFullScreenDialog::class.java.simpleName

        /**
         * The URL travels in the arguments bundle so it survives recreation; the full-screen flag
         * picks the full-screen style or the plain one.
         */
        fun newInstance(url: String, isFullScreen: Boolean): ImageFullScreenDialog {
            val dialog = ImageFullScreenDialog()
            val arguments = Bundle()
            arguments.putString("url_image", url)
            dialog.arguments = arguments
            if (isFullScreen) {
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogStyle)
            } else {
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ScreenDialogStyle)
            }
            return dialog
        }
    }

    private var photoView: PhotoView? = null
    private var swipeLayout: SwipeBackLayout? = null
    private var progressView: View? = null

    /**
     * The minimum size is the display size in pixels. Without an attached activity, the size stays
     * 0 by 0.
     */
    private fun updateImageSize() {
        val size = Point()
        val display = activity?.windowManager?.defaultDisplay
        display?.getSize(size)
        photoView?.minimumWidth = size.x
        photoView?.minimumHeight = size.y
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rotation changes the display size, so the minimum is reapplied.
        updateImageSize()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The window is stretched to fill the screen in both directions.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_image_fullscreen, container, false)
        val context = context
        val arguments = arguments
        // Without a context or arguments, the dialog dismisses itself and returns no view.
        if (context != null && arguments != null) {
            photoView = view.findViewById(R.id.fragment_image_view)
            progressView = view.findViewById(R.id.fragment_image_progress)
            progressView?.show()
            updateImageSize()
            photoView?.setOnPhotoTapListener(object : OnPhotoTapListener {
                override fun onPhotoTap(view: ImageView, x: Float, y: Float) {
                    dismissAllowingStateLoss()
                }
            })
            photoView?.setOnOutsidePhotoTapListener(object : OnOutsidePhotoTapListener {
                override fun onOutsidePhotoTap(ivTouchImage: ImageView) {
                    dismissAllowingStateLoss()
                }
            })
            photoView?.setOnScaleChangeListener(object : OnScaleChangeListener {
                override fun onScaleChange(scaleFactor: Float, focusX: Float, focusY: Float, step: Float) {
                    // The listener reads swipeLayout when it fires, so it picks up the layout
                    // assigned further down.
                    swipeLayout?.setEnablePullToBack(floatsEqual(scaleFactor, 1f))
                }
            })
            val url = arguments.getString("url_image")
            photoView?.let {
                ImageLoader.with(context).load(url).listener(this).into(it)
            }
            swipeLayout = view.findViewById(R.id.fragment_swipe_layout)
            swipeLayout?.setDragDirectMode(DragDirection.VERTICAL)
            swipeLayout?.setFinishListener {
                dismissAllowingStateLoss()
            }
            // Fading uses 1 minus the drag fraction, so a fraction of 0.3 gives alpha 0.7.
            swipeLayout?.setBackFactor(.2f)
            swipeLayout?.setEnableFinishImmediately(true)
            swipeLayout?.setOnSwipeBackListener { fractionAnchor, _ ->
                photoView?.alpha = 1 - fractionAnchor
            }
        } else {
            dismissAllowingStateLoss()
            return null
        }
        return view
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            // The IllegalStateException, thrown for example when the fragment commit happens after
            // state is saved, is logged instead of crashing the caller.
            ErrorLogger.logMessage("ImageFullScreenDialog ${e.message}")
        }
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        progressView?.hide()
        dismissAllowingStateLoss()
        // Returning false lets Glide still pass the failure to the target.
        return false
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        progressView?.hide()
        // Returning false lets Glide set the drawable into the PhotoView as usual.
        return false
    }
}
