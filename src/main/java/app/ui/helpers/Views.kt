/*
 * Kotlin extensions for everyday view work: visibility, size and height animation, keyboard, lazy
 * view lookup, text input listeners and filters, padding and compat calls. Size helpers write
 * layout params back or call requestLayout so the change is laid out. The height animators start
 * immediately and return the animator so callers can cancel or listen. Listener helpers either
 * replace the view's single listener or, for focus, merge existing listeners into one dispatcher.
 */
package app.ui.helpers

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StyleRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.norneno.domain.offers.ErrorLogger
import com.google.android.material.appbar.AppBarLayout

val View.isVisible: Boolean
    get() = visibility == View.VISIBLE

/**
 * Reassigning layoutParams, rather than only mutating them, makes the view request a new layout.
 */
fun View.setHeight(value: Int) {
    val params = layoutParams
    params.height = value
    layoutParams = params
}

fun View.setWidth(value: Int) {
    val params = layoutParams
    params.width = value
    layoutParams = params
}

/**
 * visible takes priority; otherwise invisible picks INVISIBLE (keeps its space) over GONE (removes
 * it).
 */
fun View.setVisible(visible: Boolean, invisible: Boolean = false) {
    when {
        visible -> show()
        invisible -> makeInvisible()
        else -> hide()
    }
}

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

/**
 * Every frame writes the animated int through setHeight, so each step triggers a relayout; e.g.
 * from 0 to 300 over 200 ms passes through intermediate heights.
 */
fun View.animateHeight(from: Int, to: Int, interpolator: TimeInterpolator, duration: Long): ValueAnimator {
    val animator = ValueAnimator.ofInt(from, to)
    animator.addUpdateListener {
        setHeight(it.animatedValue as Int)
    }
    animator.duration = duration
    animator.interpolator = interpolator
    animator.start()
    return animator
}

fun View.animateToZeroHeight(interpolator: TimeInterpolator, duration: Long): ValueAnimator {
    return animateHeight(height, to = 0, interpolator, duration)
}

/**
 * Measures with the current width fixed and height unconstrained, giving the height the content
 * wants at that width, e.g. wrapped text that grows when expanded.
 */
fun View.measureHeight(): Int {
    val measureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
    measure(measureSpec, View.MeasureSpec.UNSPECIFIED)
    return measuredHeight
}

fun View.animateToMeasuredHeight(interpolator: TimeInterpolator, duration: Long): ValueAnimator {
    return animateHeight(height, measureHeight(), interpolator, duration)
}

/**
 * Needs a window token, so it does nothing while the view is detached.
 */
fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    val token = windowToken
    if (token != null && imm != null) {
        imm.hideSoftInputFromWindow(token, 0)
    }
}

fun View.showKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun View.removeFromParent() {
    val parent = this.parent as? ViewGroup
    parent?.removeView(this)
}

/**
 * The view is looked up on first access, not at declaration, so reading it before the content view
 * is set finds nothing; the cast to T is unchecked.
 */
fun <T> Activity.bindView(@IdRes id: Int): Lazy<T> = lazyNone { findViewById<View>(id) as T }

@JvmName("bindViewOf")
fun <T> bindView(activity: Activity, @IdRes id: Int): Lazy<T> = activity.bindView(id)

fun <T> View.bindView(@IdRes id: Int): Lazy<T> = lazyNone { findViewById<View>(id) as T }

/**
 * No synchronization: these lazies are meant to be read from the UI thread only.
 */
private fun <T> lazyNone(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)

fun View.toggleSelected() {
    isSelected = !isSelected
}

/**
 * Shrinks to 90% around the view's centre in 100 ms, then a posted task scales back from 90% to
 * full size over another 100 ms; clearAnimation first stops any running animation.
 */
fun View.pulse() {
    clearAnimation()

    val scaleDownAnim = ScaleAnimation(
            1.0f,
            0.9f,
            1.0f,
            0.9f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f)
    scaleDownAnim.duration = 100L

    val scaleUpAnim = ScaleAnimation(
            0.9f,
            1.0f,
            0.9f,
            1.0f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f)
    scaleUpAnim.duration = 100L

    startAnimation(scaleDownAnim)
    postDelayed({
        startAnimation(scaleUpAnim)
    }, 100L)
}

