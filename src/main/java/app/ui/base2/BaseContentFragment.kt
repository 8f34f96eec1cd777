/*
 * Serves as the base for content screens that inflate their layout once and reuse it. The first
 * root view passed to onViewCreated is kept and returned from onCreateView later, so
 * createContentView runs only until a view exists. Between onAttach and onDetach, the host context
 * is exposed as optional HostListener and NavigationListener callbacks.
 */
package app.ui.base2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import app.feature.host.HostListener
import app.feature.host.NavigationListener

abstract class BaseContentFragment : BaseFragment() {
    private var rootView: View? = null

    protected var activityCallbacks: HostListener? = null
        private set

    protected var navigationCallbacks: NavigationListener? = null
        private set

    abstract fun getTitleResId(context: Context): Int

    open fun onContentReady() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The as? casts leave each callback null when the host does not implement that interface.
        activityCallbacks = context as? HostListener
        navigationCallbacks = context as? NavigationListener
    }

    final override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        return rootView ?: createContentView(inflater, parent, savedInstanceState)
    }

    abstract fun createContentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View

    override fun onDetach() {
        super.onDetach()
        activityCallbacks = null
        navigationCallbacks = null
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Subclasses overriding this must call super, or rootView stays null and each onCreateView
        // inflates again.
        rootView = view
        super.onViewCreated(view, savedInstanceState)
    }
}
