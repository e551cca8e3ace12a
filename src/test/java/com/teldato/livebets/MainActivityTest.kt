/*
 * Launches MainActivity under Robolectric against a fresh Backend per test and checks app-wide
 * behaviour. That covers the first-launch time and the one-time notification request, the timed
 * special-price offer, the main menu's screens and outside links, the language restart and the
 * filter dialog. Tests seed SharedPreferences before launch to choose the state the activity
 * starts in. They then drive it with clicks followed by explicit main-looper idling. Results are
 * read from the nav back stack, the activities started, the preferences and the backend's request
 * log. launch empties the queue of started activities, so later nextStartedActivity checks only
 * see what the test itself caused.
 */
package com.teldato.livebets

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import backend.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** First launch, the 90 s offer, the main menu, the language switch, the filter dialog. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var backend: Backend
    /**
     * A getter, so every read fetches the preferences after the app's latest commit.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("LiveBets_Config", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() {
        finishApp(backend)
    }

    private fun launch(intent: Intent? = null): MainActivity {
        val activity = launchMain(intent).get()
        // Runs the startup work posted to the main looper before returning, so tests see what the
        // launch did.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(activity).clearNextStartedActivities() // the notification-permission request
        return activity
    }

    private fun MainActivity.click(id: Int) {
        (mainMenu.contentView.findViewById<View>(id) ?: findViewById(id)).performClick()
        // Idling after each click finishes navigation and dialog changes before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Pairs the destination id with its arguments, which may be null; callers use !! where the
     * destination must carry arguments.
     */
    private fun MainActivity.at() = navController.currentBackStackEntry!!.let { it.destination.id to it.arguments }

    @Test
    fun firstLaunchWithoutTokenStoresTheTimeAndAsksForNotificationsOnce() {
        val first = launch()
        // Zero is the default, so any positive value shows the first launch stored a time.
        val launched = prefs.getLong("appFirstLaunch", 0)
        assertTrue(launched > 0)
        val asked = shadowOf(first).lastRequestedPermission
        assertEquals(1, asked.requestCode)
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0])
        // Denying the permission stores -1 as NotificationRule, and the second launch then
        // requests nothing.
        first.onRequestPermissionsResult(1, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(-1, prefs.getInt("NotificationRule", 0))
        val second = launch()
        assertNull(shadowOf(second).lastRequestedPermission)
        // The first-launch time is written once and kept on later launches.
        assertEquals(launched, prefs.getLong("appFirstLaunch", 0))
        // No token yet: Firebase is asked (it fails silently here) and nothing is registered.
        assertFalse(prefs.contains("RegId"))
        assertEquals(0, backend.requestCount("/vipclub/livebets_android_app.php"))
    }

    @Test
    fun visitorNotLoggedInIsOfferedTheSpecialPriceAfter90sAndAcceptingOpensRegistration() {
        // A stored first launch and token take the app past the first-launch steps; the stale
        // cookie is expected to end up empty.
        prefs.edit().putLong("appFirstLaunch", 1).putString("RegId", "tok-3").putString("Cookie", "PHPSESSID=stale").commit()
        val activity = launch()
        // Waits until the app has written logged; by then the stale cookie has been emptied.
        assertTrue(idleUntil { prefs.contains("logged") })
        assertEquals("", prefs.getString("Cookie", null))
        // After 89 seconds there is still no dialog, and one more second brings it: the offer
        // fires 90 seconds after launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89))
        assertNull(ShadowDialog.getLatestDialog())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val dialog = ShadowDialog.getLatestDialog()
        // The price in the offer comes from the backend's specialPrice.
        assertTrue(dialog.findViewById<TextView>(R.id.textMessage).text.contains("$" + backend.specialPrice))
        dialog.findViewById<View>(R.id.btnAllSports).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val (dest, args) = activity.at()
        assertEquals(R.id.frRegister, dest)
        // Accepting opens registration with special set to true.
        assertTrue(args!!.getBoolean("special"))
    }

    @Test
    fun menuItemsReachTheirScreensAndLinks() {
        // With sub_google true, Subscriptions opens the Play subscriptions page, as checked below.
        prefs.edit().putBoolean("lb_access", true).putBoolean("sub_google", true).commit()
        val activity = launch()
        val menu = activity.mainMenu
        val accent = activity.getColor(R.color.Accent)
        // Lists the menu entries drawn in the Accent colour; exactly one marks the current screen.
        fun highlighted() = listOf(R.id.mnHome, R.id.mnStats, R.id.mnCharts, R.id.mnHelp, R.id.mnSettings)
            .filter { menu.contentView.findViewById<TextView>(it).currentTextColor == accent }
        assertEquals(listOf(R.id.mnHome), highlighted())
        // The menu button toggles the menu open and shut, and the close image also hides it.
        activity.click(R.id.btnMenu); assertTrue(menu.isShowing)
        activity.click(R.id.btnMenu); assertFalse(menu.isShowing)
        activity.click(R.id.btnMenu); activity.click(R.id.imgCloseMenu); assertFalse(menu.isShowing)
        fun url() = activity.at().second!!.getString("url")
        activity.click(R.id.mnStats); assertEquals("https://betting-service.example/livebettingbot/stat.php", url())
        activity.click(R.id.mnCharts); assertEquals(R.id.frCharts, activity.at().first)
        assertEquals(listOf(R.id.mnCharts), highlighted())
        activity.click(R.id.mnHelp); assertEquals("https://vendor.example/livebot/help.php", url())
        activity.click(R.id.mnSettings); assertEquals(R.id.frLogin, activity.at().first)
        activity.click(R.id.mnSubscriptions)
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.startsWith("https://play.google.com/store/account/subscriptions?sku="))
        // A direct subscription takes priority over Play and opens its stored link.
        prefs.edit().putBoolean("sub_direct", true).putString("sub_direct_link", "https://service.example/sub?uid=4").commit()
        activity.click(R.id.mnSubscriptions)
        assertEquals("https://service.example/sub?uid=4", shadowOf(activity).nextStartedActivity.dataString)
        // With no subscription but logged in, Subscriptions stays inside the app with is_settings
        // set to "1".
        prefs.edit().putBoolean("sub_direct", false).putBoolean("sub_google", false).putBoolean("logged", true).commit()
        activity.click(R.id.mnSubscriptions)
        assertEquals("1", activity.at().second!!.getString("is_settings"))
        assertEquals(View.VISIBLE, menu.contentView.findViewById<View>(R.id.txtGetOurApps).visibility)
        activity.click(R.id.txtGetOurApps); assertEquals("https://vendor.example/apps", url())
        // The in-app link started no outside activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun spanishRestartsInPlaceOnTheSameScreenAndAsksInSpanish() {
        val en = launch()
        en.click(R.id.mnCharts)
        // The first chart request is waited for here, so a count above one later proves the
        // restarted activity asked again.
        assertTrue(idleUntil { backend.requestCount(Backend.CHART) > 0 })
        en.click(R.id.txtSpanish)
        assertEquals("es", App.language)
        // Switching language finishes this activity; the intent it started is used to launch the
        // next one.
        assertTrue(en.isFinishing)
        val es = launch(shadowOf(en).nextStartedActivity)
        assertEquals(R.id.frCharts, es.at().first)
        assertEquals("Inicio", es.mainMenu.contentView.findViewById<TextView>(R.id.mnHome).text.toString())
        assertTrue(idleUntil { backend.requestCount(Backend.CHART) > 1 })
        // The new chart request carries lang=es.
        assertEquals("es", backend.lastParams(Backend.CHART)["lang"])
        // The language already chosen changes nothing.
        es.click(R.id.txtSpanish)
        assertFalse(es.isFinishing)
        assertNull(shadowOf(es).nextStartedActivity)
    }

    @Test
    fun filterDialogAppliesOneSportAndTheUnconfirmedSwitchThenHomeShowsThatSport() {
        // The switch starts on, so turning it off below must store false.
        prefs.edit().putBoolean("showUnconfirmed", true).commit()
        val activity = launch()
        val sent = mutableListOf<Intent>()
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { sent.add(i) }
        }, IntentFilter("com.teldato.livebets.CUSTOM_EVENT"))
        activity.click(R.id.mnFilters)
        var view = activity.filterDialog.requireView()
        fun toggle(id: Int) = view.findViewById<CompoundButton>(id)
        // All sports and the unconfirmed switch both start checked.
        assertTrue(toggle(R.id.btnAllSports).isChecked && toggle(R.id.switchUnconfirmed).isChecked)
        toggle(R.id.btnSoccer).performClick()
        toggle(R.id.btnTennis).performClick()
        toggle(R.id.btnTennis).performClick() // the selected sport stays checked
        // Picking a sport unchecks All and the sport picked before it, so only Tennis is left
        // after Soccer then Tennis.
        assertEquals(listOf(R.id.btnTennis), listOf(R.id.btnAllSports, R.id.btnSoccer, R.id.btnTennis).filter { toggle(it).isChecked })
        toggle(R.id.switchUnconfirmed).performClick()
        view.findViewById<View>(R.id.txtApplyFilter).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Applying closes the dialog, stores the switch and broadcasts both the sport and the
        // switch.
        assertFalse(activity.filterDialog.isAdded)
        assertFalse(prefs.getBoolean("showUnconfirmed", true))
        assertEquals("TENNIS", sent.last().getStringExtra("filter_by_sport"))
        assertFalse(sent.last().getBooleanExtra("show_unconfirmed", true))
        activity.click(R.id.mnFilters)
        view = activity.filterDialog.requireView()
        // Reopened, the dialog shows the choice applied before.
        assertTrue(toggle(R.id.btnTennis).isChecked && !toggle(R.id.btnAllSports).isChecked && !toggle(R.id.switchUnconfirmed).isChecked)
        // The close image dismisses the dialog without applying anything.
        view.findViewById<View>(R.id.imgClose).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.filterDialog.isAdded)
        // Leaving home and coming back opens picks with the applied sport as its argument.
        activity.click(R.id.mnCharts)
        activity.click(R.id.mnHome)
        assertEquals(R.id.frPicks to "TENNIS", activity.at().let { it.first to it.second!!.getString("sport") })
    }
}
