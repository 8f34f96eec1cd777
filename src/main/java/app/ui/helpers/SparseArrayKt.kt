/*
 * Adds an emptiness check and bulk key removal to SparseArray; keys that are not present are
 * ignored.
 */
package app.ui.helpers

import android.util.SparseArray

fun <T> SparseArray<T>.isEmpty() = size() == 0

fun <T> SparseArray<T>.removeKeys(keys: List<Int>) {
    for (i in keys) {
        delete(i)
    }
}
