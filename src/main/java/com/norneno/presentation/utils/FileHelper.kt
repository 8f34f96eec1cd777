package com.norneno.presentation.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import com.norneno.domain.offers.ErrorLogger
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Files for pictures: the empty file the camera writes a photo into, and a local copy of a picture
 * picked from another app.
 */
object FileHelper {

    /**
     * Creates an empty, uniquely named JPEG file in the app's own pictures folder (its files
     * folder when there is no external storage), ready to be shared with the camera.
     */
    @Throws(IOException::class)
    fun createImageFile(context: Context): File {
        // Locale.US keeps the digits ASCII whatever the device language.
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        // The result of mkdirs is not checked; if the folder is still missing, createTempFile
        // throws IOException.
        if (!directory.exists()) directory.mkdirs()
        // createTempFile puts a random part between prefix and suffix, so two calls in the same
        // second still get different files.
        return File.createTempFile("JPEG_${stamp}_", ".jpg", directory)
    }

    /**
     * The picture behind uri as a local file: the file itself for a file Uri, otherwise a copy in
     * the app's cache. Null when it cannot be read.
     */
    fun getFileFromUri(context: Context, uri: Uri): File? {
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            // No copy is made for a file Uri; a Uri without a path gives null.
            return uri.path?.let { File(it) }
        }
        return try {
            // The source's display name is reused, so picking another file with the same name
            // overwrites the earlier copy.
            val target = File(context.cacheDir, displayName(context, uri) ?: "image_${System.currentTimeMillis()}.jpg")
            // When the provider gives no stream, null is returned and no file is created.
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { source ->
                target.outputStream().use { sink -> source.copyTo(sink) }
            }
            target
        } catch (e: IOException) {
            ErrorLogger.log(e)
            null
        } catch (e: SecurityException) {
            ErrorLogger.log(e)
            null
        }
    }

    private fun displayName(context: Context, uri: Uri): String? {
        return try {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // Only the part after the last '/' is kept, so the copy stays directly in the
                    // cache folder.
                    cursor.getString(0)?.substringAfterLast('/')?.takeIf { it.isNotBlank() }
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            // Any failure of the query falls back to the generated name.
            null
        }
    }
}
