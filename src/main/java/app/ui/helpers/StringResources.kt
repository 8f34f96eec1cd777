package app.ui.helpers

import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import com.norneno.domain.App

/**
 * Strings of the app read through the application context, for code that has no context of its
 * own (objects, models, validators).
 */
object StringResources {

    /**
     * Every zeroRes passed to getPlural must end with this suffix. For example,
     * plurals_positions_zero leads to the plurals resource plurals_positions.
     */
    private const val ZERO_SUFFIX = "_zero"

    fun getString(@StringRes id: Int): String = App.getContext().getString(id)

    /**
     * The string resource called name, or "" when there is none.
     */
    fun getString(name: String): String {
        val context = App.getContext()
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        // getIdentifier returns 0 for a name that does not exist.
        return if (id == 0) "" else context.getString(id)
    }

    /**
     * A counted phrase such as "3 товара". zeroRes is the "<name>_zero" string used for a count
     * of 0; other counts take the language's plural form from the plurals resource "<name>". The
     * args fill the phrase's placeholders (usually the count itself). Without such a plurals
     * resource the zero string serves every count.
     */
    fun getPlural(@StringRes zeroRes: Int, count: Int, vararg args: Any?): String {
        val context = App.getContext()
        val resources = context.resources
        // A count of 0 always uses the zero string, even in languages whose plural rules have
        // their own zero form.
        if (count != 0) {
            val name = resources.getResourceEntryName(zeroRes).removeSuffix(ZERO_SUFFIX)
            val pluralsId = resources.getIdentifier(name, "plurals", context.packageName)
            if (pluralsId != 0) {
                // The count only picks the form. The text itself is filled from args.
                return resources.getQuantityString(pluralsId, count, *args)
            }
        }
        return context.getString(zeroRes, *args)
    }
}

/**
 * The string resource id through the application context.
 */
fun getString(@StringRes id: Int): String = StringResources.getString(id)

/**
 * The dimension resource id in whole pixels, through the application context.
 */
fun getResDimen(@DimenRes id: Int): Int = App.getContext().resources.getDimensionPixelSize(id)
