package app.ui.helpers

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.norneno.data.dto.ActivityField
import kz.NorneNo.KaragandaRayan.R

/**
 * Resources that depend on the business type of the chain (ActivityField) or on the theme.
 */
object DrawableResources {

    /**
     * Title of the menu section for the business type.
     */
    @StringRes
    fun fromFieldOfActivity(field: ActivityField): Int = when (field) {
        // These whens are exhaustive over the enum. A new ActivityField value will not compile
        // until every one of them handles it.
        ActivityField.FOOD_AND_DRINK -> R.string.kit_title_menu
    }

    /**
     * The count with the noun for what the business sells, e.g. "3 позиции".
     */
    fun getPluralForm(field: ActivityField, count: Int): String = when (field) {
        // The count goes in twice: once to choose the plural form, once as the placeholder
        // argument.
        ActivityField.FOOD_AND_DRINK -> StringResources.getPlural(R.string.plurals_positions_zero, count, count)
    }

    /**
     * Icon of the order-status field. Both themes share one icon; the form tints it with the
     * theme's colours.
     */
    @DrawableRes
    fun getDrawableRes(@Suppress("UNUSED_PARAMETER") theme: Int?): Int = R.drawable.side_history
}

/**
 * Side-menu icon of the menu entry for the business type, in the bold or the regular set.
 */
@DrawableRes
fun ActivityField.iconRes(bold: Boolean): Int = when (this) {
    ActivityField.FOOD_AND_DRINK -> if (bold) R.drawable.ic_categorycut else R.drawable.ic_categorycut
}
