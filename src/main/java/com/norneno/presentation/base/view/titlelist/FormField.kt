package com.norneno.presentation.base.view.titlelist

import com.norneno.data.dto.TextDataType
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputViewMode

/**
 * One field of a form shown by TitleListView: which field it is, its label, its preset value and
 * how the value is entered.
 */
interface FormField {

    val modelName: TextDataModelName

    /**
     * The field's label.
     */
    val title: String

    /**
     * The preset value; null or empty leaves the field blank.
     */
    val message: String?

    val inputViewType: InputViewMode

    /**
     * A click field shown with a check mark (for example the chosen entry of a settings list).
     */
    val isCheckboxSelect: Boolean
        get() = false

    /**
     * Whether the form may not be sent while this field is empty.
     */
    fun requiredModel(): Boolean = false

    /**
     * The kind of text the field takes, when the server gave one; null lets the field name decide.
     */
    fun textDataType(): TextDataType? = null
}