/**
 * Height becomes screen height divided by ScreenRatio.heightDivisor(); e.g. a divisor of 3 on a
 * 1920 px display gives 640. Params are mutated in place, so requestLayout applies them; with null
 * params only a layout is requested.
 */
fun setHeightToScreenRatio(view: View) {
    var lp = view.layoutParams
    val metrics = DisplayMetrics()
    (view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(metrics)
    lp?.height = (metrics.heightPixels.toDouble() / app.ui.screen.metrics.ScreenRatio.heightDivisor()).toInt()
    view.requestLayout()
}

fun EditText.addTextChangeListener(ignoreUnfocused: Boolean = false, onChange: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {

        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        // With ignoreUnfocused, changes made while the field lacks focus, such as programmatic
        // setText, are skipped.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            s ?: return
            if (ignoreUnfocused && !isFocused) {
                return
            }
            onChange(s.toString())
        }
    })
}

/**
 * Clears the private listener list of TextView via reflection.
 */
fun EditText.removeTextChangeListeners() {
    try {
        val field = TextView::class.java.getDeclaredField("mListeners")
        field.isAccessible = true
        // This clears every TextWatcher on the view, including those added by
        // addTextChangeListener; any reflection failure is only logged.
        val listeners = field.get(this) as? ArrayList<*>
        listeners?.clear()
    } catch (e: Exception) {
        ErrorLogger.log(e)
    }
}

/**
 * Null becomes empty text, and the cursor is placed at the end of the new text.
 */
fun EditText.setTextSafe(text: String?) {
    this.setText(text ?: "")
    this.setSelection(text?.length ?: 0)
}

fun EditText.setOnDoneAction(closeKeyboard: Boolean, onDone: () -> Unit) {
    // Replaces any earlier editor action listener. Only the Done action is consumed; other actions
    // return false and keep default handling.
    setOnEditorActionListener(object : TextView.OnEditorActionListener {

        override fun onEditorAction(v: TextView, actionID: Int, event: KeyEvent?): Boolean {
            if (actionID == EditorInfo.IME_ACTION_DONE) {
                onDone()
                if (closeKeyboard) {
                    hideKeyboard()
                }
                return true
            }
            return false
        }
    })
}

fun TextView.setMaxLength(max: Int) {
    // Existing length filters are dropped first so only the new maximum applies, while other
    // filters are kept.
    filters = filters.filterNot { it is InputFilter.LengthFilter }.toMutableList().apply { add(InputFilter.LengthFilter(max)) }.toTypedArray()
}

/**
 * Merges listeners into one FocusDispatcher, wrapping a plain existing listener first, so earlier
 * listeners keep firing.
 */
fun View.addFocusChangeListener(listener: View.OnFocusChangeListener, force: Boolean = false) {

    val existingListener = onFocusChangeListener

    if (existingListener != null && existingListener is FocusDispatcher) {
        // trick to avoid nested listeners
        existingListener.addListener(listener, force)
    } else {

        onFocusChangeListener = FocusDispatcher().apply {

            existingListener?.let { addListener(it, false) }

            addListener(listener, force)
        }
    }
}

/**
 * Each side defaults to its current padding, so a named argument changes just that side.
 */
fun View.setPaddings(
        start: Int = paddingStart,
        top: Int = paddingTop,
        end: Int = paddingEnd,
        bottom: Int = paddingBottom
) {
    setPadding(start, top, end, bottom)
}

/**
 * Null when the bar is not in a CoordinatorLayout or its behavior is not AppBarLayout.Behavior.
 */
fun AppBarLayout.getAppBarBehavior(): AppBarLayout.Behavior? {
    val params = this.layoutParams as? CoordinatorLayout.LayoutParams
    return params?.behavior as? AppBarLayout.Behavior
}

fun View.addLayoutChangeListener(f: () -> Unit) {
    addOnLayoutChangeListener(OrientationChangeListener(context, f))
}

/**
 * The single-argument setTextAppearance exists only from API 23; older versions need the context
 * overload.
 */
fun TextView.setTextAppearanceCompat(@StyleRes style: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        setTextAppearance(style)
    } else {
        setTextAppearance(context, style)
    }
}
