/*
 * Application start-up picks the UI language once from saved preferences, falling back to English
 * for unsupported codes, and initialises Firebase only when no app exists yet.
 */
package com.teldato.livebets

import android.app.Application
import app.callbacks.UiUtils
import com.google.firebase.FirebaseApp
import java.util.Locale

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // LocaleAwareActivity stores the language under "Lang"; a start without it follows the device.
        val saved = getSharedPreferences("LiveBets_Config", MODE_PRIVATE).getString("Lang", Locale.getDefault().language)
        language = if (UiUtils.SUPPORTED_LANGUAGES.contains(saved)) saved!! else "en"
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this)
        }
    }

    companion object {
        /**
         * ChartFragment and PicksFragment send this as their "lang" request parameter; it stays
         * "en" until onCreate runs.
         */
        @JvmField
        var language = "en"
    }
}
