/*
 * Shows a full-screen splash and routes the user after 1.5 seconds. With no saved email it opens
 * WelcomeActivity. With a saved email, which is set after a successful signup, it puts that email
 * into Singleton.userModel and opens DashboardActivity. The pending jump is cancelled in
 * onDestroy.
 */
package com.pelvedor.signmatch.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager

import com.pelvedor.signmatch.R
import com.pelvedor.signmatch.application.BaseActivity
import com.pelvedor.signmatch.controllers.Singleton
import com.pelvedor.signmatch.preferences.MyPreferences

class SplashActivity : BaseActivity() {
    /**
     * The Handler is created during construction on the main thread, so the delayed routine runs
     * on that thread.
     */
    private val handler = Handler()

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_splash)
        gotoApp()

    }

    private fun gotoApp() {
        handler.postDelayed({
            val email = MyPreferences(this).getStringPreference("email", "")
            // An empty default or stored value both mean no completed signup on this device.
            if (email.isNullOrEmpty()) {
                startActivity(Intent(this@SplashActivity, WelcomeActivity::class.java))
            } else {
                Singleton.userModel.email = email
                startActivity(Intent(this@SplashActivity, DashboardActivity::class.java))
            }
            // Finishing the splash keeps Back from returning to it.
            finish()
        }, 1500)
    }

    override fun onDestroy() {
        // Leaving the splash before the pause ends opens no screen.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
