package com.pelvedor.signmatch.application

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import io.github.inflationx.viewpump.ViewPumpContextWrapper

/**
 * Base of the app's screens: wraps the base context with ViewPump, so the Calligraphy font that
 * Application registers reaches the views each screen inflates.
 */
open class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }
}
