package lib.common.ui.feature.vacancies.model

import app.ui.helpers.StringResources
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputViewMode
import com.norneno.presentation.base.view.titlelist.FormField

/**
 * A field of the job application form: which field, its preset value, how it is entered, and
 * whether it must be filled in. Its title is the field's label.
 */
data class CandidateFieldModel(
    override val modelName: TextDataModelName,
    private val value: String?,
    private val mode: InputViewMode,
    private val required: Boolean
) : FormField {

    /**
     * Looked up on each read from the field's hint string.
     */
    override val title: String
        get() = StringResources.getString(modelName.hintResId)

    /**
     * A missing preset value shows as empty text.
     */
    override val message: String
        get() = value ?: ""

    override val inputViewType: InputViewMode
        get() = mode

    /**
     * Data class: equality includes value, mode and required, not just the field.
     */
    override fun requiredModel(): Boolean = required
}
