/*
 * Downloads an image with the shared OkHttp client on the IO dispatcher and writes the body to a
 * file in the public Pictures folder. When that folder is unavailable, it uses the app's own
 * Pictures folder.
 */
package org.cyvolor.shikiapp.utils.data

import android.content.Context
import android.os.Environment
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.cyvolor.shikiapp.di.client

/** Saves images into the public Pictures folder. */
class DataManager(private val context: Context) {
    /** Fetches [url] and writes it under Pictures; false on any failure. */
    suspend fun downloadImage(url: String): Boolean = withContext(Dispatchers.IO) {
        try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) return@withContext false
                @Suppress("DEPRECATION")
                val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    ?: context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
                folder.mkdirs()
                // The name is the last path segment without the query, e.g. ".../x/abc.jpg?s=1"
                // gives "abc.jpg"; an existing file of that name is overwritten.
                File(folder, url.substringAfterLast('/').substringBefore('?').ifEmpty { "image" })
                    .outputStream().use { response.body!!.byteStream().copyTo(it) }
                true
            }
        } catch (e: Exception) {
            // Any exception, including a failed request or a missing body, ends as false.
            false
        }
    }
}
