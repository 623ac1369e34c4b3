/*
 * Only create() runs, then the main looper is advanced by 3 s. Nothing may start before then, and
 * afterwards the splash must have started LoginActivity and be finishing.
 */
package com.briretec.moduleks

import com.briretec.moduleks.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {
    @Test
    fun opensLoginAfterThreeSecondsAndFinishes() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).create().get()
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)
        // Runs every main-looper task that falls due within the next three seconds of simulated
        // time.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
