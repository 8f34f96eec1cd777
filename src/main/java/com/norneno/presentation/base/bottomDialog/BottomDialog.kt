package com.norneno.presentation.base.bottomDialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.ui.base.BaseActivity
import app.ui.dialog.DialogConfig
import app.ui.helpers.layoutButtons
import app.ui.helpers.removeFromParent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kz.NorneNo.KaragandaRayan.R

/**
 * A bottom sheet holding a caller's view above a column of buttons.
 *
 * The buttons come from a DialogConfig filled by the caller's configure block, in the order they
 * were added; a tap runs the button's action and closes the sheet when the button asks for it.
 * Buttons can be enabled and disabled later by their tag or title (setButtonState).
 *
 * The sheet keeps a live view, which cannot be restored after the process or the activity is
 * recreated, so a sheet recreated by the fragment manager closes itself.
 */
class BottomDialog : BottomSheetDialogFragment() {

    /**
     * A live view set only by build and never saved in state, so a recreated sheet has none.
     */
    private var contentView: View? = null
    private var config: DialogConfig = DialogConfig()
    private var fullHeight = false

    private var buttonContainer: ViewGroup? = null
    /**
     * Kept by key, so states set before onCreateView, or before the view is rebuilt, are applied
     * again in the order they were set.
     */
    private val buttonStates = LinkedHashMap<String, Boolean>()
    /**
     * Set when close is called before the sheet is added, or on recreation; onStart then dismisses
     * the sheet.
     */
    private var closeRequested = false
    /**
     * The lifecycle watched for destruction, kept so the observer can be removed on dismiss or
     * close.
     */
    private var lifecycleObserver: Pair<Lifecycle, LifecycleEventObserver>? = null

