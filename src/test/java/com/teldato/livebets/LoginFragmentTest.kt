/*
 * Drives the login screen under Robolectric against a Backend created fresh for each test. Each
 * test seeds users with addUser and subscribe, then reaches login in one of two ways: from the
 * menu's Settings item, or by navigating with prefilled arguments. It types credentials and
 * clicks, then checks the dialog shown, the requests and parameters the backend recorded, the
 * stored preferences and the destination reached. setUp must run before any activity is launched,
 * because it resets the billing singleton the activity uses. awaitDialog tells a new dialog from
 * an old one only through the before argument, so callers must take that snapshot ahead of any
 * action that shows a dialog at once.
 */
package com.teldato.livebets

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import backend.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The login screen against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginFragmentTest {
    /**
     * The tests read this endpoint's request count and last parameters to tell whether a login was
     * sent, and with which password.
     */
    private val loginPath = "/vipclub/do_login.php"
    private lateinit var backend: Backend
    private lateinit var activity: MainActivity

    @Before
    @Suppress("UNCHECKED_CAST")
    fun setUp() {
        // tearDown passes this same instance to finishApp, so every test starts with no users and
        // no recorded requests.
        backend = startBackend()
        // Each test is a fresh app process: the shared billing helper is made anew for this test's activity,
        // not kept from an activity an earlier test in this JVM may have finished.
        BillingManager.INSTANCE.cachedValue = null
        // The cached value was cleared on the line above, so the next BillingManager comes from
        // this factory for the activity that asks for it.
        BillingManager.INSTANCE.initializer = BillingManagerFactory.INSTANCE as Function1<Activity, BillingManager>
    }

    @After
    fun tearDown() {
        finishApp(backend)
    }

    /**
     * Fetched on each call, so assertions see what the app has committed after the last click.
     */
    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("LiveBets_Config", Context.MODE_PRIVATE)

    private fun start() {
        activity = launchMain().get()
    }

    /**
     * The !! makes the test fail outright if the nav host or its current child is missing, instead
     * of carrying a null onward.
     */
    private fun screen(): Fragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main)!!
        .childFragmentManager.primaryNavigationFragment!!

    /**
     * The id is null before a graph is set; the safe call counts that as not yet arrived, and
     * callers assert the Boolean idleUntil returns.
     */
    private fun at(id: Int) = idleUntil { activity.navController.currentDestination?.id == id }

    /** Starts the app logged out and opens login as the menu's Settings item does. */
    private fun openLogin(): LoginFragment {
        start()
        // The Settings menu item is the way a logged-out user reaches login.
        activity.mainMenu.contentView.findViewById<View>(R.id.mnSettings).performClick()
        assertTrue(at(R.id.frLogin))
        return screen() as LoginFragment
    }

    /**
     * Focus moves to the password field before the click, so a later check that inputEmail has
     * focus shows that a refused email pulled focus back.
     */
    private fun LoginFragment.logIn(email: String, password: String) {
        binding.inputEmail.setText(email)
        binding.inputPassword.setText(password)
        binding.inputPassword.requestFocus()
        binding.txtLogin.performClick()
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Waits for a dialog newer than the one shown before and returns it if its message is msg. */
    private fun awaitDialog(msg: String, before: Dialog? = ShadowDialog.getLatestDialog()): Dialog {
        // The dialog must differ from before and must be showing, or an earlier dialog would end
        // the wait. The default is evaluated when awaitDialog is called. If a dialog appears
        // synchronously before that call, the default would already hold that dialog and the wait
        // could not end.
        idleUntil { ShadowDialog.getLatestDialog().let { it != before && it?.isShowing == true } }
        val dialog = ShadowDialog.getLatestDialog()
        // Fails the test when the new dialog carries some other text, such as an error in place of
        // the expected reply.
        assertEquals(msg, dialog.text(R.id.textMessage))
        return dialog
    }

    @Test
    fun registeredUserLogsInFromPrefilledFieldsAndSeesPicks() {
        // The subscription given here leads to sub_google being stored true and sub_direct false
        // after login.
        val user = backend.addUser("ann@mail.example", "secret1", "Ann", "Lee").subscribe("google", 7)
        start()
        val sent = mutableListOf<Intent>()
        // Registered before navigating, so the Logging broadcast that a successful login sends is
        // caught.
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { sent.add(intent) }
        }, IntentFilter("com.teldato.livebets.CUSTOM_EVENT"))
        // Taken before navigating: the Msg argument may show its dialog while navigation runs,
        // before awaitDialog is reached.
        val before = ShadowDialog.getLatestDialog()
        // As Register's "go to login" does: the fields come filled and its message shows.
        activity.navController.navigate(R.id.action_global_frLogin, bundleOf("L" to user.email, "P" to "secret1", "Msg" to "Registered"))
        assertTrue(at(R.id.frLogin))
        awaitDialog("Registered", before).dismiss()
        val login = screen() as LoginFragment
        assertEquals(user.email, login.binding.inputEmail.text.toString())
        assertTrue(login.binding.inputEmail.hasFocus())

        // Nothing is typed; the click submits the values filled in from the L and P arguments.
        login.binding.txtLogin.performClick()
        // Checked straight after the click and before any idling, so the spinner is caught while
        // the request is pending.
        assertEquals(View.VISIBLE, login.binding.progressBar.visibility)
        assertTrue(at(R.id.frPicks))
        assertEquals("secret1", backend.lastParams(loginPath)["password"])
        val prefs = prefs()
        // Identity, not equality: the cookie stored in the preferences must map to the very user
        // object created above.
        assertTrue(backend.sessionUser(prefs.getString("Cookie", "")) === user)
        assertTrue(prefs.getBoolean("logged", false))
        assertEquals("Ann Lee", prefs.getString("userName", ""))
        assertEquals(user.email, prefs.getString("email", ""))
        assertTrue(prefs.getBoolean("sub_google", false))
        // The default is true, so this passes only if false was actually stored.
        assertFalse(prefs.getBoolean("sub_direct", true))
        assertTrue(sent.any { it.getIntExtra("Logging", 0) == 1 })
    }

    @Test
    fun badEmailIsRefusedBeforeAnyRequestAndWrongPasswordShowsServerMessage() {
        backend.addUser("ann@mail.example", "secret1", "Ann", "Lee").subscribe("google", 7)
        val login = openLogin()
        // An empty email, one with nothing after the at sign, and one with no at sign: none of
        // them may reach the server.
        for (email in listOf("", "ann@", "ann.mail.example")) {
            login.logIn(email, "secret1")
            // Forgot password runs the same email check, so it too leaves the spinner hidden; the
            // zero count below shows it sent nothing.
            login.binding.linkForgotPswd.performClick()
            assertNotEquals(View.VISIBLE, login.binding.progressBar.visibility)
            assertTrue(login.binding.inputEmail.hasFocus())
        }
        login.logIn("ann@mail.example", "wrong1")
        awaitDialog("Wrong email or password.")
        // Exactly one login request: the three refused emails sent none.
        assertEquals(1, backend.requestCount(loginPath))
        assertEquals(0, backend.requestCount("/vipclub/ajax/forgot_password_app.php"))
        assertEquals(View.GONE, login.binding.progressBar.visibility)
        // The default is true, so only a stored false passes.
        assertFalse(prefs().getBoolean("logged", true))
        assertEquals(R.id.frLogin, activity.navController.currentDestination!!.id)
        // Skipping login still opens the picks screen.
        login.binding.idGoToGames.performClick()
        assertTrue(at(R.id.frPicks))
    }

    @Test
    fun lapsedSubscribersGetSubscribeAgainOrUnsubscribe() {
        // The -1 puts both users into the lapsed state this test covers; the Play user and the
        // card user get different dialogs.
        backend.addUser("gus@mail.example", "secret1", "Gus", "Play").subscribe("google", -1)
        val card = backend.addUser("cat@mail.example", "secret2", "Cat", "Card").subscribe("direct", -1)
        val login = openLogin()

        // Google Play: "Subscribe" starts a Play purchase, which billing (unavailable here) refuses.
        login.logIn("gus@mail.example", "secret1")
        var dialog = awaitDialog("Your subscription has expired.")
        // The dialog's action is on btnAllSports and its cancel on btnSoccer.
        assertEquals(activity.getString(R.string.subscribe), dialog.text(R.id.btnAllSports))
        assertEquals(activity.getString(R.string.cancel), dialog.text(R.id.btnSoccer))
        dialog.findViewById<View>(R.id.btnAllSports).performClick()
        // Passing the expired dialog as before makes the wait need the billing error dialog shown
        // after it.
        awaitDialog(activity.getString(R.string.err_fail3), dialog)
        // No purchase completed, so nothing was registered with the server.
        assertEquals(0, backend.requestCount("/ajax/livebets_google_reg_ajax.php"))
        assertFalse(prefs().getBoolean("logged", true))

        // A card payment that failed: "Unsubscribe" ends the card subscription and shows the reply.
        login.logIn(card.email, "secret2")
        dialog = awaitDialog("The last payment of your card subscription failed.")
        assertEquals(activity.getString(R.string.unsubscribe), dialog.text(R.id.btnAllSports))
        dialog.findViewById<View>(R.id.btnAllSports).performClick()
        awaitDialog("Your card subscription was cancelled.", dialog)
        // The unsubscribe request carries the password typed at login, under the key pswd.
        assertEquals("secret2", backend.lastParams("/ajax/app_unsubscribe.php")["pswd"])
        // The backend's own user object shows that the server side ended the renewal.
        assertFalse(card.renewing)
        assertEquals(View.GONE, login.binding.progressBar.visibility)
    }

    @Test
    fun failuresWithoutMessageAndRepliesThatAreNotJsonShowAnError() {
        val card = backend.addUser("cat@mail.example", "secret2", "Cat", "Card").subscribe("direct", -1)
        val login = openLogin()
        // A server error reaches the app with no message; a page that is not JSON has no fields.
        for ((status, body, msg) in listOf(Triple(500, "down", R.string.err_request_timeout), Triple(200, "<html>down</html>", R.string.err_fail2))) {
            backend.override(loginPath, status, body)
            login.logIn(card.email, "secret2")
            awaitDialog(activity.getString(msg)).dismiss()
            backend.override("/vipclub/ajax/forgot_password_app.php", status, body)
            login.binding.linkForgotPswd.performClick()
            awaitDialog(activity.getString(msg)).dismiss()
            // Login is restored so that the lapsed dialog is reached and its unsubscribe runs
            // against the override set next.
            backend.clearOverride(loginPath)
            login.logIn(card.email, "secret2")
            val lapsed = awaitDialog("The last payment of your card subscription failed.")
            backend.override("/ajax/app_unsubscribe.php", status, body)
            lapsed.findViewById<View>(R.id.btnAllSports).performClick()
            awaitDialog(activity.getString(msg), lapsed).dismiss()
            assertEquals(View.GONE, login.binding.progressBar.visibility)
        }
        // Neither failed unsubscribe ended the card renewal.
        assertTrue(card.renewing)
        assertFalse(prefs().getBoolean("logged", true))
    }

    @Test
    fun forgotPasswordForKnownAndUnknownEmail() {
        backend.addUser("ann@mail.example", "secret1", "Ann", "Lee")
        val login = openLogin()
        login.binding.inputEmail.setText("ann@mail.example")
        login.binding.linkForgotPswd.performClick()
        // A sent reset is a message (Dark2), an unknown email an error (Error colour).
        var dialog = awaitDialog("We have sent password reset instructions to ann@mail.example.")
        // The text colour separates success (Dark2) from error (Error); the message alone does
        // not.
        assertEquals(activity.getColor(R.color.Dark2), dialog.findViewById<TextView>(R.id.textMessage).currentTextColor)
        // The backend records one mail per reset sent, addressed to the email typed.
        assertEquals(listOf("ann@mail.example"), backend.mails())

        login.binding.inputEmail.setText("bob@mail.example")
        login.binding.linkForgotPswd.performClick()
        dialog = awaitDialog("No account uses the email bob@mail.example.")
        assertEquals(activity.getColor(R.color.Error), dialog.findViewById<TextView>(R.id.textMessage).currentTextColor)
        // Still one mail: the unknown email sent nothing.
        assertEquals(1, backend.mails().size)
        assertEquals(View.GONE, login.binding.progressBar.visibility)
        // The Not a member link leads to registration.
        login.binding.idNotAMember.performClick()
        assertTrue(at(R.id.frRegister))
    }
}
