package app.ui.helpers

import android.content.Context
import android.content.res.TypedArray
import androidx.annotation.ColorInt
import androidx.annotation.StyleableRes

@ColorInt
fun TypedArray.resolveColor(
    context: Context,
    @StyleableRes index: Int,
    @ColorInt defaultColor: Int
): Int {
    // A resource id of 0 means the attribute is not a reference, so a literal color is read, or the
    // default color when the attribute is not set.
    val resourceId = getResourceId(index, 0)
    return if (resourceId != 0) context.getColorWithFallback(resourceId) else getColor(index, defaultColor)
}