    /**
     * Runs once when the sheet goes away, however it was closed.
     */
    var onDismissListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the companion's build sets contentView, so a fragment made by the manager has none.
        if (contentView == null) {
            // Recreated by the fragment manager: the content is gone.
            closeRequested = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The root fills the parent only for a full-height sheet.
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                if (fullHeight) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        // Detached first: adding a view that still has a parent, such as an earlier sheet's
        // layout, throws.
        contentView?.let { view ->
            view.removeFromParent()
            // With fullHeight the content takes the space left by the buttons (height 0, weight
            // 1); otherwise it wraps.
            root.addView(
                view,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    if (fullHeight) 0 else ViewGroup.LayoutParams.WRAP_CONTENT,
                    if (fullHeight) 1f else 0f
                )
            )
        }
        if (config.models.isNotEmpty()) {
            val spacing = context.resources.getDimensionPixelSize(R.dimen.spacing_big)
            val buttons = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(spacing, spacing, spacing, spacing)
            }
            // The block passed here closes this sheet; layoutButtons decides when it runs.
            buttons.layoutButtons(config.models) { close() }
            root.addView(buttons, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // Set before the stored states are reapplied, since applyButtonState returns early
            // without a container.
            buttonContainer = buttons
            buttonStates.forEach { (key, enabled) -> applyButtonState(key, enabled) }
        }
        return root
    }

    override fun onStart() {
        super.onStart()
        // Dismissed once the sheet starts. Losing state is allowed because there is nothing to
        // restore.
        if (closeRequested) {
            dismissAllowingStateLoss()
            return
        }
        (dialog as? BottomSheetDialog)?.let { sheet ->
            // The whole content is shown at once, never a collapsed peek of it.
            sheet.behavior.skipCollapsed = true
            sheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            if (fullHeight) {
                // fullHeight also stretches the sheet container itself; otherwise the MATCH_PARENT
                // root has no height to fill.
                sheet.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let { bottomSheet ->
                    bottomSheet.layoutParams?.let { params ->
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT
                        // Reassigned so the view picks up the new height.
                        bottomSheet.layoutParams = params
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // The content view may be shown again in another sheet.
        contentView?.removeFromParent()
        // Dropped so a later setButtonState only records the state instead of touching buttons of
        // a destroyed view.
        buttonContainer = null
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The observer is removed so a later destruction of the host does not call close on a
        // finished sheet.
        releaseLifecycle()
        // Cleared before the call, so the listener runs once even if the dismiss is reported
        // again.
        val listener = onDismissListener
        onDismissListener = null
        listener?.invoke()
    }

    /**
     * Closes the sheet; a sheet that is not on screen yet closes as soon as it starts.
     */
    fun close() {
        // Not added yet: the flag makes onStart dismiss the sheet if it is shown later, and the
        // lifecycle is released now.
        if (!isAdded) {
            closeRequested = true
            releaseLifecycle()
            return
        }
        try {
            dismissAllowingStateLoss()
        } catch (e: IllegalStateException) {
            // The host is already being destroyed and takes the sheet with it.
            releaseLifecycle()
        }
    }

    /**
     * Enables or disables the button whose tag (or, without a tag, title) is key. A state set
     * before the buttons exist is applied when they are created.
     */
    fun setButtonState(enabled: Boolean, key: String) {
        // Stored even when no buttons exist yet; the latest call for a key wins.
        buttonStates[key] = enabled
        applyButtonState(key, enabled)
    }

    private fun applyButtonState(key: String, enabled: Boolean) {
        val container = buttonContainer ?: return
        for (i in 0 until container.childCount) {
            // Only direct Button children are checked; other views in the container are skipped.
            val button = container.getChildAt(i) as? Button ?: continue
            // A tag match comes first, and the title is compared only for untagged buttons. Every
            // matching button changes, not just the first.
            if (button.tag == key || (button.tag == null && button.text?.toString() == key)) {
                button.isEnabled = enabled
                button.alpha = if (enabled) 1f else DISABLED_ALPHA
            }
        }
    }

    /**
     * Called once per sheet, from create; the pair kept here is the only observer releaseLifecycle
     * removes.
     */
    private fun bindTo(lifecycle: Lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) close()
        }
        lifecycle.addObserver(observer)
        lifecycleObserver = lifecycle to observer
    }

    private fun releaseLifecycle() {
        lifecycleObserver?.let { (lifecycle, observer) -> lifecycle.removeObserver(observer) }
        lifecycleObserver = null
    }

    companion object {

        private const val TAG = "BottomDialog"
        /**
         * Half opacity marks a disabled button and is set together with isEnabled.
         */
        private const val DISABLED_ALPHA = 0.5f

        /**
         * Builds the sheet and shows it at once in fragmentManager. It closes when owner is
         * destroyed; nothing is shown when the manager has already saved its state.
         */
        fun create(
            view: View,
            fragmentManager: FragmentManager,
            owner: LifecycleOwner,
            fullHeight: Boolean,
            configure: ((DialogConfig) -> Unit)?
        ): BottomDialog {
            val dialog = build(view, fullHeight, configure)
            val lifecycle = owner.lifecycle
            // Showing after the state is saved throws, and a destroyed owner would never close the
            // sheet, so the sheet is returned unshown and unbound.
            if (lifecycle.currentState == Lifecycle.State.DESTROYED || fragmentManager.isStateSaved) {
                return dialog
            }
            dialog.bindTo(lifecycle)
            dialog.show(fragmentManager, TAG)
            return dialog
        }

        /**
         * Builds the sheet for activity without showing it; the caller shows it with
         * show(fragmentManager, tag). It closes when the activity is destroyed.
         */
        fun create(
            view: View,
            activity: BaseActivity,
            fullHeight: Boolean,
            configure: ((DialogConfig) -> Unit)?
        ): BottomDialog {
            val dialog = build(view, fullHeight, configure)
            // A destroyed activity is not observed, but the sheet is still returned, and the
            // caller decides whether to show it.
            if (activity.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                dialog.bindTo(activity.lifecycle)
            }
            return dialog
        }

        private fun build(view: View, fullHeight: Boolean, configure: ((DialogConfig) -> Unit)?): BottomDialog {
            return BottomDialog().also { dialog ->
                dialog.contentView = view
                dialog.fullHeight = fullHeight
                // A fresh config even without a block, so a sheet without buttons gets no button
                // column.
                dialog.config = DialogConfig().also { config -> configure?.invoke(config) }
            }
        }
    }
}
