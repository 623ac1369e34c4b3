/*
 * Tests two helpers the app shares. dialogMessage.show builds a dialog with a title, a message,
 * and Batal and OK buttons, where OK closes it. The app's FileProvider authority maps a file in
 * the external files folder to a content URI.
 */
package com.briretec.moduleks

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import androidx.core.content.FileProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PublicHelpersTest {
    @Test
    fun dialogMessageShowsAnOkDialog() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = dialogMessage.show(activity, "Info", "Data tersimpan")
        dialog.show()
        val decor = dialog.window!!.decorView
        assertEquals(listOf("Info", "Data tersimpan", "Batal", "OK"), TestApi.views(decor, TextView::class.java).map { it.text.toString() })
        // Texts come in view tree order, so the last Button is OK.
        TestApi.views(decor, Button::class.java).last().performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun fileProviderSharesTheAppsFiles() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The file need not exist; the URI is derived from its path alone.
        val file = File(activity.getExternalFilesDir(null), "riwayathidup1.pdf")
        assertEquals("content://com.briretec.moduleks.provider/external_files/riwayathidup1.pdf",
            FileProvider.getUriForFile(activity, "com.briretec.moduleks.provider", file).toString())
    }
}
