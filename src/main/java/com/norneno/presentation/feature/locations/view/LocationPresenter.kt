/*
 * Lays out a hidden search field above a list of location names and filters the names in memory.
 * setLocations stores the models, load() filters them by the trimmed query and hands the result to
 * the adapter, and each edit of the search field runs load() again. Tapping a row passes that
 * row's model id to the selection listener, and each change of isSearchVisible is reported to its
 * own listener.
 */
package com.norneno.presentation.feature.locations.view

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.helpers.addTextChangeListener
import app.ui.helpers.dpToPx
import app.ui.helpers.getThemeColor
import app.ui.helpers.hide
import app.ui.helpers.hideKeyboard
import app.ui.helpers.show
import app.ui.helpers.showKeyboard
import com.norneno.data.dto.locations.LocationModel
import kz.NorneNo.KaragandaRayan.R

/**
 * Searchable list of LocationListActivity: a search field shown on demand above the names of the
 * locations; a tap reports the model id of the row.
 */
class LocationPresenter @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val searchInput = EditText(context)
    private val list = RecyclerView(context)
    private val adapter = LocationAdapter()

    private var locations: List<LocationModel> = emptyList()
    /**
     * Trimmed search text; an empty value means no filter.
     */
    private var query = ""
    private var onSelected: ((String?) -> Unit)? = null
    private var searchVisibilityListener: ((Boolean) -> Unit)? = null

    init {
        orientation = VERTICAL
        val padding = context.dpToPx(16)
        searchInput.setHint(R.string.locations_search_hint)
        searchInput.inputType = InputType.TYPE_CLASS_TEXT
        searchInput.maxLines = 1
        searchInput.setTextColor(context.getThemeColor(R.attr.colorMainText))
        searchInput.setPadding(padding, padding / 2, padding, padding / 2)
        // Stays hidden until isSearchVisible is set to true.
        searchInput.hide()
        searchInput.addTextChangeListener {
            // Trimming makes a query of only spaces show the whole list.
            query = it.trim()
            load()
        }
        addView(searchInput, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // Zero height with weight 1 gives the list all the space below the search field.
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }

    /**
     * Showing the search field focuses it; hiding it clears the query, so the whole list is back.
     */
    var isSearchVisible: Boolean
        get() = searchInput.visibility == VISIBLE
        set(value) {
            // Setting the same value again does nothing, so the listener hears only real changes.
            if (value == isSearchVisible) return
            if (value) {
                searchInput.show()
                searchInput.requestFocus()
                searchInput.showKeyboard()
            } else {
                searchInput.hideKeyboard()
                searchInput.setText("")
                searchInput.hide()
            }
            searchVisibilityListener?.invoke(value)
        }

    fun setLocations(models: List<LocationModel>) {
        // Only stores a copy; the list on screen changes on the next load().
        locations = models.toList()
    }

    fun setOnLocationSelectedListener(listener: (modelId: String?) -> Unit) {
        onSelected = listener
    }

    fun setSearchVisibilityListener(listener: (Boolean) -> Unit) {
        searchVisibilityListener = listener
    }

    /**
     * Shows the locations whose names contain the search text.
     */
    fun load() {
        // Matching is a case-insensitive substring test, so the query "ven" keeps a name "Seventh
        // Street". Models with a null name appear only when the query is empty.
        adapter.items = if (query.isEmpty()) locations
        else locations.filter { it.name?.contains(query, ignoreCase = true) == true }
    }

    private inner class LocationAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: List<LocationModel> = emptyList()
            set(value) {
                field = value
                // Any change of the filtered list redraws every row.
                notifyDataSetChanged()
            }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = TextView(parent.context)
            val padding = parent.context.dpToPx(16)
            row.setPadding(padding, 0, padding, 0)
            // Rows are at least 56dp tall, with the text centered vertically.
            row.minHeight = parent.context.dpToPx(56)
            row.gravity = Gravity.CENTER_VERTICAL
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            row.setTextColor(parent.context.getThemeColor(R.attr.colorMainText))
            val outValue = TypedValue()
            // Resolves the theme's selectable background, so a tapped row shows touch feedback.
            parent.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
            row.setBackgroundResource(outValue.resourceId)
            row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val holder = object : RecyclerView.ViewHolder(row) {}
            row.setOnClickListener {
                // bindingAdapterPosition is -1 for an unbound row, so getOrNull drops such taps;
                // the listener gets the model id, which may be null.
                items.getOrNull(holder.bindingAdapterPosition)?.let { onSelected?.invoke(it.modelId) }
            }
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = items[position].name
        }
    }
}
