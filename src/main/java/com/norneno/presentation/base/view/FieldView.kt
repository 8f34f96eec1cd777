package com.norneno.presentation.base.view

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat
import app.ui.helpers.getAccentColor
import app.ui.helpers.getThemeColor
import com.norneno.domain.offers.FormValidator
import com.norneno.presentation.base.view.inputView.InputViewMode
import com.norneno.presentation.base.view.inputView.SpinnerListener
import com.norneno.presentation.base.view.titlelist.FormField
import kz.NorneNo.KaragandaRayan.R

/**
 * One row of a form: the field's icon, its label and its value, entered in one of three ways
 * (InputViewMode): typed into a text box (EDIT), set by the screen after a tap on the row (CLICK),
 * or picked from a drop-down list (SPINNER).
 *
 * A spinner starts on a dash for "nothing chosen": the value is empty until an entry is picked,
 * and the positions given to the SpinnerListener and to selectItem are those of the entries
 * themselves.
 */
class FieldView(context: Context) : LinearLayout(context) {

    /**
     * Set by bind; reading it before bind throws.
     */
    lateinit var field: FormField
        private set

    private val iconView: ImageView = AppCompatImageView(context)
    private val labelView: TextView = AppCompatTextView(context)
    private val valueContainer = LinearLayout(context)

    /**
     * Only the view for the field's mode is set, and textValue and setText choose their branch by
     * which one is non-null.
     */
    private var editText: EditText? = null
    private var clickText: TextView? = null
    private var spinner: AppCompatSpinner? = null
    /**
     * The entries without the leading NOTHING_CHOSEN; spinner position p is entry p - 1.
     */
    private var spinnerItems: List<String> = emptyList()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val spacing = resources.getDimensionPixelSize(R.dimen.spacing_small)
        setPadding(0, spacing, 0, spacing)

