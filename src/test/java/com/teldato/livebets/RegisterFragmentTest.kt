package com.teldato.livebets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import app.callback.FragmentCallback
import app.callbacks.CardInfoFragment
import app.callbacks.PurchaseHandler
import backend.Backend
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import org.json.JSONObject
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

/** Registration by card or Google Play, the card dialog, BillingManager. */
@RunWith(RobolectricTestRunner::class)
class RegisterFragmentTest {
    /**
     * Started afresh in setUp and stopped in tearDown, so users, counts and parameters never carry
     * over between tests.
     */
    private lateinit var backend: Backend
    /**
     * Set by openRegister; every helper below reads it, so using them before openRegister throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: MainActivity
    private val stripe = "/ajax/stripe_reg_ajax.php"
    private val google = "/ajax/google_reg_ajax.php"
    /**
     * A getter, so each use fetches the preferences of the application Robolectric created for the
     * running test; RegId is written here before launch, and directPay, sub_direct and sub_google
     * are read after the app stores them.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("LiveBets_Config", Context.MODE_PRIVATE)

    @Before
    fun setUp() { backend = startBackend() }

    @After
    fun tearDown() = finishApp(backend)

    /** The app as started with a device token: its registration reply stores the prices and directPay. */
    private fun openRegister(special: Boolean = false): RegisterFragment {
        prefs.edit().putString("RegId", "dev-1").commit()
        activity = launchMain().get()
        // Navigating before the reply is stored would open the screen without the prices and
        // payment choice it shows.
        assertTrue(idleUntil { prefs.contains("directPay") })
        activity.navController.navigate(R.id.action_global_frRegister, Bundle().apply { putBoolean("special", special) })
        return current() as RegisterFragment
    }

    private fun current(): Any {
        // Runs pending main-thread work first, so a navigation just requested has committed its
        // fragment before it is looked up.
        idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main) as NavHostFragment
        // The NavHostFragment's primary navigation fragment is the one shown for the current
        // destination; !! throws when nothing is shown yet.
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    private fun fill(f: RegisterFragment, email: String, password2: String = "secret1", privacy: Boolean = true) = with(f.binding) {
        inputFirstName.setText("Ana"); inputLastName.setText("Lopez"); inputEmail.setText(email)
        inputPassword.setText("secret1"); inputConfirmPassword.setText(password2); checkPrivacy.isChecked = privacy
    }

