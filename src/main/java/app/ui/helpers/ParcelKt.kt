/*
 * Writes a SparseIntArray to a Parcel as its size followed by key-value int pairs, and reads it
 * back in that same order.
 */
package app.ui.helpers

import android.os.Parcel
import android.util.SparseIntArray

fun Parcel.writeSparseIntArray(array: SparseIntArray) {
    val size = array.size()
    writeInt(size)
    for (i in 0 until size) {
        val key = array.keyAt(i)
        writeInt(key)
        writeInt(array.get(key))
    }
}

fun Parcel.readSparseIntArray(): SparseIntArray {
    return SparseIntArray().apply {
        val count = readInt()
        for (i in 0 until count) {
            put(readInt(), readInt())
        }
    }
}