        // The icon square is spacing_big plus spacing_small on each side.
        val iconSize = resources.getDimensionPixelSize(R.dimen.spacing_big) + spacing
        addView(iconView, LayoutParams(iconSize, iconSize).apply { marginEnd = resources.getDimensionPixelSize(R.dimen.spacing_big) })
        ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(context.getThemeColor(R.attr.colorMainTextLight)))

        valueContainer.orientation = VERTICAL
        // Width 0 with weight 1: the value column takes the width the icon and any checkbox leave.
        addView(valueContainer, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        TextViewCompat.setTextAppearance(labelView, R.style.TextSecondary)
        valueContainer.addView(labelView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Builds the row for field. onClick runs for taps on a CLICK row; spinnerItems and
     * spinnerListener serve a SPINNER row.
     */
    fun bind(
        field: FormField,
        onClick: ((FormField) -> Unit)?,
        spinnerItems: List<String>?,
        spinnerListener: SpinnerListener?
    ) {
        // Each call adds new value views, so a FieldView is bound to one field once.
        this.field = field
        val validator = FormValidator()
        iconView.setImageResource(validator.getIconResId(field.modelName))
        labelView.text = field.title

        when (field.inputViewType) {
            InputViewMode.EDIT -> bindEdit(field, validator)
            InputViewMode.CLICK -> bindClick(field, onClick)
            // A missing list gives a spinner with only the NOTHING_CHOSEN entry.
            InputViewMode.SPINNER -> bindSpinner(field, spinnerItems.orEmpty(), spinnerListener)
        }
    }

    private fun bindEdit(field: FormField, validator: FormValidator) {
        val edit = AppCompatEditText(context)
        TextViewCompat.setTextAppearance(edit, R.style.TextMain)
        var inputType = validator.getInputType(field)
        // Multi-line fields grow up to MULTILINE_MAX_LINES and then scroll; the others stay on one
        // line.
        if (validator.isMultiline(field.modelName)) {
            inputType = inputType or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            edit.maxLines = MULTILINE_MAX_LINES
        } else {
            edit.maxLines = 1
        }
        edit.inputType = inputType
        // setAutofillHints exists from API 26 only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            validator.getAutofillHint(field)?.let { edit.setAutofillHints(it) }
        }
        // A null message shows an empty box.
        edit.setText(field.message.orEmpty())
        valueContainer.addView(edit, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        editText = edit
    }

    private fun bindClick(field: FormField, onClick: ((FormField) -> Unit)?) {
        val text = AppCompatTextView(context)
        TextViewCompat.setTextAppearance(text, R.style.TextMain)
        text.text = field.message.orEmpty()
        valueContainer.addView(text, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        clickText = text

        // The checkbox is display only: always checked and not clickable, so taps go to the row.
        if (field.isCheckboxSelect) {
            val check = CheckBox(context).apply {
                isChecked = true
                isClickable = false
                isFocusable = false
                buttonTintList = ColorStateList.valueOf(context.getAccentColor())
            }
            addView(check, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        val outValue = android.util.TypedValue()
        // The ripple and the click belong to the whole row, not only its text.
        if (context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)) {
            setBackgroundResource(outValue.resourceId)
        }
        setOnClickListener { onClick?.invoke(field) }
    }

    private fun bindSpinner(field: FormField, items: List<String>, listener: SpinnerListener?) {
        spinnerItems = items
        // Entry 0 is the NOTHING_CHOSEN placeholder, so the spinner starts with nothing chosen.
        val entries = listOf(NOTHING_CHOSEN) + items
        val spin = AppCompatSpinner(context)
        spin.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, entries).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        // The spinner also reports its first selection on layout. Position 0 is ignored, but a
        // preselected message reaches the listener as if it had been picked.
        spin.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 stands for "nothing chosen", not an entry.
                if (position > 0) listener?.onItemSelected(items[position - 1], position - 1)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        valueContainer.addView(spin, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        spinner = spin
        // An empty message leaves NOTHING_CHOSEN selected; otherwise the entry equal to it is
        // chosen.
        field.message?.takeIf { it.isNotEmpty() }?.let { setText(it) }
    }

    /**
     * The value now: the typed text, the shown text, or the chosen entry ("" for none).
     */
    val textValue: String
        get() = when {
            editText != null -> editText?.text?.toString().orEmpty()
            // Position 0, or one with no entry, gives "".
            spinner != null -> spinner?.selectedItemPosition?.takeIf { it > 0 }?.let { spinnerItems.getOrNull(it - 1) }.orEmpty()
            else -> clickText?.text?.toString().orEmpty()
        }

    /**
     * Sets the value: the text of a text or click row, or the entry with this text in a spinner
     * (no entry chosen when none matches).
     */
    fun setText(text: String?) {
        // Only the view of the bound mode is non-null, so only one of these branches runs.
        editText?.let { edit ->
            edit.setText(text.orEmpty())
            // Puts the cursor at the end so further typing appends.
            edit.setSelection(edit.text?.length ?: 0)
        }
        clickText?.text = text.orEmpty()
        // indexOf gives -1 for null or unknown text, which selects NOTHING_CHOSEN. Example: with
        // items [a, b], "b" selects spinner position 2.
        spinner?.let { spin ->
            val index = spinnerItems.indexOf(text)
            spin.setSelection(if (index >= 0) index + 1 else 0)
        }
    }

    /**
     * Shows a new value picked for the field (for example a date chosen in a dialog).
     */
    fun update(text: String) {
        setText(text)
    }

    /**
     * Chooses the spinner entry at position (counted among the entries).
     */
    fun selectItem(position: Int) {
        val spin = spinner ?: return
        // Out-of-range positions are ignored; entry 0 is shown at spinner position 1.
        if (position in spinnerItems.indices) spin.setSelection(position + 1)
    }

    private companion object {
        const val MULTILINE_MAX_LINES = 5
        const val NOTHING_CHOSEN = "\u2014"
    }
}
