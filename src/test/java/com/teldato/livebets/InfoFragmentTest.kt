/*
 * Exercises InfoFragment, the web-view screen behind the Stats, Settings and Help menu items,
 * inside a launched MainActivity backed by a local test backend. Each test opens the fragment
 * through a menu click, then reads what the page was handed through the PostingWebView shadow: the
 * URL and form body given to postUrl, the JavaScript interfaces installed and the last evaluated
 * script. Bridge methods are called as page script would call them; replies show up as dialogs,
 * whose text is read from the latest dialog, and as backend request records. setUp starts the
 * backend before launching the activity, and tearDown clears the billing purchase token before
 * finishing the app.
 */
package com.teldato.livebets

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.text.Html
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.callback.ListenerAdapter
import app.callbacks.InfoJsBridge
import app.callbacks.JsBridge
import app.callbacks.UnlockJsBridge
import backend.Backend
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import java.net.HttpURLConnection
import java.net.URL
import java.util.TimeZone

/**
 * Installs PostingWebView as the shadow of every WebView the activity creates, so each page opened
 * through postUrl is recorded.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [InfoFragmentTest.PostingWebView::class])
class InfoFragmentTest {
    /** ShadowWebView does not record postUrl: this one does. */
    @Implements(WebView::class)
    class PostingWebView : ShadowWebView() {
        /**
         * Last url and body given to postUrl, null until then; Kotlin's String constructor decodes
         * the body as UTF-8.
         */
        var posted: Pair<String, String>? = null
        @Implementation fun postUrl(url: String, data: ByteArray) { posted = url to String(data) }
    }

    private lateinit var backend: Backend
    private lateinit var activity: MainActivity
    private val google = "/ajax/livebets_google_actions.php"
    private val subscription = "/ajax/subscription_ajax.php"

    @Before
    fun setUp() {
        backend = startBackend()
        // The backend is started first, so requests the activity makes from launch onward reach
        // it.
        activity = launchMain().get()
    }

    @After
    fun tearDown() {
        // Reset before the app finishes so a token fed in by one test does not carry into the
        // next.
        BillingManager.getInstance(activity).purchaseToken = ""
        finishApp(backend)
    }

    private fun prefs() = activity.getSharedPreferences("LiveBets_Config", Context.MODE_PRIVATE)

    /**
     * Opens an Info page as a user would, waits until navigation reaches frInfo, then takes the
     * nav host's newest child fragment, the one just shown.
     */
    private fun menuClick(id: Int): InfoFragment {
        activity.mainMenu.contentView.findViewById<View>(id).performClick()
        idleUntil { activity.navController.currentDestination!!.id == R.id.frInfo }
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main)!!
        return host.childFragmentManager.fragments.last() as InfoFragment
    }

    private fun web(info: InfoFragment) = Shadow.extract<PostingWebView>(info.webView)

    /**
     * Null while there is no dialog yet, so the waiting comparison in confirmAndAwait works before
     * a reply dialog exists.
     */
    private fun dialogText() =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.textMessage)?.text?.toString()

    /**
     * Dialog strings are HTML resources; their compact-mode plain text is what the dialog shows.
     */
    private fun html(id: Int) = Html.fromHtml(activity.getString(id), Html.FROM_HTML_MODE_COMPACT).toString()

    /** Clicks the latest dialog's positive button and waits for the reply's dialog. */
    private fun confirmAndAwait(question: Int): String {
        assertEquals(html(question), dialogText())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnAllSports).performClick()
        // The reply replaces the question in the latest dialog; assertTrue fails the test if
        // idleUntil gives up first.
        assertTrue(idleUntil { dialogText() != html(question) })
        return dialogText()!!
    }

    @Test
    fun statsFromMenuPostsFormDataToTheUrlAndShowsTheCaption() {
        // apply suffices: in-memory preferences see the values at once, before the menu click
        // reads them.
        prefs().edit().putString("RegId", "tok1").putString("Cookie", "PHPSESSID=s1").apply()
        val info = menuClick(R.id.mnStats)
        assertEquals("Stats", info.binding!!.txtTitle.text.toString())
        val url = "https://betting-service.example/livebettingbot/stat.php"
        // Form fields are joined with & and not URL-encoded; lang and timezone come at run time
        // from App.language and the JVM default zone.
        assertEquals(url to "device_app=livebets&lang=${App.language}&device_token=tok1&timezone=${TimeZone.getDefault().id}",
            web(info).posted)
        // The stored Cookie preference is copied into the platform CookieManager for the web
        // view's requests.
        assertTrue(CookieManager.getInstance().getCookie("https://sportsapp.example")!!.contains("PHPSESSID=s1"))
        // The Stats page gets UnlockJsBridge as Android and, unlike Settings, no btnUnsubscribe
        // interface.
        assertTrue(web(info).getJavascriptInterface("Android") is UnlockJsBridge)
        assertNull(web(info).getJavascriptInterface("btnUnsubscribe"))
        // The loading view shows while a page loads, hides when it is done.
        val progress = info.binding!!.progressBar
        // The shadowed web view never loads a page, so the test fires the client callbacks itself.
        web(info).webViewClient.onPageStarted(info.webView, url, null)
        assertEquals(View.VISIBLE, progress.visibility)
        web(info).webViewClient.onPageFinished(info.webView, url)
        assertEquals(View.GONE, progress.visibility)
        // floatBtnUp scrolls the page back to the top from any offset.
        info.webView.scrollTo(0, 300)
        info.binding!!.floatBtnUp.performClick()
        assertEquals(0, info.webView.scrollY)
        info.binding!!.imgBack.performClick()
        assertTrue(idleUntil { activity.navController.currentDestination!!.id == R.id.frPicks })
    }

    @Test
    fun settingsSavedShowsItsDialogAndSetsToReload() {
        prefs().edit().putBoolean("logged", true).putBoolean("toReload", true).apply()
        val info = menuClick(R.id.mnSettings)
        assertEquals("Settings", info.binding!!.txtTitle.text.toString())
        // Opening Settings clears toReload; the save reply below sets it again.
        assertFalse(prefs().getBoolean("toReload", true))
        assertTrue(web(info).getJavascriptInterface("btnUnsubscribe") is JsBridge)
        (web(info).getJavascriptInterface("Android") as InfoJsBridge).onSettingsSaveClick(0)
        assertEquals(html(R.string.settings_save_success), dialogText())
        assertTrue(prefs().getBoolean("toReload", false))
    }

    @Test
    fun cancelSubscriptionReachesTheBackendShowsItsMessageAndBroadcasts() {
        // The user's purchase token equals the one in the Play purchase fed in next.
        val user = backend.addUser("g@mail.example", "pw", "G", "U").subscribe("google", 7)
        user.purchaseToken = "ptok"
        // The test hands in the Play purchase the billing library cannot give under Robolectric.
        ListenerAdapter(4, BillingManager.getInstance(activity)).onQueryPurchasesResponse(
            BillingResult.newBuilder().setResponseCode(0).build(),
            listOf(Purchase("""{"productId":"livebets_week","purchaseToken":"ptok"}""", "sig")))
        // Collects this test's broadcasts on the custom event action.
        val got = ArrayList<Intent>()
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { got.add(i) }
        }, IntentFilter("com.teldato.livebets.CUSTOM_EVENT"))
        prefs().edit().putBoolean("logged", true).apply()
        val info = menuClick(R.id.mnSettings)
        (web(info).getJavascriptInterface("Android") as InfoJsBridge).onCancelSubscription()
        val shown = confirmAndAwait(R.string.cancel_question)
        // The Play cancel request carries the package name, the product id from the purchase JSON,
        // its token, oper cancel and the app language.
        val params = backend.lastParams(google)
        assertEquals(listOf("com.example.livebets", "livebets_week", "ptok", "cancel", App.language),
            listOf("packageName", "subscriptionId", "purchaseToken", "oper", "lang").map { params[it] })
        // Passing shown as the assertion message prints the actual reply when the month name, day,
        // year and time pattern fails to match.
        assertTrue(shown, shown.matches(Regex("Your subscription was cancelled\\. It stays active until \\w+ \\d+, \\d{4} .+")))
        assertFalse(user.renewing)
        // The broadcast can come after the dialog, so the test idles until one arrives.
        idleUntil { got.isNotEmpty() }
        assertEquals("cancel", got.single().getStringExtra("Unsubscribe"))
        assertEquals(shown, got.single().getStringExtra("UserMessage"))
        assertTrue(web(info).lastEvaluatedJavascript.contains("$('#aCancel').hide()"))
        // The progress bar ends INVISIBLE after a bridge request, unlike the GONE set when a page
        // finishes.
        assertEquals(View.INVISIBLE, info.binding!!.progressBar.visibility)
    }

    @Test
    fun errorRepliesShowTheirMessage() {
        prefs().edit().putBoolean("logged", true).apply()
        val info = menuClick(R.id.mnSettings)
        val bridge = web(info).getJavascriptInterface("Android") as InfoJsBridge
        // No Play purchase: the Google-actions reply is an error with error_msg.
        bridge.onRevokeSubscription()
        // Revoke asks revoke_question first; the reply's error_msg is shown as it stands.
        assertEquals("No Google Play subscription matches this purchase.", confirmAndAwait(R.string.revoke_question))
        assertEquals("revoke", backend.lastParams(google)["oper"])
        // A failed request shows the timeout text.
        backend.override(google, 500, "down")
        bridge.onCancelSubscription()
        assertEquals(activity.getString(R.string.err_request_timeout), confirmAndAwait(R.string.cancel_question))
        // The subscription reply without a session: error_msg.
        (web(info).getJavascriptInterface("btnUnsubscribe") as JsBridge).performClick("1")
        // No Cookie preference is stored in this test, so the subscription request goes without a
        // session.
        assertEquals("Please log in first.", confirmAndAwait(R.string.cancel_question))
        assertEquals(View.INVISIBLE, info.binding!!.progressBar.visibility)
    }

    @Test
    fun unsubscribeOpensAStoredDirectLinkElseSendsTheSubscriptionRequest() {
        val user = backend.addUser("d@mail.example", "pw", "D", "U").subscribe("direct", 7)
        // A real login request yields a session cookie; substringBefore keeps only name=value and
        // drops the cookie attributes.
        val login = URL("https://service.example/vipclub/do_login.php").openConnection() as HttpURLConnection
        login.doOutput = true
        login.outputStream.use { it.write("emailaddress=d@mail.example&password=pw".toByteArray()) }
        val cookie = login.getHeaderField("Set-Cookie").substringBefore(';')
        val link = "https://service.example/vipclub/livebets_app/subscription.php?uid=7"
        prefs().edit().putBoolean("logged", true).putString("Cookie", cookie).putString("sub_direct_link", link).apply()
        val info = menuClick(R.id.mnSettings)
        val bridge = web(info).getJavascriptInterface("btnUnsubscribe") as JsBridge
        // With sub_direct_link stored, the click opens it with ACTION_VIEW and sends no
        // subscription request.
        bridge.performClick("2")
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to Uri.parse(link), opened.action to opened.data)
        assertEquals(0, backend.requestCount(subscription))
        // Without the link the same click falls back to the subscription request.
        prefs().edit().remove("sub_direct_link").apply()
        bridge.performClick("2")
        val shown = confirmAndAwait(R.string.cancel_question)
        assertTrue(shown, shown.startsWith("Your subscription was cancelled. It stays active until "))
        // The stored Cookie preference goes out as the request's cookie; with that session the
        // backend stops the user's renewal.
        assertEquals(cookie, backend.lastRequest(subscription).cookie)
        assertEquals("1", backend.lastParams(subscription)["oper"])
        assertFalse(user.renewing)
        assertTrue(web(info).lastEvaluatedJavascript.contains("$('#sCancel').hide()"))
    }

    @Test
    fun mailtoLinkYieldsAnEmailChooserAndUnlockOpensRegister() {
        val info = menuClick(R.id.mnHelp)
        assertEquals("Help", info.binding!!.txtTitle.text.toString())
        // A minimal main-frame request whose only field of interest is the mailto URL.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("mailto:help@vendor.example")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // True means the client handled the link, so the web view does not load it.
        assertTrue(web(info).webViewClient.shouldOverrideUrlLoading(info.webView, request))
        val chooser = shadowOf(activity).nextStartedActivity
        // The chooser wraps an email intent of type message/rfc822 carrying the link's address and
        // a fixed subject.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Send email", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString())
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("message/rfc822", mail.type)
        assertEquals(listOf("help@vendor.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("Question about the app", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // Page script calls the bridge on a thread of the web view's, not on the main thread.
        Thread { (web(info).getJavascriptInterface("Android") as UnlockJsBridge).onUnlock() }.apply { start(); join() }
        // The main thread sees the navigation after the worker thread has finished, so onUnlock's
        // work reaches the main looper from any thread.
        assertTrue(idleUntil { activity.navController.currentDestination!!.id == R.id.frRegister })
    }
}
