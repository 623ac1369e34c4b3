/*
 * Tests the login screen against the test server. It covers field validation that enables the
 * button, a good login that stores the profile and opens home, a wrong password that shows the
 * server's message, and a failed request that shows the app's own error. The views are lazy, so
 * each test builds a new activity on first use.
 */
package com.briretec.moduleks.login

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.briretec.moduleks.LaporanEksekutif
import com.briretec.moduleks.R
import com.briretec.moduleks.TestApi
import com.briretec.moduleks.utils.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val activity by lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }
    private val username by lazy { activity.findViewById<EditText>(R.id.username) }
    private val password by lazy { activity.findViewById<EditText>(R.id.password) }
    private val login by lazy { activity.findViewById<Button>(R.id.login) }

    /**
     * Reading TestApi.url starts the server and sets api.url before any test sends a request.
     */
    @Before
    fun server() {
        TestApi.url
    }

    @Test
    fun blankFieldShowsItsErrorAndKeepsLoginOff() {
        // Editing one field revalidates both; the empty password gives its error and keeps login
        // off.
        username.setText("060001001")
        assertEquals(activity.getString(R.string.invalid_password), password.error)
        assertFalse(login.isEnabled)
        password.setText("rahasia")
        // A blank username is invalid even though it is not empty, and once the password is filled
        // its error is cleared.
        username.setText(" ")
        assertEquals(activity.getString(R.string.invalid_username), username.error)
        assertNull(password.error)
        assertFalse(login.isEnabled)
    }

    @Test
    fun rightPasswordStoresProfileAndOpensHome() {
        username.setText("060001001")
        password.setText("rahasia")
        assertTrue(login.isEnabled)
        login.performClick()
        // The login reply arrives on another thread, so the looper is pumped until the activity
        // finishes.
        TestApi.waitUntil { activity.isFinishing }
        assertEquals(LaporanEksekutif::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val prefs = PreferenceHelper.defaultPrefs(activity)
        assertEquals("Budi Santoso", prefs.getString("name", null))
        assertEquals("060001001", prefs.getString("nip", null))
        assertTrue(prefs.getString("access_token", "")!!.isNotEmpty())
        assertTrue(prefs.getString("avatar", "")!!.startsWith(TestApi.url + "api/avatar?nip=060001001"))
    }

    @Test
    fun wrongPasswordShowsTheServersError() {
        username.setText("060001001")
        password.setText("salah")
        login.performClick()
        val error = activity.findViewById<TextView>(R.id.errorLogin)
        // The error is the server's message, and the progress bar is hidden again.
        TestApi.waitUntil { error.visibility == View.VISIBLE }
        assertEquals("NIP atau password salah", error.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading).visibility)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun failedRequestStopsTheProgressAndShowsAnError() {
        username.setText("060001001")
        password.setText("rahasia")
        val error = activity.findViewById<TextView>(R.id.errorLogin)
        // The click happens while the server is down, so the request fails; the wait stays inside
        // the block so the error shows before the server restarts.
        TestApi.offline {
            login.performClick()
            TestApi.waitUntil { error.visibility == View.VISIBLE }
        }
        assertEquals("Login gagal, coba lagi", error.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading).visibility)
        assertFalse(activity.isFinishing)
    }
}
