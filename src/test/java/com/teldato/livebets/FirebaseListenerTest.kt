/*
 * Feeds the push-message service the messages and tokens Firebase would deliver, calling
 * onMessageReceived and onNewToken directly on a service built in setUp. Results are read from
 * three shared places: notifications on the shadow NotificationManager after idling the main
 * looper, intents caught by a local receiver for the custom event action, and the LiveBets_Config
 * preferences. setUp fixes the default zone at UTC so formatted game times come out the same on
 * every machine, and tearDown restores the zone and unregisters the receiver.
 */
package com.teldato.livebets

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

/** Push: the host creates the messaging service and hands it messages and tokens as Firebase would. */
@RunWith(RobolectricTestRunner::class)
class FirebaseListenerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Same preferences file the service keeps logged, pushId and RegId in; tests seed and inspect
     * it directly.
     */
    private val prefs = context.getSharedPreferences("LiveBets_Config", Context.MODE_PRIVATE)
    /**
     * Every intent sent on the custom event action, in arrival order; JUnit makes a new instance
     * per test, so each test starts with an empty list.
     */
    private val broadcasts = mutableListOf<Intent>()
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) { broadcasts.add(intent) }
    }
    private lateinit var service: FirebaseListener
    /**
     * Read when the instance is built, before setUp changes it, so tearDown can give the JVM-wide
     * default back to later tests.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // Registered before anything is received so every broadcast during the test lands in the
        // list.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, IntentFilter("com.teldato.livebets.CUSTOM_EVENT"))
        service = Robolectric.setupService(FirebaseListener::class.java)
    }

    @After
    fun tearDown() {
        TimeZone.setDefault(zone)
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    /**
     * Wraps the JSON text as the single data entry under key data, the shape signal and promo
     * payloads take; the builder needs a destination, which plays no part in the checks.
     */
    private fun receive(data: String) = service.onMessageReceived(RemoteMessage.Builder("app@fcm").addData("data", data).build())

    private fun notifications(): List<Notification> {
        // Runs whatever is queued on the main looper first, so notifications posted through it are
        // counted.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
    }

    /**
     * Expanded BigTextStyle body; a missing extra becomes the text null instead of throwing.
     */
    private fun Notification.bigText() = extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString()

    @Test
    fun signalIsNotifiedOnItsSportChannelAndBroadcast() {
        val signal = JSONObject().put("post_type", 0).put("sport", "NHL").put("name1", "Lions").put("name2", "Tigers")
            .put("game_start", "_2024-05-01 20:00:00_").put("date", "2024-05-01 19:55:00").put("line", "1.85")
            .put("bet", "Over 2.5").put("score_str", "1:0")
        receive(JSONObject().put("signal_data", signal).toString())

        val n = notifications().single()
        // The channel comes from the sport group, not the league code: NHL maps to HOCKEY, giving
        // HOCKEY_id.
        assertEquals("HOCKEY_id", n.channelId)
        val title = n.extras.getCharSequence(NotificationCompat.EXTRA_TITLE) as Spanned
        assertEquals("New signal: HOCKEY", title.toString())
        // Exactly one bold span may cover the title, so the title is styled rather than plain.
        assertEquals(Typeface.BOLD, title.getSpans(0, title.length, StyleSpan::class.java).single().style)
        // 20:00 in New York (EDT) is 00:00 UTC the next day.
        assertEquals("Lions vs Tigers\nMay 2, 2024 12:00 AM UTC\n\n✅ Over 2.5\nOdd Range: 1.7 - 1.95\nCurrent Score: 1:0",
            n.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())
        // Tapping opens MainActivity with the payload under openPush, whose localGameDate is the
        // game day after conversion to the device zone, here the next UTC day.
        val opened = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertEquals("2024-05-02", JSONObject(opened.getStringExtra("openPush")!!).getString("localGameDate"))

        // The broadcast keeps the day from the raw date field as gameDate and leaves the pick
        // lines out of text, so it differs from the notification in both.
        val sent = JSONObject(broadcasts.single().getStringExtra("new_signal")!!)
        assertEquals("Lions vs Tigers\nMay 2, 2024 12:00 AM UTC", sent.getString("text"))
        assertEquals("2024-05-01", sent.getString("gameDate"))
        // pushId is stored as 1 after the first signal notification.
        assertEquals(1, prefs.getInt("pushId", 0))

        // A settled signal (other post types) only reaches the feed.
        receive(JSONObject().put("signal_data", signal.put("post_type", 2)).toString())
        // Still one notification: the post_type 2 message posted nothing new but was broadcast.
        assertEquals(1, notifications().size)
        assertEquals("2", JSONObject(broadcasts[1].getStringExtra("new_signal")!!).getString("post_type"))
    }

    @Test
    fun promoIsBroadcastAndNotifiedOnlyForALoggedOutUser() {
        val promo = JSONObject().put("signal_data", JSONObject().put("promo", JSONObject().put("text", "Weekend 50%\nJoin now"))).toString()
        // commit writes synchronously, so the flag is in place before receive reads it.
        prefs.edit().putBoolean("logged", true).commit()
        receive(promo)
        assertTrue(notifications().isEmpty())
        assertTrue(broadcasts.isEmpty())

        prefs.edit().putBoolean("logged", false).commit()
        receive(promo)
        val n = notifications().single()
        assertEquals("default_id", n.channelId)
        // The body drops the first line of the promo text; the broadcast keeps the whole text,
        // whose part after the first newline is that body.
        assertEquals("Join now", n.bigText())
        assertEquals("Join now", JSONObject(broadcasts.single().getStringExtra("promo")!!).getString("text").substringAfter("\n"))
    }

    @Test
    fun plainNotificationIsShownOnTheDefaultChannel() {
        val bundle = Bundle().apply {
            putString("gcm.n.e", "1"); putString("gcm.n.title", "News"); putString("gcm.n.body", "Hello\nNew picks today")
        }
        service.onMessageReceived(RemoteMessage(bundle))
        val n = notifications().single()
        assertEquals("default_id", n.channelId)
        // The body's first line, not gcm.n.title, becomes the title, and the rest is the expanded
        // text.
        assertEquals("Hello", n.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString())
        assertEquals("New picks today", n.bigText())
        assertTrue(broadcasts.isEmpty())
    }

    @Test
    fun malformedDataPostsNothing() {
        // A truncated JSON payload must not throw out of onMessageReceived.
        receive("{\"signal_data\": {\"post_type\": 0,")
        // A signal without its odd line is dropped too.
        receive(JSONObject().put("signal_data", JSONObject().put("post_type", 0).put("sport", "MLB")
            .put("name1", "A").put("name2", "B").put("game_start", "").put("date", "2024-05-01")).toString())
        assertTrue(notifications().isEmpty())
        assertTrue(broadcasts.isEmpty())
    }

    @Test
    fun newTokenReachesTheBackendAndIsStored() {
        val backend = startBackend()
        // try/finally so finishApp runs even when an assertion fails.
        try {
            prefs.edit().putString("RegId", "old-token").commit()
            service.onNewToken("new-token")
            assertEquals("new-token", prefs.getString("RegId", ""))
            val path = "/ajax/firebase_token_changed.php"
            // Passes once the backend has counted exactly one token-change request; the old_token
            // sent is the RegId stored before the call.
            assertTrue(idleUntil { backend.requestCount(path) == 1 })
            val params = backend.lastParams(path)
            assertEquals("old-token", params["old_token"])
            assertEquals("livebets", params["device_app"])
            assertEquals("new-token", backend.device("new-token").token)
        } finally {
            finishApp(backend)
        }
    }
}