    /** A second passes and the window draws a frame (the scroll animation moves in draw). */
    private fun frame() {
        // idleFor moves the paused looper's clock forward by a second and runs what falls due in
        // that time, long enough for a smooth scroll to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val root = activity.window.decorView
        // Draws into a throwaway bitmap the size of the window; only the effect on the scroll
        // position matters.
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Only a dialog still showing counts, so once it is dismissed message() gives null rather than
     * the old text.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    private fun message(): String? = dialog()?.findViewById<TextView>(R.id.textMessage)?.text?.toString()
    /**
     * Appends one character at a time, so the field's text watchers see each keystroke as in
     * typing, rather than one change for the whole string.
     */
    private fun type(field: EditText, text: String) = text.forEach { field.append(it.toString()) }

    /** Goes to login with the message and the entered credentials. */
    private fun assertOnLogin(msg: String, email: String) {
        // Both conditions are polled together, because navigation and the dialog follow a server
        // reply that arrives on a network thread; false after ten seconds fails the test.
        assertTrue(idleUntil { activity.navController.currentDestination?.id == R.id.frLogin && message() == msg })
        // Login must be prefilled with the email entered on the register form.
        assertEquals(email, (current() as LoginFragment).binding.inputEmail.text.toString())
    }

    @Test
    fun invalidFormScrollsToTheFieldAndSendsNothing() {
        val f = openRegister()
        val content = f.binding.scrollView.getChildAt(0)
        // Three forms: a malformed email, a confirmation that differs, and the privacy box
        // unchecked.
        for ((email, password2, privacy, field, err) in listOf(
            Case("ana@", "secret1", true, f.binding.inputEmail, R.string.err_email),
            Case("ana@mail.example", "other", true, f.binding.inputConfirmPassword, R.string.err_password_match),
            Case("ana@mail.example", "secret1", false, f.binding.privacyLayout!!, R.string.err_privacy))) {
            fill(f, email, password2, privacy)
            // Each case starts from the top, so the position checked below is reached by the app
            // and not left over from the case before.
            f.binding.scrollView.scrollTo(0, 0)
            f.binding.txtRegister.performClick()
            assertEquals(activity.getString(err), message())
            // Pressing the dialog's button closes it; the scroll position is checked only after
            // that.
            dialog()!!.findViewById<View>(R.id.btnAllSports).performClick()
            frame()
            // The scroll stops at the bottom of the content, so the largest scrollY is the content
            // height minus the viewport height. A field at top 1400 in 1600 of content with an 800
            // viewport expects min(1400, 800) = 800; a field at top 300 expects 300.
            assertEquals(minOf(field.top, content.height - f.binding.scrollView.height), f.binding.scrollView.scrollY)
        }
        // All three invalid forms are caught on the device: neither registration endpoint received
        // a request.
        assertEquals(0, backend.requestCount(stripe) + backend.requestCount(google))
    }

    @Test
    fun existingEmailGoesToLoginWithTheMessage() {
        backend.addUser("old@mail.example", "secret1", "Ana", "Lopez")
        val f = openRegister()
        f.binding.radioGoogle.performClick()
        fill(f, "old@mail.example")
        f.binding.txtRegister.performClick()
        assertOnLogin(activity.getString(R.string.user_exists), "old@mail.example")
        // A running subscription (error 4/5): the server's message; back through login's "not a member".
        backend.addUser("sub@mail.example", "secret1", "Ana", "Lopez").subscribe("google", 7)
        (current() as LoginFragment).binding.idNotAMember.performClick()
        val again = current() as RegisterFragment
        again.binding.radioGoogle.performClick()
        fill(again, "sub@mail.example")
        again.binding.txtRegister.performClick()
        assertOnLogin("You already have a Google Play subscription. Please log in.", "sub@mail.example")
    }

    @Test
    fun cardPathRegistersANewUserThroughTheDialog() {
        val f = openRegister()
        assertTrue(f.binding.radioDirect.isChecked && f.binding.radioDirect.visibility == View.VISIBLE)
        fill(f, "new@mail.example")
        f.binding.txtRegister.performClick()
        idle()
        val card = f.childFragmentManager.findFragmentByTag("cardInfo") as CardInfoFragment
        assertEquals(activity.getString(R.string.trial_desc, "6.99"), card.binding.textTrialDesc.text.toString())
        type(card.binding.editNumber, "4242424242424242")
        type(card.binding.editDate, "1299")
        type(card.binding.editCode, "1234")
        card.binding.btnOk.performClick()
        assertOnLogin("Registration complete. Your card will be charged 6.99 per week. Please log in.", "new@mail.example")
        assertEquals(2, backend.requestCount(stripe))
        assertEquals("4242 4242 4242 4242", backend.lastParams(stripe)["number"])
        assertEquals("a 4-digit code is a valid one", "1234", backend.lastParams(stripe)["code"])
        assertEquals("direct", backend.user("new@mail.example").subType)
        assertTrue(prefs.getBoolean("sub_direct", false))
    }

    @Test
    fun cardDialogChecksNumberExpiryAndCode() {
        // The dialog opens from the radio button here, without the register button, so no
        // registration request is made at any point in this test.
        val f = openRegister(special = true)
        f.binding.radioDirect.performClick()
        idle()
        val card = f.childFragmentManager.findFragmentByTag("cardInfo") as CardInfoFragment
        val b = card.binding
        assertEquals(activity.getString(R.string.trial_desc2, "2.99"), b.textTrialDesc.text.toString())
        // Number: grouped by 4, brand icon from the prefix, too short is refused.
        type(b.editNumber, "55554444")
        // A space is inserted after every fourth digit as the typing goes on.
        assertEquals("5555 4444", b.editNumber.text.toString())
        assertEquals(R.drawable.ic_mastercard, shadowOf(b.cardView.drawable).createdFromResId)
        b.btnOk.performClick()
        // Eight digits are too few: OK sets an error on the number field, and the dialog stays
        // open.
        assertEquals(activity.getString(R.string.err_cardnum_invalid), b.editNumber.error)
        // Appended to the eight already there, these make sixteen digits; a complete number moves
        // focus on to the expiry field.
        type(b.editNumber, "33332222")
        assertTrue(b.editDate.hasFocus())
        // Expiry: "/" added after the month; a month over 12 or a past year is an error.
        type(b.editDate, "13")
        // The slash appears once two month digits are in, before the month is validated.
        assertEquals("13/", b.editDate.text.toString())
        type(b.editDate, "99")
        // 13/99: a month over 12 is flagged as soon as the year is complete.
        assertEquals(activity.getString(R.string.err_card_expdate_invalid), b.editDate.error)
        b.btnOk.performClick()
        // With the expiry still wrong, OK shows the message dialog rather than only the field
        // error.
        assertEquals(activity.getString(R.string.err_card_expdate_invalid), message())
        b.editDate.setText("")
        // Typed as 01/20, a year already past.
        type(b.editDate, "0120")
        assertEquals(activity.getString(R.string.err_card_expdate_invalid), b.editDate.error)
        b.editDate.setText("12/ab") // a pasted year that is not digits is an error too
        assertEquals(activity.getString(R.string.err_card_expdate_invalid), b.editDate.error)
        b.editDate.setText("")
        type(b.editDate, "0199")
        // 01/99 is accepted, so no error remains on the field.
        assertNull(b.editDate.error)
        // Code: fewer than 3 digits is refused.
        type(b.editCode, "12")
        // A two-digit code is refused on OK, and the dialog stays added.
        b.btnOk.performClick()
        assertEquals(activity.getString(R.string.err_card_code_invalid), b.editCode.error)
        assertTrue(card.isAdded)
        // Cancel closes the dialog with nothing sent.
        b.btnCancel.performClick()
        idle()
        assertFalse(card.isAdded)
        // Neither the dialog nor its cancel sent anything to the card endpoint.
        assertEquals(0, backend.requestCount(stripe))
    }

    @Test
    fun googlePathWithoutProductsShowsErrGoogleSub() {
        // Set before openRegister, so the device registration reply already carries direct_pay 0:
        // the card option is hidden and Google is preselected.
        backend.directPay = false
        val f = openRegister()
        assertTrue(f.binding.radioGoogle.isChecked && f.binding.radioDirect.visibility == View.GONE)
        fill(f, "gp@mail.example")
        f.binding.txtRegister.performClick()
        // The billing library answers "unavailable" here: no product details, so no purchase starts.
        assertTrue(idleUntil { message() == activity.getString(R.string.err_google_sub) })
        // The failure leaves the helper with no cached product details and a client that is not
        // ready, and the spinner is hidden again.
        assertTrue(f.iapHelper.productDetailsCache.isEmpty())
        assertFalse(f.iapHelper.billingClient?.isReady == true)
        assertEquals(View.GONE, f.binding.progressBar.visibility)
        // Stage 1 still reached the Google endpoint once; the failure comes only afterwards, in
        // the billing step.
        assertEquals(1, backend.requestCount(google))
    }

    @Test
    fun purchaseHandedInByTheTestCompletesGoogleStage2() {
        backend.directPay = false
        val f = openRegister()
        fill(f, "gp@mail.example")
        f.binding.txtRegister.performClick()
        assertTrue(idleUntil { message() == activity.getString(R.string.err_google_sub) })
        // What launchBillingFlow keeps for the store's answer, and the store's answer itself (test-only).
        f.iapHelper.purchaseListener = PurchaseHandler(f, JSONObject(backend.lastParams(google) as Map<*, *>)) as (Purchase) -> Unit
        val json = """{"packageName":"com.teldato.livebets","productId":"livebets_week","purchaseToken":"token-1""""
        // Response code 0 is the billing library's success code.
        val ok = BillingResult.newBuilder().setResponseCode(0).build()
        val updated = FragmentCallback(4, f.iapHelper)
        updated.onPurchasesUpdated(ok, listOf(Purchase("$json,\"purchaseState\":4}", "")))
        assertEquals(View.GONE, f.binding.progressBar.visibility) // a pending purchase is not forwarded
        // Without purchaseState the purchase is not pending and goes on to stage 2.
        updated.onPurchasesUpdated(ok, listOf(Purchase("$json}", "")))
        assertOnLogin("Registration complete. Your Google Play subscription is active. Please log in.", "gp@mail.example")
        assertEquals("2", backend.lastParams(google)["stage"])
        assertEquals("token-1", backend.user("gp@mail.example").purchaseToken)
        assertTrue(prefs.getBoolean("sub_google", false))
    }

    /**
     * One invalid form: the email, the confirmation password, the privacy box, the view the screen
     * should scroll to, and the string resource the dialog should show.
     */
    private data class Case(val email: String, val password2: String, val privacy: Boolean, val field: View, val err: Int)
}
