/*
 * Opens the pivot page in the app's external files folder inside a WebView. Query parameters tell
 * the page which fields form the rows and the columns, and where to fetch the data using the
 * stored access token.
 */
package com.briretec.moduleks.dss

import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.briretec.moduleks.Constant
import com.briretec.moduleks.R
import com.briretec.moduleks.utils.PreferenceHelper
import java.io.File

/**
 * The DSS pivot table: the pivot page copied by LaporanEksekutif counts the staff records by the
 * chosen row and column fields.
 */
class tabledssView : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tabledss_view)
        findViewById<TextView>(R.id.title_bar).text = "Tabel DSS"
        findViewById<ImageButton>(R.id.mback).setOnClickListener { finish() }

        val token = PreferenceHelper.defaultPrefs(this).getString("access_token", "")
        // Missing extras give empty parameters. Rows Esl1 and KodeKelamin give
        // rows=Esl1,KodeKelamin, and the data URL is encoded so its own ?token= stays inside the
        // url parameter.
        val page = Uri.fromFile(File(getExternalFilesDir(null), "pivot.html")).buildUpon()
            .appendQueryParameter("rows", intent.getStringArrayListExtra("rows")?.joinToString(",") ?: "")
            .appendQueryParameter("columns", intent.getStringArrayListExtra("columns")?.joinToString(",") ?: "")
            .appendQueryParameter("url", "${Constant.BASE_URL}api/dss/data?token=$token")
            .build()
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.allowFileAccess = true
        webView.loadUrl(page.toString())
    }
}
