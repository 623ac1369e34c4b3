// Stand-in for the PRDownloader library, which no registry here serves: downloads a URL over
// HTTP into a file off the main thread and calls the listener back on the main thread.
package com.downloader

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object PRDownloader {
    fun download(url: String, dirPath: String, fileName: String) = DownloadRequestBuilder(url, dirPath, fileName)
}

class DownloadRequestBuilder(private val url: String, private val dirPath: String, private val fileName: String) {
    fun build() = DownloadRequest(url, dirPath, fileName)
}

class DownloadRequest(private val url: String, private val dirPath: String, private val fileName: String) {
    fun start(listener: OnDownloadListener) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            val error = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    Error("server answered ${connection.responseCode}")
                } else {
                    File(dirPath).mkdirs()
                    connection.inputStream.use { input -> File(dirPath, fileName).outputStream().use { input.copyTo(it) } }
                    null
                }
            } catch (e: IOException) {
                Error(e.toString())
            }
            main.post { if (error == null) listener.onDownloadComplete() else listener.onError(error) }
        }.start()
    }
}

interface OnDownloadListener {
    fun onDownloadComplete()
    fun onError(error: Error?)
}

class Error(private val message: String) {
    override fun toString() = message
}
