/*
 * Turns Firebase Cloud Messaging pushes into Android notifications and in-app local broadcasts,
 * and reports token changes to a server. onMessageReceived parses the JSON carried under the
 * "data" key: a "promo" object goes to handlers inside the app and may raise a default-channel
 * notification through showNotification, while other signal objects go to handleSignal.
 * handleSignal formats the signal, posts it on a channel named after its sport and then broadcasts
 * the enriched JSON. Both notification paths share the "pushId" counter in the "LiveBets_Config"
 * preferences, which supplies unique notification IDs. onNewToken posts the old and new tokens
 * through TokenChangedRequest and then stores the new token as "RegId".
 */
package com.teldato.livebets

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.TimeZone
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject
import app.callbacks.UiUtils

class FirebaseListener : FirebaseMessagingService() {

    /**
     * Only a "data" entry whose value parses as JSON and contains "signal_data" is acted on; a
     * message with no "data" key falls back to its notification body, if there is one.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        val extras = message.data

        if (extras.keys.contains("data")) {
            val extra = extras["data"].toString()

            var jsonObject: JSONObject

            try {
                jsonObject = JSONObject(extra)
            } catch (e: JSONException) {
                // An unparsable payload is dropped silently, with no log entry.
                return
            }

            if (jsonObject.has("signal_data")) {

                try {
                    jsonObject = jsonObject.getJSONObject("signal_data")

                    if (jsonObject.has("promo")) {
                        val prefs: SharedPreferences = getSharedPreferences("LiveBets_Config", Context.MODE_PRIVATE)

                        // Logged-in users get neither the promo broadcast nor its notification.
                        if(prefs.getBoolean("logged", false)) return

                        val intent = Intent("com.teldato.livebets.CUSTOM_EVENT")
                        intent.putExtra("promo", jsonObject["promo"].toString())
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

                        // The promo value is parsed again from its string form, so it works
                        // whether it arrived as a nested object or as a JSON string; anything else
                        // yields null and no notification.
                        var promoObj = try {
                            JSONObject(jsonObject["promo"].toString())
                        } catch (e: JSONException) {
                            null
                        }

                        if (promoObj != null && promoObj.has("text")) {
                            val title = promoObj.getString("text")

                            showNotification(null, title)
                        }
                    }else if (extra != "" ) {
                        handleSignal(jsonObject)
                    }

                } catch (ex: JSONException) {
                    Log.d("PUSH error info: ", extras.toString())
                }

            }

        } else if (message.notification != null && message.notification!!.body != null) {
            // A notification-only message is shown with its title and body through the default
            // channel.
            showNotification(message.notification!!.title, message.notification!!.body!!)
        }
    }

    override fun onNewToken(newToken: String) {
        Log.d("INFO", "New TOKEN")

        val sharedPreferences = getSharedPreferences("LiveBets_Config", Context.MODE_PRIVATE)
        // The previous token is read before the request is built, so the server receives both
        // tokens.
        val oldToken = sharedPreferences.getString("RegId", "").toString()

        val queue = Volley.newRequestQueue(this)
        val responseListener = Response.Listener<String> { }
        val errorListener = Response.ErrorListener { }

        val tokenRequest = TokenChangedRequest(oldToken, newToken, responseListener, errorListener)

        val socketTimeout = 0
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        tokenRequest.setRetryPolicy(policy)
        queue.add(tokenRequest)

        // The new token is stored right away, whatever the asynchronous request returns, and
        // becomes the old token on the next rotation.
        sharedPreferences.edit().putString("RegId", newToken).apply()
    }

    /**
     * Only a signal whose "post_type" is the string "0" raises a notification; every signal is
     * broadcast afterwards, including any keys added here.
     */
    fun handleSignal(signalData: JSONObject) {
        if (signalData.has("post_type") && signalData["post_type"].toString() == "0") {
            var sport:String = ""
            when (signalData["sport"].toString()){
                "KHL" ->  sport = "HOCKEY"
                "NHL" ->  sport ="HOCKEY"
                "MLB" ->  sport ="BASEBALL"
                "AM_FOOTBALL" ->  sport ="AMERICAN FOOTBALL"
                "TAB_TENNIS"  ->  sport ="TABLE TENNIS"
                else ->  sport = signalData["sport"].toString()
            }
            val notificationTitle =  getString(R.string.new_signal, sport)
            var text = "${signalData["name1"]} vs ${signalData["name2"]}\n${signalData["game_start"]}"

            val boldTitle = SpannableString(notificationTitle)
            boldTitle.setSpan(StyleSpan(Typeface.BOLD), 0, notificationTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Keeps the part of "date" before its first space, or the whole value when it has no
            // space.
            signalData.put("gameDate", signalData["date"].toString().split(" ")[0])
            // The pattern has no ^ or $, so MULTILINE has no effect; since the dot does not match
            // a newline, a match runs greedily from the first underscore to the last underscore on
            // that same line.
            val pattern = Pattern.compile("_.*_", Pattern.MULTILINE)
            var match = pattern.matcher(text)
            var timeGame = if (match.find(0)) match.toMatchResult() else null

            if (timeGame != null) {
                var timeGame = timeGame.group();
                timeGame = timeGame.replace("_", "")
                // The whole underscore-wrapped date is replaced by its converted form
                text = pattern.matcher(text).replaceAll(UiUtils.convertDate(timeGame, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("America/New_York")))

                // "text" and "localGameDate" are added only when an underscore-wrapped start time
                // was found; the stored text holds just the teams and the converted time, because
                // the bet lines are appended after this.
                signalData.put("text", text)
                signalData.put("localGameDate", UiUtils.convertDateFormat(timeGame, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("America/New_York"), "yyyy-MM-dd", false))
            }

            // getString throws if "line" is missing, which ends the handler through the caller's
            // catch.
            val formattedValueRange =  UiUtils.formatValueRange(signalData.getString("line"))

            text += "\n\n✅ ${signalData["bet"]}\nOdd Range: $formattedValueRange\nCurrent Score: ${signalData["score_str"]}"

            val prefs: SharedPreferences = getSharedPreferences("LiveBets_Config", Context.MODE_PRIVATE)
            // The incremented counter serves as both the request code and the notification ID;
            // distinct request codes keep each PendingIntent, and the signal extra it carries,
            // from being reused by later notifications.
            val pushID: Int = prefs.getInt("pushId", 0) + 1

            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val notificationIntent = Intent(this, MainActivity::class.java)
            notificationIntent.putExtra("openPush", signalData.toString())

            val pendingIntent: PendingIntent = PendingIntent.getActivity(
                this,
                pushID,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE
            )

            // Spaces are removed, so "AMERICAN FOOTBALL" gives the channel ID
            // "AMERICANFOOTBALL_id"; each sport gets its own user-visible channel.
            val CHANNEL_ID = "${sport}_id".replace(" ", "")
            val name: CharSequence = sport
            val importance = NotificationManager.IMPORTANCE_DEFAULT

            val mChannel = NotificationChannel(CHANNEL_ID, name, importance)
            mChannel.enableLights(true)
            mChannel.lightColor = Color.RED
            mChannel.enableVibration(true)

            // Creating a channel whose ID already exists does not reset the user's settings for
            // it, so this is repeated on every push.
            notificationManager.createNotificationChannel(mChannel)

            val icon = BitmapFactory.decodeResource(resources, R.drawable.push_logo)

            val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setAutoCancel(true)
                .setContentTitle(boldTitle)
                .setStyle(NotificationCompat.BigTextStyle().bigText((text)))
                .setSmallIcon(R.drawable.small_logo_s)
                .setContentText(text)
                .setLargeIcon(icon)
                .setChannelId(CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .build()

            notificationManager.notify(pushID, notification)

            // The counter is saved only after notify, so a failure before this point leaves it
            // unchanged.
            prefs.edit().putInt("pushId", pushID).apply()
        }

        val intent = Intent("com.teldato.livebets.CUSTOM_EVENT")
        intent.putExtra("new_signal", signalData.toString())
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    fun showNotification(title: String?, msg: String) {
        val prefs: SharedPreferences = getSharedPreferences("LiveBets_Config", Context.MODE_PRIVATE)

        val CHANNEL_ID = "default_id"
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val notificationIntent = Intent(this, MainActivity::class.java)
        // Request code 0 is shared by every default notification; this is fine because the intent
        // carries no extras.
        val pendingIntent: PendingIntent = TaskStackBuilder.create(this).run {
            // Add the intent, which inflates the back stack.
            addNextIntentWithParentStack(notificationIntent)
            // Get the PendingIntent containing the entire back stack.
            getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE)
        }

        val name: CharSequence = "default"
        val importance = NotificationManager.IMPORTANCE_DEFAULT

        val mChannel = NotificationChannel(CHANNEL_ID, name, importance)
        mChannel.enableLights(true)
        mChannel.lightColor = Color.RED
        mChannel.enableVibration(true)

        notificationManager.createNotificationChannel(mChannel)

        val icon = BitmapFactory.decodeResource(resources, R.drawable.push_logo)

        var boldTitle: SpannableString? = null
        var shortText = ""
        // Example: "Hi\nWin 5%" becomes "Hi\nWin 5", newlineIndex is 2, shortText is "Hi" and
        // longMsg is "Win 5". With no newline, or with one at index 0, shortText stays empty and
        // longMsg is kept whole.
        var longMsg = msg.replace("BB", "").replace("%", "")
        val newlineIndex: Int = longMsg.indexOf("\n")

        if (newlineIndex > 0) shortText = longMsg.substring(0, newlineIndex)
        if (newlineIndex > 0) longMsg = longMsg.substring(newlineIndex + 1)

        // The title argument is only checked for null; the bold text comes from the message's
        // first line. A null title leaves the content title and text unset, so only the big text
        // is shown.
        if (title != null) {
            boldTitle = SpannableString(shortText)
            boldTitle.setSpan(StyleSpan(Typeface.BOLD), 0, shortText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setAutoCancel(true)
            .setContentTitle(boldTitle)
            .setSmallIcon(R.drawable.small_logo_s)
            .setContentText(boldTitle)
            .setLargeIcon(icon)
            .setStyle(NotificationCompat.BigTextStyle().bigText((longMsg)))
            .setContentIntent(pendingIntent)
            .build()

        // The counter is advanced as handleSignal does, so each notification keeps its own ID.
        var pushID: Int = prefs.getInt("pushId", 0) + 1

        notificationManager.notify(pushID, notification)
        prefs.edit().putInt("pushId", pushID).apply()
    }

    /**
     * A Volley POST whose getParams map Volley sends as a form-encoded body; it holds both tokens
     * for the server.
     */
    class TokenChangedRequest : StringRequest {
        val oldToken: String
        val newToken: String

        constructor(
            oldToken: String,
            newToken: String,
            responseListener: Response.Listener<String>?,
            errorListener: Response.ErrorListener?
        ) : super(
            Request.Method.POST,
            "https://api.example/ajax/firebase_token_changed.php",
            responseListener,
            errorListener
        ) {
            this.oldToken = oldToken
            this.newToken = newToken
        }

        public override fun getParams(): MutableMap<String?, String?>? {
            val params: MutableMap<String?, String?> = HashMap<String?, String?>()

            params["old_token"] = oldToken
            params["new_token"] = newToken
            params["device_app"] = "livebets"
            params["lang"] = App.language

            return params
        }
    }
}
