/*
 * Checks app start with Robolectric against a local test backend that is started before each test
 * and finished after it. Tests seed the app's preferences with a stored token and session cookie,
 * launch MainActivity and idle the main looper until the start-up registration has answered. One
 * case checks what a successful reply stores and where it navigates; the others make the
 * registration endpoint fail and check the error dialog and the support mail its button starts.
 */
package com.teldato.livebets

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import backend.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.time.Duration
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private lateinit var backend: Backend
    /**
     * Path of the registration endpoint; tests count its requests and override its answer through
     * it.
     */
    private val reg = "/vipclub/livebets_android_app.php"
    /**
     * A getter, so each read fetches the preferences of the current test's application instead of
     * keeping an old one.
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

    @Test
    fun mainActivityShowsItsLayoutOnThePicksScreen() {
        val activity = launchMain().get()
        assertEquals(View.GONE, activity.binding.toolbar.visibility)
        assertNotNull(activity.findViewById(R.id.btnMenu))
        assertEquals(R.id.frPicks, activity.navController.currentDestination!!.id)
    }

    /** A session cookie as the login reply sets it, for a user with a running direct subscription. */
    private fun loggedInCookie(): String {
        val user = backend.addUser("ann@mail.example", "secret1", "Ann", "Lee").subscribe("direct", 7)
        val login = URL("https://service.example/vipclub/do_login.php").openConnection() as HttpsURLConnection
        login.doOutput = true
        // The credentials go as a form body, with the same password that was given to addUser.
        login.outputStream.use { it.write("emailaddress=${user.email}&password=secret1".toByteArray()) }
        assertEquals(200, login.responseCode)
        return login.getHeaderField("Set-Cookie")
    }

    @Test
    fun storedTokenIsRegisteredAndTheReplyAppliedThenALoggedInUserGoesToPicksWithoutOffer() {
        // commit writes synchronously, so the activity reads the token and cookie at launch.
        prefs.edit().putString("RegId", "tok-1").putString("Cookie", loggedInCookie()).commit()
        val activity = launchMain().get()
        // The reply is applied asynchronously, so the main looper is idled until it has set
        // logged.
        assertTrue(idleUntil { prefs.getBoolean("logged", false) })
        // The backend's device record for the token shows what the registration sent: the app
        // name, the language and the user the cookie belongs to.
        val device = backend.device("tok-1")
        assertEquals("livebets", device.app)
        assertEquals("en", device.lang)
        assertEquals("ann@mail.example", device.user.email)
        // Prices, payment flags and the subscription kind are stored from the reply.
        assertEquals(backend.price, prefs.getString("Price", null))
        assertEquals(backend.specialPrice, prefs.getString("Price_special", null))
        assertTrue(prefs.getBoolean("directPay", false) && prefs.getBoolean("lb_access", false))
        assertTrue(prefs.getBoolean("sub_direct", false) && !prefs.getBoolean("sub_google", true))
        // The direct link is the backend's base link with the user id appended, e.g. base + 42 for
        // user id 42.
        assertEquals(backend.directLink + device.user.id, prefs.getString("sub_direct_link", null))
        // The reply navigated to picks on top of the start screen.
        assertEquals(R.id.frPicks, activity.navController.currentDestination!!.id)
        assertEquals(R.id.frPicks, activity.navController.previousBackStackEntry!!.destination.id)
        // lb_access was not stored yet when the menu was built.
        assertEquals(View.GONE, activity.mainMenu.contentView.findViewById<View>(R.id.txtGetOurApps).visibility)
        // Advancing the clock 91 seconds runs any delayed start-up task; no dialog such as an
        // offer appears, and the registration was sent once and not repeated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91))
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(1, backend.requestCount(reg))
    }

    /** Starts with a stored token while the registration endpoint answers badly; returns the dialog shown. */
    private fun startAgainstFailingRegistration(status: Int, body: String): Pair<MainActivity, Dialog> {
        // From here on, the registration endpoint answers with this status and body.
        backend.override(reg, status, body)
        prefs.edit().putString("RegId", "tok-2").putString("Cookie", "PHPSESSID=gone").commit()
        val activity = launchMain().get()
        assertTrue(idleUntil { ShadowDialog.getLatestDialog() != null })
        // A failed registration stores no price or logged flag and leaves the stored cookie as it
        // was.
        assertFalse(prefs.contains("Price") || prefs.contains("logged"))
        assertEquals("PHPSESSID=gone", prefs.getString("Cookie", null))
        return activity to ShadowDialog.getLatestDialog()
    }

    /** Clicks the dialog's button: an email chooser to support opens and the activity finishes. */
    private fun mailFromButton(activity: MainActivity, dialog: Dialog): Intent {
        dialog.findViewById<View>(R.id.btnAllSports).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The mail intent travels inside the chooser as EXTRA_INTENT.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("support@betting-service.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertTrue(activity.isFinishing)
        return mail
    }

    private fun Dialog.message() = findViewById<TextView>(R.id.textMessage).text.toString()

    @Test
    fun nonJsonReplyShowsTheErrorDialogWhoseButtonMailsSupport() {
        val (activity, dialog) = startAgainstFailingRegistration(200, "<html>maintenance</html>")
        // A reply that is not JSON puts err_connection2 at the start of the message and uses
        // err_starting as the mail subject.
        assertTrue(dialog.message().startsWith(activity.getString(R.string.err_connection2)))
        assertEquals(activity.getString(R.string.err_starting), mailFromButton(activity, dialog).getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun serverErrorShowsTheFailureDialogWhoseButtonMailsTheReason() {
        val (activity, dialog) = startAgainstFailingRegistration(500, "down")
        val reason = activity.getString(R.string.err_request_timeout)
        // A 500 answer is reported with err_request_timeout as the reason, after err_fail1 and a
        // space; the reason becomes the mail body and err_timeout its subject.
        assertEquals(activity.getString(R.string.err_fail1) + " " + reason, dialog.message()) // shown as HTML
        val mail = mailFromButton(activity, dialog)
        assertEquals(activity.getString(R.string.err_timeout), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(reason, mail.getStringExtra(Intent.EXTRA_TEXT))
    }
}
