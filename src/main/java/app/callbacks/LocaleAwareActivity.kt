/*
 * Gives every subclassed activity a base context whose locale comes from App.language. Before
 * building that context, it saves the language under Lang in the LiveBets_Config preferences.
 */
package app.callbacks

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.teldato.livebets.App
import java.util.Locale

open class LocaleAwareActivity: AppCompatActivity() {
    /**
     * Final, so a subclass cannot replace the localized base context.
     */
    final override fun attachBaseContext(newBase: Context) {
        val app = newBase.applicationContext as App
        val lang = App.language

        val preferences = newBase.getSharedPreferences("LiveBets_Config", Context.MODE_PRIVATE)
        preferences.edit().putString("Lang", lang).apply()

        val resources = newBase.applicationContext.resources
        val configuration = resources.configuration
        val locale = Locale(lang)
        configuration.setLocale(locale)

        val localizedContext = newBase.applicationContext.createConfigurationContext(configuration)

        super.attachBaseContext(localizedContext)
    }
}
