/*
 * Treats two floats as equal when within 1e-5 of each other.
 */
package app.ui.helpers

import kotlin.math.abs

fun floatsEqual(f1: Float, f2: Float) = abs(f1 - f2) < 1e-5f
