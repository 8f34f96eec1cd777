package com.norneno.domain.storage.source

import android.content.Context
import com.norneno.domain.offers.ErrorLogger
import java.io.File
import java.io.IOException

/**
 * One file per key in the app's private files, so large answers such as the menu are not held in
 * SharedPreferences. The first line of a file is the timestamp, the rest the JSON.
 */
class DataSourceImpl(context: Context) : DataSource {

    /**
     * Every cache file lives in this one folder, so clear and removeAll only need to list it.
     */
    private val directory = File(context.applicationContext.filesDir, "data_source")

    @Synchronized
    override fun read(key: String): DataSource.CachedData? {
        val file = fileOf(key)
        // A key that was never written, or a folder never created, reads as no data instead of
        // failing.
        if (!file.isFile) return null
        return try {
            val text = file.readText()
            val newline = text.indexOf('\n')
            // A file with no newline or a non-numeric first line counts as absent. Example:
            // "1700\n{}" gives timestamp 1700 and JSON "{}".
            if (newline < 0) return null
            val timestamp = text.substring(0, newline).toLongOrNull() ?: return null
            DataSource.CachedData(text.substring(newline + 1), timestamp)
        } catch (e: IOException) {
            ErrorLogger.log(e)
            null
        }
    }

    @Synchronized
    override fun write(key: String, json: String, timestamp: Long) {
        try {
            directory.mkdirs()
            // Written to a side file first, so a crash mid-write never leaves half an answer.
            val temp = File(directory, fileNameOf(key) + ".tmp")
            temp.writeText("$timestamp\n$json")
            val file = fileOf(key)
            // renameTo may refuse to replace an existing file, so the old file is deleted and the
            // rename is tried once more.
            if (!temp.renameTo(file)) {
                file.delete()
                temp.renameTo(file)
            }
        } catch (e: IOException) {
            ErrorLogger.log(e)
        }
    }

    @Synchronized
    override fun removeAll(prefix: String) {
        // The prefix is mapped like a key so it matches stored names. Keys that differ only in
        // replaced characters share one file.
        val start = fileNameOf(prefix)
        directory.listFiles()?.filter { it.name.startsWith(start) }?.forEach { it.delete() }
    }

    @Synchronized
    override fun clear() {
        directory.listFiles()?.forEach { it.delete() }
    }

    private fun fileOf(key: String) = File(directory, fileNameOf(key))

    /** Keys are made of letters, digits and "_"; anything else is replaced. */
    private fun fileNameOf(key: String) = key.replace(Regex("[^A-Za-z0-9_]"), "_")
}
