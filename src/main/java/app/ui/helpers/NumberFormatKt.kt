/*
 * Rounds and formats doubles for display, capping decimal places at 2 with half-even rounding. It
 * also fills the app's price template with the currency symbol and a formatted number.
 */
package app.ui.helpers

import app.storage.AppConfig
import java.math.BigDecimal
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt

fun roundDecimal(
    value: Double,
    decimalPlaces: Int = AppConfig.roundingPlaces,
): Double {
    return roundToPlaces(value, decimalPlaces)
}

@JvmName("roundDecimalExt")
fun Double.roundDecimal(decimalPlaces: Int = AppConfig.roundingPlaces): Double = roundDecimal(this, decimalPlaces)

/**
 * True only when the value is within 1e-5 of both its floor and its nearest integer. So 2.999999
 * is false: it is near 3 but not near its floor, 2.
 */
fun Double.isInteger(): Boolean {
    val floorValue = floor(this)
    val rounded = roundToInt()
    return abs(floorValue - this) < 1e-5f && abs(rounded - this) < 1e-5f
}

val Double.isZero: Boolean get() {
    return abs(this) < 1e-5f
}

fun formatDecimal(
    value: Double,
    decimalPlaces: Int = AppConfig.decimalPlaces
): String {
    // More than 2 places is capped at 2. BigDecimal(double) keeps the exact binary value, so 1.005
    // (stored just below) rounds to 1.00, and trailing zeros are stripped to give "1".
    val places = if (decimalPlaces > 2) 2 else decimalPlaces
    return BigDecimal(value)
        .setScale(places, BigDecimal.ROUND_HALF_EVEN)
        .stripTrailingZeros()
        .toPlainString()
}

@JvmName("formatDecimalExt")
fun Double.formatDecimal(decimalPlaces: Int = AppConfig.decimalPlaces): String = formatDecimal(this, decimalPlaces)

fun formatWithUnit(
    value: Double
): String {
    val decimalString = formatDecimal(value)
    return "$decimalString ${AppConfig.unitName}"
}

fun roundToPlaces(
    value: Double,
    places: Int = AppConfig.decimalPlaces
): Double {
    val decimalPlaces = if (places > 2) 2 else places
    return BigDecimal(value)
        .setScale(decimalPlaces, BigDecimal.ROUND_HALF_EVEN)
        .toDouble()
}

@JvmName("roundToPlacesExt")
fun Double.roundToPlaces(places: Int = AppConfig.decimalPlaces): Double = roundToPlaces(this, places)

fun formatInteger(value: Int): String {
    val priceTemplate = AppConfig.priceTemplate
    // In the template, c stands for the currency symbol and p for the number. For example, "c p"
    // with symbol "$" and 250 gives "$ 250".
    return priceTemplate
        .replace("c", AppConfig.currencySymbol)
        .replace("p", String.format("%d", value))
}

/**
 * Same template as formatInteger, but p becomes the decimal from formatDecimal, which has at most
 * 2 places and no trailing zeros.
 */
fun Double.formatWithTemplate(places: Int = AppConfig.decimalPlaces): String {
    val priceTemplate = AppConfig.priceTemplate
    val decimalString = formatDecimal(this, places)
    return priceTemplate
        .replace("c", AppConfig.currencySymbol)
        .replace("p", decimalString)
}
