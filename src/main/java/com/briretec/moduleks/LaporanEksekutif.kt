/*
 * Runs the home screen shown after login. On creation it copies two bundled asset files into the
 * app's external files directory, wires two tiles to open other screens, and wires a logout button
 * back to login. It then fills the greeting, ID text and avatar from stored preferences. The copy
 * runs synchronously on the main thread before any listener is set.
 */
package com.briretec.moduleks

import android.content.Intent
import android.content.res.AssetManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.briretec.moduleks.dss.DssView
import com.briretec.moduleks.login.LoginActivity
import com.briretec.moduleks.mis.MenuLaporan
import com.briretec.moduleks.utils.PreferenceHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class LaporanEksekutif : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_laporan_eksekutif)
        // Runs on every creation of this activity, and FileOutputStream truncates, so earlier
        // copies are overwritten each time.
        copyAssets()

        findViewById<RelativeLayout>(R.id.btnMis).setOnClickListener{view -> laporanMis(view)}
        findViewById<RelativeLayout>(R.id.btnDSS).setOnClickListener{view -> dss(view)}

        // Finishing after starting login removes this screen from the back stack; this handler
        // itself leaves the stored preferences untouched.
        findViewById<AppCompatButton>(R.id.logout).setOnClickListener{
            val i = Intent(this, LoginActivity::class.java)
            startActivity(i)
            finish()
        }

        //Shared Preferences
        val preferences = PreferenceHelper.defaultPrefs(this)
        // Missing keys fall back to an empty string, so an absent name still yields "Selamat
        // Datang," followed by a blank line.
        val avatar = preferences.getString("avatar", "")
        findViewById<AppCompatTextView>(R.id.welcomeText).text = "Selamat Datang,\n"+preferences.getString("name", "")
        findViewById<AppCompatTextView>(R.id.nipText).text = "NIP : "+preferences.getString("nip", "")

        // Glide is only asked to load when some avatar value is stored; otherwise the image view
        // keeps whatever the layout gives it.
        if(avatar != ""){
            Glide.with(this)
                    .load(avatar)
                    .circleCrop()
                    .into(findViewById<AppCompatImageView>(R.id.avatar))
        }

    }

    /**
     * Takes a View only to match the click-listener shape; the argument is not read, and neither
     * handler finishes this screen.
     */
    public fun laporanMis(view: View){
        val i = Intent(this, MenuLaporan::class.java)
        startActivity(i)
    }
    public fun dss(view: View){
        val i = Intent(this, DssView::class.java)
        startActivity(i)
    }

    /**
     * Lists the root of the assets and writes matching files under their own names to
     * getExternalFilesDir(null). If listing throws, files stays null and nothing is copied. A
     * failure on one file is logged and the loop moves on, and close errors are swallowed.
     */
    private fun copyAssets() {
        val assetManager: AssetManager = assets
        var files: Array<String>? = null
        try {
            files = assetManager.list("")
        } catch (e: IOException) {
            Log.e("tag", "Failed to get asset file list.", e)
        }


        if (files != null) for (filename in files) {
            var `in`: InputStream? = null
            var out: OutputStream? = null

            try {
                // Only these two names are copied; every other asset entry passes through with
                // both streams still null, so the finally block does nothing for it.
                if (filename.equals("pivot.html") || filename.equals("pivot.js")) {

                    `in` = assetManager.open(filename)
                    val outFile = File(getExternalFilesDir(null), filename)
                    out = FileOutputStream(outFile)

                    copyFile(`in`, out)

                    Log.e("tag", "copy asset file: $filename")
                }
            } catch (e: IOException) {
                Log.e("tag", "Failed to copy asset file: $filename", e)
            } finally {
                if (`in` != null) {
                    try {
                        `in`.close()
                    } catch (e: IOException) {
                    }
                }
                if (out != null) {
                    try {
                        out.close()
                    } catch (e: IOException) {
                    }
                }
            }
        }
    }

    /**
     * Copies in chunks of up to 1024 bytes until read returns -1, writing only the count read. A
     * 2500-byte file goes out as 1024, 1024 and 452. The streams are left open for the caller to
     * close.
     */
    private fun copyFile(`in`: InputStream, out: OutputStream) {
        val buffer = ByteArray(1024)
        var read = 0
        while (`in`.read(buffer).also { read = it } != -1) {
            out.write(buffer, 0, read)
        }
    }
}
