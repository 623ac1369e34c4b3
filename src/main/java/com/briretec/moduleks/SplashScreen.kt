/*
 * Shows a splash screen with three images spinning at different constant speeds, then opens the
 * login screen after three seconds and finishes. A single Handler carries the delayed start, and
 * onDestroy clears that same handler.
 */
package com.briretec.moduleks

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.briretec.moduleks.login.LoginActivity

class SplashScreen : AppCompatActivity() {
    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * posts to the main looper.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        // Each image pivots around its own centre. Over the 8000 ms cycle, 3000 degrees is 375
        // degrees per second, against 250 for the second image and 312.5 for the third.
        val anim1 = RotateAnimation(
            0f, 3000f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        anim1.duration = 8000 // duration in ms
        anim1.repeatCount = Animation.INFINITE // -1 = infinite repeat
        anim1.interpolator = LinearInterpolator() // interpolator
        findViewById<ImageView>(R.id.imageViewLine1).startAnimation(anim1) // set animation to your ImageView

        val anim2 = RotateAnimation(
            0f, 2000f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        anim2.duration = 8000
        anim2.repeatCount = Animation.INFINITE
        anim2.interpolator = LinearInterpolator()
        findViewById<ImageView>(R.id.imageViewLine2).startAnimation(anim2)

        val anim3 = RotateAnimation(
            0f, 2500f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        anim3.duration = 8000
        anim3.repeatCount = Animation.INFINITE
        anim3.interpolator = LinearInterpolator()
        findViewById<ImageView>(R.id.imageViewLine3).startAnimation(anim3)

        // The 3000 ms delay ends well before the first 8000 ms rotation cycle completes.
        handler.postDelayed(Runnable {
            val i = Intent(this, LoginActivity::class.java)
            startActivity(i)
            finish()
        }, 3000)
    }

    // Leaving the splash before then cancels the pending start of login.
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
