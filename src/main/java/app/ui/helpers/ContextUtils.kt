/*
 * Context extensions for pixel conversion, theme and color lookup, screen metrics, drawable
 * loading, and launching settings, URLs or the clipboard. Colors pass through
 * getColorWithFallback, which swaps the accent and main color resources for the runtime accent
 * from AppResources. getDrawableRes and drawableToBitmap build on loadTintedDrawable. JvmName
 * gives the plain-Context wrappers JVM names that do not clash with the extensions of the same
 * signature.
 */
package app.ui.helpers

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.TypedValue
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.norneno.domain.config.FeatureToggle
import com.norneno.domain.offers.ErrorLogger
import com.norneno.presentation.utils.theme.AppResources
import kz.NorneNo.KaragandaRayan.R

/**
 * Truncates rather than rounds: at density 2.75, 10dp gives 27.5, which becomes 27.
 */
fun Context.dpToPx(dips: Int) = (dips * resources.displayMetrics.density).toInt()

fun Context.dpFloatToPx(dips: Float) = (dips * resources.displayMetrics.density).toInt()

fun Context.getThemeColor(attr: Int): Int {
    val typedValue = TypedValue()
    val theme = theme
    return if (theme.resolveAttribute(attr, typedValue, true)) {
        // a theme color equal to the default accent is replaced by the app's accent color
        val color = getColorWithFallback(R.color.color_accent, false)
        if (color == typedValue.data) getAccentColor() else typedValue.data
    } else Color.BLACK
}

@JvmName("getThemeColorOf")
fun getThemeColor(context: Context, attr: Int) = context.getThemeColor(attr)

fun Context.getThemeString(attr: Int): String {
    val typedValue = TypedValue()
    val theme = theme
    // resolveRefs is true, so an attribute that points to a resource is followed to the final
    // value. An unresolved attribute yields an empty string.
    return if (theme.resolveAttribute(attr, typedValue, true)) {
        typedValue.string.toString()
    } else ""
}

// one column per 300dp of screen width
fun Context.getGridSpanCount() = Math.floor(getScreenWidthDp().toDouble() / 300).toInt()

@Throws(Resources.NotFoundException::class)
fun Context.getDimensionPixelSize(id: Int) = resources.getDimensionPixelSize(id)

fun Context.getAppDrawable(id: Int) = AppResources.getAppDrawable(this, id)

fun Context.getDrawableRes(id: Int) = loadTintedDrawable(id, null)

fun Context.getScreenWidth() = resources.displayMetrics.widthPixels

@JvmName("getScreenWidthOf")
fun getScreenWidth(context: Context) = context.getScreenWidth()

val Context.screenWidth: Int
    @JvmName("screenWidthOf") get() = getScreenWidth()

val Context.screenHeight: Int get() = resources.displayMetrics.heightPixels

fun Context.getScreenWidthDp() = resources.configuration.screenWidthDp

fun Context.isPortrait() = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

val Context.isPortrait: Boolean @JvmName("isPortraitOf") get() = isPortrait()

fun Context.getColumnCount() : Int {
    // One column whenever the feature toggle is off. Otherwise it is three in landscape and two in
    // any other orientation, including undefined.
    return if (!FeatureToggle.isEnabled()) {
        1
    } else {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 3 else 2
    }
}

fun Context.openAppSettings() {
    // The package URI targets this app's details screen. NEW_TASK lets the call work from a
    // non-activity context, and setFlags replaces any flags already on the intent.
    startActivity(
        Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:$packageName")
        ).also { it.addCategory(Intent.CATEGORY_DEFAULT) }
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}

fun Context.drawableToBitmap(id: Int, tintColor: Int): Bitmap? {
    val drawable = loadTintedDrawable(id, tintColor)
    return drawable?.let {
        // Below Lollipop the drawable is wrapped and mutated before drawing; on newer versions it
        // is drawn as it is. The bitmap takes the drawable's intrinsic size, and the result is
        // null when loading failed.
        val target = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) DrawableCompat.wrap(it).mutate() else it
        val bitmap = Bitmap.createBitmap(target.intrinsicWidth, target.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        target.setBounds(0, 0, canvas.width, canvas.height)
        target.draw(canvas)
        bitmap
    }
}

fun Context.loadTintedDrawable(id: Int, tintColor: Int?): Drawable? {
    var drawable: Drawable? = null
    try {
        // Tries ContextCompat, then VectorDrawableCompat, then AppCompatResources, each only when
        // the previous one gave null. An exception is logged and leaves whatever was loaded,
        // possibly null. A null tintColor leaves the drawable untinted.
        drawable = ContextCompat.getDrawable(this, id)
        if (drawable == null) {
            drawable = VectorDrawableCompat.create(resources, id, theme)
            if (drawable == null) {
                drawable = AppCompatResources.getDrawable(this, id)
            }
        }
    } catch (e: Exception) {
        ErrorLogger.log(e)
    }
    tintColor?.let {
        drawable?.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY)
    }
    return drawable
}

@JvmName("loadTintedDrawableOf")
fun loadTintedDrawable(context: Context, id: Int, tintColor: Int?) = context.loadTintedDrawable(id, tintColor)

fun Context.copyToClipboard(label: String?, text: String?) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // A null label falls back to the app name, and a null text falls back to an empty clip.
    val clip = ClipData.newPlainText(label ?: StringResources.getString(R.string.app_name), text ?: "")
    clipboard.setPrimaryClip(clip)
}

fun Context.getColorWithFallback(id: Int, changeMain: Boolean = true) =
    if (id.isMainColor() && changeMain) getAccentColor() else ContextCompat.getColor(this, id)

@JvmName("getColorWithFallbackOf")
fun getColorWithFallback(context: Context, id: Int, changeMain: Boolean = true) = context.getColorWithFallback(id, changeMain)

fun Context.getAccentColor() = AppResources.getAccentColor(this)

@JvmName("getAccentColorOf")
fun getAccentColor(context: Context) = context.getAccentColor()

fun Context.openUrl(url: String?, newTask: Boolean): Boolean {
    return try {
        // A null url returns false before any intent is started. Only ActivityNotFoundException is
        // caught, so other failures propagate.
        val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(url ?: return false))
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        false
    }
}

fun Context.canMakeCall(): Boolean {
    val callIntent = Intent(Intent.ACTION_CALL)
    // The query only asks whether any installed activity handles ACTION_CALL for a tel URI.
    // Nothing is dialed. A null manager or an empty result gives false.
    callIntent.data = Uri.parse("tel:5551231234")
    val resolveInfo = packageManager?.queryIntentActivities(callIntent, 0)
    return resolveInfo?.isNotNullOrEmpty() ?: false
}

/**
 * Compares resource ids, not resolved color values.
 */
private fun Int.isMainColor() = this == R.color.color_accent || this == R.color.main_color
