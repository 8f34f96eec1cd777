package com.norneno.presentation.base.view.titlelist

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.FieldView
import com.norneno.presentation.base.view.inputView.SpinnerListener
import kz.NorneNo.KaragandaRayan.R

/**
 * A form built from field models: an optional title, then one FieldView per field, in order.
 *
 * Rows go into this view, or into the container passed to setItems (for example a screen's own
 * field list). views maps each field to its row, so the screen reads and writes the values by
 * field. The click, spinner-items and spinner-listener callbacks must be set before setItems.
 *
 * The context may be a fragment's nullable context; the view cannot be built without one.
 */
class TitleListView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Keeps the fields' order for views; the field itself is the key, so fields equal by equals
     * share one entry while both rows are still added.
     */
    private val fieldViews = LinkedHashMap<FormField, FieldView>()
    /**
     * Everything added, wherever it went, so clear takes rows out of a container and leaves that
     * container's other children alone.
     */
    private val addedViews = ArrayList<View>()

    private var clickListener: ((TextDataModelName) -> Unit)? = null
    private var spinnerItemsCreator: ((TextDataModelName) -> List<String>?)? = null
    private var spinnerListenerCreator: ((TextDataModelName) -> SpinnerListener?)? = null

    init {
        orientation = VERTICAL
    }

    /**
     * Each field's row, in the order of the fields.
     */
    val views: Map<FormField, FieldView>
        get() = fieldViews

    /**
     * Called with the field's name when a CLICK field is tapped.
     */
    fun setClickListener(listener: (TextDataModelName) -> Unit) {
        clickListener = listener
    }

    /**
     * Gives the entries of each SPINNER field (null for none).
     */
    fun setSpinnerItemsCreator(creator: (TextDataModelName) -> List<String>?) {
        spinnerItemsCreator = creator
    }

    /**
     * Gives the listener told about the choice in each SPINNER field.
     */
    fun setSpinnerListenerCreator(creator: (TextDataModelName) -> SpinnerListener?) {
        spinnerListenerCreator = creator
    }

    /**
     * Replaces the form with one row per field under an optional title. With a container the
     * rows are added there instead of into this view.
     */
    fun setItems(title: String?, fields: List<FormField>, container: ViewGroup? = null) {
        clear()
        val target: ViewGroup = container ?: this

        if (!title.isNullOrEmpty()) {
            val titleView: TextView = AppCompatTextView(context)
            TextViewCompat.setTextAppearance(titleView, R.style.TextTitle)
            titleView.text = title
            add(target, titleView)
        }

        fields.forEach { field ->
            val fieldView = FieldView(context)
            fieldView.bind(
                field,
                onClick = { clickListener?.invoke(it.modelName) },
                spinnerItems = spinnerItemsCreator?.invoke(field.modelName),
                spinnerListener = spinnerListenerCreator?.invoke(field.modelName)
            )
            fieldViews[field] = fieldView
            add(target, fieldView)
        }
    }

    /**
     * Chooses the entry at position in the SPINNER field named name.
     */
    fun selectItem(position: Int, name: TextDataModelName) {
        // If names repeat the first field wins; an unknown name does nothing.
        fieldViews.entries.firstOrNull { it.key.modelName == name }?.value?.selectItem(position)
    }

    private fun add(target: ViewGroup, view: View) {
        target.addView(view, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addedViews += view
    }

    private fun clear() {
        // Removed from whatever parent holds it now, so a row moved elsewhere is still taken out.
        addedViews.forEach { view -> (view.parent as? ViewGroup)?.removeView(view) }
        addedViews.clear()
        fieldViews.clear()
    }
}
