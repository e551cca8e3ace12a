/*
 * Hosts the app's navigation graph and a full-screen popup side menu, and runs app-wide setup when
 * created: preferences, the billing helper, the notification permission prompt, install-referrer
 * capture and registration of the push token with the backend. onCreate builds mainMenu and sets
 * currentMenuItem. changeLanguage, showStats, highlightMenuItem and the broadcast receiver all
 * read these, so they must not run before onCreate has finished. Screens talk to each other
 * through a local broadcast on one custom action: onFiltersApplied sends on it, and the receiver
 * registered in onCreate acts only on its unlock, stats and return-to-home extras. A language
 * change restarts the activity with the current destination id in the intent, and onCreate then
 * navigates there instead of repeating referrer capture and registration.
 */
package com.teldato.livebets

import app.callback.ListenerAdapter
import app.callback.FragmentCallback
import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.callbacks.LocaleAwareActivity
import app.callbacks.MakeSpecialOfferRef
import app.callbacks.MainMenuChartsListener
import app.callbacks.MainMenuClickListener
import app.callbacks.MainMenuDismissListener
import app.callbacks.MainMenuItemListener
import app.callbacks.MenuClickListener
import app.callbacks.UiUtils
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.firebase.messaging.FirebaseMessaging
import app.listeners.MultiCallback
import com.teldato.livebets.databinding.MainActivityBinding
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * Receives filter results from FilterDialogFragment through onFiltersApplied.
 */
class MainActivity : LocaleAwareActivity(), FilterDialogFragment.FilterListener {
    /**
     * Keeps sendRegistrationToServer from sending overlapping requests. It is set before each
     * POST, and in this class it is cleared only by the error listener.
     */
    private var registering = false
    /**
     * Push token. While it is empty, sendRegistrationToServer returns without sending anything.
     */
    @JvmField var regId = ""
    /**
     * Filled asynchronously by InstallReferrerListener on first launch. It is sent as a parameter
     * only when non-empty, so a registration that runs before the referrer arrives goes out
     * without it.
     */
    private var referrerUrl = ""
    lateinit var navController: NavController
    lateinit var binding: MainActivityBinding
    lateinit var mainMenu: PopupWindow
    lateinit var currentMenuItem: TextView
    lateinit var filterDialog: FilterDialogFragment
    /**
     * Restored from prefs in onCreate and saved again in onFiltersApplied.
     */
    @JvmField var showUnconfirmed = false
    /**
     * Held only in memory, so each new instance, including the one changeLanguage starts, begins
     * at "ALL".
     */
    @JvmField var selectedSport = "ALL"
    lateinit var iapHelper: BillingManager
    lateinit var prefs: SharedPreferences
    private lateinit var broadcastReceiver: BroadcastReceiver

    /**
     * Reads the install referrer once the service connects, saves it to both the field and prefs,
     * and then closes the client.
     */
    class InstallReferrerListener(private val client: InstallReferrerClient, private val activity: MainActivity) : InstallReferrerStateListener {
        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                try {
                    val response: ReferrerDetails = client.installReferrer
                    activity.referrerUrl = response.installReferrer
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
                // Runs even when the read above threw, so in that case the pref receives the
                // field's earlier value, normally "".
                activity.prefs.edit().putString("referrerUrl", activity.referrerUrl).apply()
            }
            // Close the connection.
            client.endConnection()

        }

