/*
 * Checks the home screen against the test server after a real login and a stored profile. It
 * checks that the screen shows the name and NIP, loads the avatar and has copied pivot.html, and
 * that its three buttons open the report menu, the DSS chooser and the login screen in turn.
 */
package com.briretec.moduleks

import android.widget.ImageView
import android.widget.TextView
import com.briretec.moduleks.dss.DssView
import com.briretec.moduleks.login.LoginActivity
import com.briretec.moduleks.mis.MenuLaporan
import com.briretec.moduleks.utils.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun showsProfileOpensMenusAndLogsOut() {
        val app = RuntimeEnvironment.getApplication()
        val token = TestApi.login(app)
        // The profile is stored before the activity is built, since the texts are checked right
        // after setup.
        PreferenceHelper.defaultPrefs(app).edit().putString("name", "Budi Santoso").putString("nip", "060001001")
            .putString("avatar", "${TestApi.url}api/avatar?nip=060001001&token=$token").apply()
        val home = Robolectric.buildActivity(LaporanEksekutif::class.java).setup().get()
        assertEquals("Selamat Datang,\nBudi Santoso", home.findViewById<TextView>(R.id.welcomeText).text.toString())
        assertEquals("NIP : 060001001", home.findViewById<TextView>(R.id.nipText).text.toString())
        // The avatar arrives over the network, so the looper is pumped until the image is set.
        TestApi.waitUntil { home.findViewById<ImageView>(R.id.avatar).drawable != null }
        assertTrue(File(home.getExternalFilesDir(null), "pivot.html").exists())

        val opened = listOf(R.id.btnMis, R.id.btnDSS, R.id.logout).map {
            home.findViewById<android.view.View>(it).performClick()
            // nextStartedActivity removes the intent it returns, so each click is paired with its
            // own start.
            shadowOf(home).nextStartedActivity.component!!.className
        }
        assertEquals(listOf(MenuLaporan::class.java, DssView::class.java, LoginActivity::class.java).map { it.name }, opened)
        assertTrue(home.isFinishing)
    }
}
