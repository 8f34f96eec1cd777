package lib.common.ui.feature.vacancies.model

import androidx.annotation.StringRes
import kz.NorneNo.KaragandaRayan.R

/**
 * Education level of a job candidate. The server takes the name in lower case ("higher" …).
 */
enum class EducationType(@StringRes val hintRes: Int) {
    /**
     * Per the note above, renaming a constant changes what the server receives.
     */
    SECONDARY(R.string.education_secondary),
    VOCATIONAL(R.string.education_vocational),
    HIGHER(R.string.education_higher)
}
