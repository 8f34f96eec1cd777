/*
 * Adapts a settings entry to the FormField interface: the constructor takes the model name, title,
 * displayed value, input mode and checkbox flag. Each overridden property returns the matching
 * private value. The input mode defaults to CLICK and the checkbox to unselected.
 */
package app.settings.model

import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputViewMode
import com.norneno.presentation.base.view.titlelist.FormField

/**
 * Модель данных поля для отображения в списке настроек
 *
 */
data class SettingsListModel internal constructor(
    private val dataModelName: TextDataModelName,
    private val fieldTitle: String,
    private val value: String,
    private val inputType: InputViewMode = InputViewMode.CLICK,
    private val selectCheckbox: Boolean = false
) : FormField {

    override val modelName: TextDataModelName
        get() = dataModelName

    override val title: String
        get() = fieldTitle

    override val message: String
        get() = value

    override val inputViewType: InputViewMode
        get() = inputType

    override val isCheckboxSelect: Boolean
        get() = selectCheckbox
}