        /**
         * Reconnects with this same listener, so setup can finish on a later attempt.
         */
        override fun onInstallReferrerServiceDisconnected() {
            // Try to restart the connection.
            client.startConnection(this)
        }


    }

    /**
     * Ignores its string argument. It opens an email chooser whose subject is the timeout error
     * and whose body is whatever message.element holds when invoke runs, then closes the activity.
     */
    class TimeoutEmailHandler(private val activity: MainActivity, private val message: Ref.ObjectRef<String>) : Lambda<Any?>(1), Function1<String, Any?>  {
        override fun invoke(it: String): Any? {
            val emailIntentBuilder = ShareCompat.IntentBuilder(activity)
            emailIntentBuilder.apply {
                setType("message/rfc822")
                emailIntentBuilder.addEmailTo("support@betting-service.example")
                setSubject(activity.getString(R.string.err_timeout))
                setText(message.element)
                setChooserTitle(activity.getString(R.string.send_email))
                emailIntentBuilder.startChooser()
            }
            // The activity finishes right after the chooser is launched, so the user does not come
            // back to this screen.
            activity.finish()
            return Unit
        }

    }

    /**
     * Works the same way as TimeoutEmailHandler, but the subject and body are fixed start-error
     * strings.
     */
    class StartErrorEmailHandler(private val activity: MainActivity) : Lambda<Any?>(1), Function1<String, Any?>  {
        override fun invoke(it: String): Any? {
            val emailIntentBuilder = ShareCompat.IntentBuilder(activity)
            emailIntentBuilder.apply {
                setType("message/rfc822")
                emailIntentBuilder.addEmailTo("support@betting-service.example")
                setSubject(activity.getString(R.string.err_starting))
                setText(activity.getString(R.string.err_response))
                setChooserTitle(activity.getString(R.string.send_email))
                emailIntentBuilder.startChooser()
            }
            activity.finish()
            return Unit
        }

    }

    /**
     * Posts the push token, app name, an operation code, the current language and, if known, the
     * referrer to the backend.
     */
    fun sendRegistrationToServer() {
        if(regId == "") {
            return
        }
        if (registering) {
            return
        }

        registering = true

        // A new request queue is created on every call.
        val queue = Volley.newRequestQueue(this)
        // The token posted is the one stored under "RegId", read after the guard above, not the
        // field value that the guard checked.
        regId = prefs.getString("RegId", "").toString()
        val request = object : StringRequest(Request.Method.POST,
            "https://betting-service.example/vipclub/livebets_android_app.php/",
            MultiCallback(5, this) as Response.Listener<String>,
            Response.ErrorListener { error ->
                registering = false
                // A network or server error shows the failure dialog; its button mails support.
                FragmentCallback(0, this@MainActivity).onErrorResponse(error)
            }) {
            // The map starts out empty, so the result is either a map with just the stored Cookie,
            // when one is saved and non-empty, or an empty map.
            override fun getHeaders(): Map<String, String> {
                var headers: Map<String, String> = HashMap()
                if (prefs.contains("Cookie")) {
                    val cookie: String? = prefs.getString("Cookie", "")
                    if(cookie != "" && cookie != null) {
                        if (headers.isEmpty()) {
                            headers = Collections.singletonMap(
                                "Cookie", cookie
                            )
                        } else {
                            val newMap: MutableMap<String, String> = LinkedHashMap(headers)
                            newMap["Cookie"] = cookie
                            headers = newMap
                        }
                    }
                }
                return headers
            }

            // Volley calls this when it builds the body, so regId, referrerUrl and App.language
            // are read at send time, not when the request is created.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["device_token"] = regId
                params["device_app"] = "livebets"
                params["oper"] = "3"
                params["lang"] = App.language

                if(referrerUrl != "") {
                    params["referrerUrl"] = referrerUrl
                }

                return params
            }
        }
        // With zero retries and the default timeout, a slow POST is not sent again. It goes
        // straight to the error listener, which clears registering.
        request.setRetryPolicy(DefaultRetryPolicy(
            DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        queue.add(request)

    }

    @SuppressLint("DetachAndAttachSameFragment")
    fun changeLanguage(newLanguage:String){
        if(newLanguage == App.language || !UiUtils.SUPPORTED_LANGUAGES.contains(newLanguage)) {
            return
        }
        App.language = newLanguage

        val txtEnglishLang = mainMenu.contentView.findViewById<TextView>(R.id.txtEnglish)
        val txtSpanishLang = mainMenu.contentView.findViewById<TextView>(R.id.txtSpanish)

        // Any language other than "en" gets the Spanish-label bolding here.
        if(newLanguage == "en") {
            txtEnglishLang.typeface = resources.getFont(R.font.kanit_bold)
            txtSpanishLang.typeface = resources.getFont(R.font.kanit_regular)
        } else {
            txtEnglishLang.typeface = resources.getFont(R.font.kanit_regular)
            txtSpanishLang.typeface = resources.getFont(R.font.kanit_bold)
        }

        mainMenu.dismiss()
        // The !! throws if the controller has no current destination.
        val currentDestId = navController.currentDestination!!.id
        // onCreate looks for this extra and navigates to it, which skips the first-launch and
        // token-registration path.
        intent.putExtra("destination", currentDestId)
        this.finish()
        // Zero transitions on both sides of finish and restart make the reload look instant.
        overridePendingTransition(0,0)
        startActivity(intent)
        overridePendingTransition(0,0)
    }

    /**
     * The "logged" pref decides the target: the settings page in the info screen, marked with
     * "is_settings" as the string "1", or the login screen.
     */
    fun openSettingsOrLogin() {
        if(prefs.getBoolean("logged", false)) {
            navController.navigate(R.id.action_global_frInfo, bundleOf(
                "caption" to resources.getString(R.string.action_settings),
                "url" to "https://betting-service.example/vipclub/livebets_app/settings.php", "is_settings" to "1"))
        }
        else {
            navController.navigate(R.id.action_global_frLogin, null)
        }
    }

    /**
     * Highlights the Stats menu entry, then opens the stats page in the info screen. The broadcast
     * receiver calls this for "show_stats".
     */
    fun showStats() {
        val item = mainMenu.contentView.findViewById<TextView>(R.id.mnStats)
        highlightMenuItem(item)
        navController.navigate(R.id.action_global_frInfo, bundleOf("caption" to resources.getString(R.string.action_stats), "url" to "https://betting-service.example/livebettingbot/stat.php"))
    }

    /**
     * Resets the previous item to Dark2 and colors the new one Accent. Passing the already-current
     * item leaves it Accent.
     */
    fun highlightMenuItem(item: TextView) {
        currentMenuItem.setTextColor(resources.getColor(R.color.Dark2, this.theme))
        currentMenuItem = item
        currentMenuItem.setTextColor(resources.getColor(R.color.Accent, this.theme))
    }

    /**
     * Only showUnconfirmed is saved. A bundle without "sport" falls back to "ALL", and one without
     * "showUnconfirmed" to false.
     */
    override fun onFiltersApplied(bundle:Bundle) {
        mainMenu.dismiss()
        selectedSport = bundle.getString("sport", "ALL")
        showUnconfirmed = bundle.getBoolean("showUnconfirmed", false)
        prefs.edit().putBoolean("showUnconfirmed", showUnconfirmed).apply()
        val intent = Intent("com.teldato.livebets.CUSTOM_EVENT")
        intent.putExtra("filter_by_sport", selectedSport)
        intent.putExtra("show_unconfirmed", showUnconfirmed)
        // This activity's own receiver also gets the broadcast, but it ignores it because it acts
        // only on its three extras.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only the layout binding is handled here; the toolbar is hidden right after.
        binding = MainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.visibility = View.GONE

        prefs = getSharedPreferences("LiveBets_Config", MODE_PRIVATE)
        showUnconfirmed = prefs.getBoolean("showUnconfirmed", false)

		// onDestroy ends the billing connection this helper holds.
		iapHelper = BillingManager.getInstance(this)
		
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main) as NavHostFragment
        navController = navHostFragment.navController

        val inflater = this.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with the coordinator as parent so layout params resolve, but not attached; the
        // popup owns the view.
        val sidebarView: View = inflater.inflate(R.layout.user_menu, binding.coordinateLayout, false)

        // create the popup window
        val width = LinearLayout.LayoutParams.MATCH_PARENT
        val height = LinearLayout.LayoutParams.MATCH_PARENT
        val focusable = true // lets taps outside the popup also dismiss it
        // MATCH_PARENT in both directions makes the side menu cover the whole screen.
        val popupWindow = PopupWindow(sidebarView, width, height)

        val txtEnglishLang = sidebarView.findViewById<TextView>(R.id.txtEnglish)
        val txtSpanishLang = sidebarView.findViewById<TextView>(R.id.txtSpanish)

        // Unlike changeLanguage, a language that is neither "en" nor "es" leaves both labels in
        // their layout typeface.
        if(App.language == "en") {
            txtEnglishLang.typeface = resources.getFont(R.font.kanit_bold)
            txtSpanishLang.typeface = resources.getFont(R.font.kanit_regular)
        } else if(App.language == "es") {
            txtEnglishLang.typeface = resources.getFont(R.font.kanit_regular)
            txtSpanishLang.typeface = resources.getFont(R.font.kanit_bold)
        }

        // Home is the highlighted item at start, which highlightMenuItem relies on.
        currentMenuItem = sidebarView.findViewById(R.id.mnHome)
        // Each entry gets a listener chosen by class and integer code, and one class is reused
        // with different codes for different entries.
        sidebarView.findViewById<View>(R.id.mnHome).setOnClickListener(MainMenuClickListener(this, 1))
        sidebarView.findViewById<View>(R.id.mnStats).setOnClickListener(MainMenuItemListener(this,0))
        sidebarView.findViewById<View>(R.id.mnCharts).setOnClickListener(MainMenuChartsListener(this, 0))
        sidebarView.findViewById<View>(R.id.mnFilters).setOnClickListener(MenuClickListener(this, 0))
        sidebarView.findViewById<View>(R.id.mnSubscriptions).setOnClickListener(MainMenuClickListener(this, 2))
        sidebarView.findViewById<View>(R.id.mnSettings).setOnClickListener(MainMenuDismissListener(this, 1))
        sidebarView.findViewById<View>(R.id.mnHelp).setOnClickListener(MainMenuItemListener(this,1))
        sidebarView.findViewById<View>(R.id.txtEnglish).setOnClickListener(MainMenuChartsListener(this, 1))
        sidebarView.findViewById<View>(R.id.txtSpanish).setOnClickListener(MenuClickListener(this, 1))
        sidebarView.findViewById<View>(R.id.txtGetOurApps).setOnClickListener(MainMenuClickListener(this, 3))
        sidebarView.findViewById<View>(R.id.imgCloseMenu).setOnClickListener(MainMenuDismissListener(this, 0))
		
        popupWindow.animationStyle = R.style.popup_window_animation
        popupWindow.isFocusable = focusable
        popupWindow.isOutsideTouchable = true
        popupWindow.elevation = 20.0F

        mainMenu = popupWindow

        // The "lb_access" pref alone decides whether the get-our-apps entry is shown.
        if(prefs.getBoolean("lb_access", false)) {
			mainMenu.contentView.findViewById<View>(R.id.txtGetOurApps).visibility = View.VISIBLE
        } else {
			mainMenu.contentView.findViewById<View>(R.id.txtGetOurApps).visibility = View.GONE
        }

        binding.btnMenu.setOnClickListener(MainMenuClickListener(this, 0))

        // Created here but not shown; the menu shows it later.
        filterDialog = FilterDialogFragment()

        //Android 13+ POST_NOTIFICATION permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 0 means the user has never been asked. onRequestPermissionsResult saves 1 or -1, so
            // the prompt appears at most once per install, and request code 1 links the two.
            if (prefs.getInt("NotificationRule", 0)  == 0) {
                val permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                if (permissionState == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
                }
            }
        }

        // This extra is present only after a changeLanguage restart, so the default id is never
        // used.
        if(this.intent.hasExtra("destination")) {
            val destinationId = this.intent.getIntExtra("destination", R.id.action_global_frPicks)
            navController.navigate(destinationId,  bundleOf("sport" to selectedSport))
        } else {

            // The first-launch mark is written right after the connection starts. If that
            // connection never completes, the referrer is not asked for again on later launches.
            if(!prefs.contains("appFirstLaunch")) {
                val referrerClient = InstallReferrerClient.newBuilder(this).build()
                referrerClient.startConnection(InstallReferrerListener(referrerClient, this))
                prefs.edit().putLong("appFirstLaunch", Date().time).apply()
            }

            regId = prefs.getString("RegId", "").toString()
            Log.d("INFO ------- saved token ", regId)
            // With no saved token, a fresh one is requested from Firebase Messaging; otherwise
            // registration runs at once with the saved one.
            if(regId == "") {
                FirebaseMessaging.getInstance().token.addOnCompleteListener(ListenerAdapter(7, this))
            } else {
                sendRegistrationToServer()
            }
        }

        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Handle the broadcast message
                if(intent.hasExtra("unlock")) {
                    navController.navigate(R.id.action_global_frRegister, null);
                }
                if(intent.hasExtra("show_stats")) {
                    showStats()
                }
				// Restores the Home highlight when another screen reports that it has returned
				// home.
				if(intent.hasExtra("return_to_home")) {
					val homePage = mainMenu.contentView.findViewById<TextView>(R.id.mnHome)
					highlightMenuItem(homePage)
				}
            }
        }

        // Register the receiver to listen for broadcasts with a specific action
        val filter = IntentFilter("com.teldato.livebets.CUSTOM_EVENT")
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter)

        val handler = Handler(Looper.getMainLooper())
        // Shows the offer 90000 ms (90 seconds) after creation. offerSpecialPrice checks
        // isFinishing, which covers a callback that fires while the activity is closing.
        handler.postDelayed({ offerSpecialPrice() }, 90000)
    }

    /** A visitor who has not logged in is offered the special price; accepting opens registration with it. */
    private fun offerSpecialPrice() {
        // Logged-in users never see the offer.
        if (isFinishing || prefs.getBoolean("logged", false)) {
            return
        }
        // The price comes from prefs and falls back to "3.49" when none is stored. Choosing
        // subscribe runs MakeSpecialOfferRef, and the empty third argument leaves that slot blank.
        UiUtils.showDialog(this, getString(R.string.special_offer, prefs.getString("Price_special", "3.49")),
            getString(R.string.subscribe), "", MakeSpecialOfferRef(this) as (String) -> Unit, getString(R.string.close))
    }

    override fun onDestroy() {
        // Unregisters first so that no broadcast reaches an activity that is being destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		// Close the billing connection if it is still open
		val billingClient = iapHelper.billingClient
		// The connection is ended only when the client is ready, and the helper's reference is
		// then cleared.
		if (billingClient != null && billingClient.isReady) {
			billingClient.endConnection()
			iapHelper.billingClient = null
		}
		super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Handle the permission request results here
        if (requestCode == 1) {
            // A grant stores 1. A denial stores -1, and so does an empty result, such as a
            // cancelled dialog, since grantResults[0] is then never read.
            prefs.edit().putInt("NotificationRule", if((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) 1 else -1).apply()
        }
    }
}
