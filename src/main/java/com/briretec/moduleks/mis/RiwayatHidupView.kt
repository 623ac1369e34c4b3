/*
 * Downloads a PDF from the url extra into app storage and displays it in a PDFView. onCreate shows
 * the progress bar and starts the download. When the download completes, the listener hides the
 * progress bar, shows the download button and passes the saved file to showPdfFromFile. The
 * download button opens the same url in another app with a download flag added.
 */
package com.briretec.moduleks.mis

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.briretec.moduleks.R

import java.io.File

class RiwayatHidupView: AppCompatActivity() {
   override fun onCreate(savedInstanceState: Bundle?) {
       super.onCreate(savedInstanceState)
       setContentView(R.layout.activity_riwayat_hidup_view)

       val url = intent.getStringExtra("url")?: ""
       val idPegawai = intent.getStringExtra("idpegawai")?: ""
       val progress : ProgressBar = findViewById(R.id.progressBar)
       progress.visibility = View.VISIBLE

       // For idpegawai "123" the file name is riwayathidup123.pdf, so each idpegawai gets its own
       // file name in the storage directory.
       var filename = "riwayathidup"+idPegawai+".pdf"
       downloadPdfFromInternet(url,getRootDirPath(this),filename)

       findViewById<ImageButton>(R.id.mback).setOnClickListener{
           finish()
       }

       findViewById<LinearLayout>(R.id.download).setOnClickListener {
           // Adds the literal text "&download=true" to the url and leaves the rest to whichever
           // app handles ACTION_VIEW for it.
           val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url+"&download=true"))
           startActivity(browserIntent)
       }
   }

    private fun downloadPdfFromInternet(url:String, dirPath:String, fileName:String){
        PRDownloader.download(url, dirPath, fileName)
            .build()
            .start(object: OnDownloadListener {
                // Runs when the downloader reports completion. The File is rebuilt from the same
                // dirPath and fileName that were given to the downloader.
                override fun onDownloadComplete() {
                    val downloadedFile = File(dirPath, fileName)
                    val progress : ProgressBar = findViewById(R.id.progressBar)
                    progress.visibility = View.GONE
                    val download : LinearLayout = findViewById(R.id.download)
                    download.visibility = View.VISIBLE
                    showPdfFromFile(downloadedFile)
                }

                override fun onError(error: com.downloader.Error?) {
                    // On failure the only action is a toast that shows the error.
                    Toast.makeText(this@RiwayatHidupView, "Error in downloading file : $error", Toast.LENGTH_LONG).show()
                }
            })
    }

    private fun showPdfFromFile(file:File){
        // Opens at page 0 with no password, snaps to whole pages, swipes vertically and allows
        // double-tap. A page that fails is reported by its number in a toast.
        findViewById<PDFView>(R.id.pdfView).fromFile(file)
            .password(null)
            .defaultPage(0)
            .pageSnap(true)
            .enableSwipe(true)
            .swipeHorizontal(false)
            .enableDoubletap(true)
            .onPageError(object: OnPageErrorListener {
                override fun onPageError(page: Int, t: Throwable?) {
                    Toast.makeText(this@RiwayatHidupView, "Error at page: $page", Toast.LENGTH_LONG).show()
                }
            })
            .load()
    }

    /**
     * Uses the first of the app's external files directories when external storage is mounted, and
     * otherwise the app's internal files directory.
     */
    fun getRootDirPath(context: Context): String {
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            val file: File = ContextCompat.getExternalFilesDirs(context.applicationContext, null)[0]
            file.absolutePath
        } else {
            context.applicationContext.filesDir.absolutePath
        }
    }
}
