/*
 * Sets up app-wide services once, when the process starts. It installs a font interceptor so
 * inflated text views get a default typeface. It also initializes the Parse client that other
 * code, such as Singleton.saveTrace, writes through. Both steps run in onCreate before any
 * activity is created, and later Parse calls depend on that order.
 */
package com.pelvedor.signmatch.application

import android.content.Context
import com.pelvedor.signmatch.R
import com.parse.Parse
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath("fonts/AvenirLTStd-Roman.otf")
                            .setFontAttrId(R.attr.fontPath)
                            .build()
                    )
                )
                .build()
        )

        // This must finish before any ParseObject is created or saved elsewhere, which is why it
        // runs in Application.onCreate.
        Parse.initialize(
            Parse.Configuration.Builder(this)
                .applicationId("YOUR_PARSE_APPLICATION_ID")
                .clientKey("YOUR_PARSE_CLIENT_KEY")
                // The signmatch.server system property points the app at another Parse server.
                .server(System.getProperty("signmatch.server", "https://parseapi.back4app.com"))
                .build()
        )
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }
}
