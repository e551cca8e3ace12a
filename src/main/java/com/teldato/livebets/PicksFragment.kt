/*
 * Builds the feed list from posts that all pass through addPost: the posts request and
 * "new_signal" broadcasts. The JSON of every accepted post is kept in received, and rebuild
 * replays that list into a fresh PostAdapter whenever the filter changes or the view is recreated,
 * so no new request is needed. Posts are keyed by type and id to drop repeats, except the type-10
 * slip, whose bets are merged into the slip already shown. The view's lifetime bounds the
 * receiver, the request queue and the poll scheduled by launchRealplexor: onViewCreated starts
 * them and onDestroyView stops them.
 */
package com.teldato.livebets

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.CallbackDispatcher
import app.callback.FragmentCallback
import app.callbacks.ItemRefreshRunnable
import app.callbacks.PostAdapter
import app.callbacks.UiUtils
import app.callbacks.UpdateLabelLambda
import app.listeners.MultiCallback
import app.utils.KeyboardUtils.checkIfFragmentAttached
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject
import sport.model.BetSignal
import sport.model.BetSlip
import sport.model.ImagePost
import sport.model.LiveEvent
import sport.model.PendingItem
import sport.model.ScoreEvent
import sport.model.SportRecord
import sport.model.TextPost

/**
 * The picks feed: posts from the backend, new signals from push broadcasts and the possible-bets
 * slip from the realplexor poll, filtered by sport and the unconfirmed switch.
 */
class PicksFragment : Fragment() {
    /**
     * Replaced by every rebuild; add does nothing while this is null, though the JSON is still
     * kept in received.
     */
    @JvmField var adapter: PostAdapter? = null
    /**
     * When false, rebuild leaves type-10 slip posts out of the replay.
     */
    @JvmField var showUnconfirmed = false
    /**
     * launchRealplexor schedules a poll only while this is false; onDestroyView clears it.
     */
    @JvmField var isRealplexorRunning = false
    @JvmField var isLogged = false
    /**
     * Counts fetchPicks calls since the last successful response: each call increments it, and the
     * success listener resets it to 0.
     */
    @JvmField var requestCount = 0
    @JvmField var requestLimit = 3
    /**
     * "ALL" makes every sport visible; otherwise a match record is visible only when its sport
     * equals this value.
     */
    private var sport = "ALL"
    /**
     * The raw JSON of each accepted post, in arrival order. It outlives the view, so rebuild can
     * show the posts again after a return from the back stack.
     */
    private val received = ArrayList<JSONObject>()
    /**
     * This is the same list the current PostAdapter holds, so an index from the adapter's lookups
     * points into it.
     */
    private var posts = ArrayList<SportRecord>()
    private var recyclerView: RecyclerView? = null
    private var progressBar: ProgressBar? = null
    private var queue: RequestQueue? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One instance is kept so that removeCallbacks in onDestroyView can cancel a poll that is
     * still waiting.
     */
    private val realplexor = Runnable { pollRealplexor() }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // One intent may carry several extras, and they are handled in this order. A new
            // signal is stored first, so a filter change in the same intent already includes it.
            intent.getStringExtra("new_signal")?.let { addPost(JSONObject(it)) }
            if (intent.hasExtra("filter_by_sport") || intent.hasExtra("show_unconfirmed")) {
                // A missing extra keeps the current value; for example, an intent with only
                // show_unconfirmed leaves the sport as it was.
                sport = intent.getStringExtra("filter_by_sport") ?: sport
                showUnconfirmed = intent.getBooleanExtra("show_unconfirmed", showUnconfirmed)
                rebuild()
            }
            if (intent.hasExtra("Logging")) {
                isLogged = true
                // Texts are relabelled for the logged-in state and the feed is requested again;
                // posts already shown are dropped by addPost's key check.
                updateLabels()
                fetchPicks(sport)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once: the filter's sport stays when the view comes back from the back stack.
        sport = arguments?.getString("sport") ?: "ALL"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_picks, container, false)
        recyclerView = root.findViewById(R.id.recyclerView)
        progressBar = root.findViewById(R.id.progressBar)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = requireActivity() as MainActivity
        activity.binding.navigationLayout.visibility = View.VISIBLE
        val prefs = activity.getSharedPreferences("LiveBets_Config", Context.MODE_PRIVATE)
        showUnconfirmed = prefs.getBoolean("showUnconfirmed", false)
        isLogged = prefs.getBoolean("logged", false)
        queue = Volley.newRequestQueue(activity)
        recyclerView!!.layoutManager = LinearLayoutManager(activity)
        // Runs before the receiver is registered and the first request is sent, so an adapter
        // exists when posts arrive; it also replays posts kept from an earlier view.
        rebuild()
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, IntentFilter("com.teldato.livebets.CUSTOM_EVENT"))
        fetchPicks(sport)
        launchRealplexor(0L)
    }

    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
        handler.removeCallbacks(realplexor)
        // Cancelling pending requests and stopping the queue keeps responses from reaching a view
        // that is gone; onViewCreated builds a new queue.
        queue?.cancelAll(RequestQueue.RequestFilter { true })
        queue?.stop()
        // Cleared with the view so that the next onViewCreated can start polling again; until
        // then, the null recyclerView keeps launchRealplexor a no-op.
        isRealplexorRunning = false
        recyclerView = null
        super.onDestroyView()
    }

    /** Requests the feed; each post is added, and a failure is retried by MultiCallback up to requestLimit. */
    fun fetchPicks(sport: String) {
        requestCount++
        progressBar?.visibility = View.VISIBLE
        val request = object : StringRequest(Request.Method.POST, "https://betting-service.example/vipclub/ajax/livebets_posts.php",
            { response ->
                requestCount = 0
                progressBar?.visibility = View.GONE
                // The response must be a JSON object with a "posts" array. Each element goes
                // through addPost, so posts already shown are skipped.
                val array = JSONObject(response).getJSONArray("posts")
                for (i in 0 until array.length()) {
                    addPost(array.getJSONObject(i))
                }
            }, MultiCallback(6, this)) {
            // Uses the parameter, not the field, so a caller can request a sport other than the
            // current filter.
            override fun getParams(): Map<String, String> = mapOf("sport" to sport, "lang" to App.language)

            override fun getHeaders(): Map<String, String> {
                // The cookie saved under "Cookie" is read when the request is sent; if it is
                // missing or empty, no Cookie header is sent.
                val cookie = requireContext().getSharedPreferences("LiveBets_Config", Context.MODE_PRIVATE).getString("Cookie", "")
                return if (cookie.isNullOrEmpty()) emptyMap() else mapOf("Cookie" to cookie)
            }
        }
        request.retryPolicy = DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        queue?.add(request)
    }

    /** Polls the possible bets after the delay unless a poll is already running. */
    fun launchRealplexor(delay: Long) {
        // Nothing is scheduled when the view is gone (recyclerView is null) or a poll is already
        // marked running.
        if (isRealplexorRunning || recyclerView == null) {
            return
        }
        isRealplexorRunning = true
        handler.postDelayed(realplexor, delay)
    }

    private fun pollRealplexor() {
        // The token saved under "RegId", or an empty string when it is missing, is URL-encoded
        // into the client parameter.
        val token = requireContext().getSharedPreferences("LiveBets_Config", Context.MODE_PRIVATE).getString("RegId", "")
        queue?.add(StringRequest(Request.Method.GET, "https://betting-service.example/vipclub/ajax/realplexor.php?client=" + Uri.encode(token),
            FragmentCallback(8, this) as Response.Listener<String>, CallbackDispatcher(0, this)).setRetryPolicy(DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)))
    }

    /** Turns a backend post into the record PostAdapter shows; a post already shown is skipped. */
    fun addPost(json: JSONObject) {
        // Key example: {"post_type":0,"id":17} gives "0_17". A post without post_type counts as
        // type 4, and one without id counts as id 0.
        val type = json.optInt("post_type", 4)
        val hash = "${type}_${json.optLong("id")}"
        // Type 10 skips the duplicate check, so every new slip message is taken.
        if (type != 10 && received.any { "${it.optInt("post_type", 4)}_${it.optLong("id")}" == hash }) {
            return
        }
        if (type == 10) {
            // Only the newest type-10 message stays in received. The merge below writes the full
            // merged bet list into it, so replaying just this one message still shows every bet.
            received.removeAll { it.optInt("post_type") == 10 }
        }
        // The post is stored before add runs, so one that arrives while adapter is null still
        // appears on the next rebuild.
        received.add(json)
        add(json, hash)
    }

    private fun add(json: JSONObject, hash: String) {
        val adapter = adapter ?: return
        val type = json.optInt("post_type", 4)
        val record: SportRecord = when (type) {
            // Types 0, 1 and 2 share the match fields and differ only in class; ScoreEvent also
            // takes a score and a date.
            0, 1, 2 -> (if (type == 0) BetSignal() else if (type == 1) LiveEvent() else ScoreEvent()).also {
                it.sport = json.optString("sport")
                it.league = json.optString("league")
                it.name1 = json.optString("name1")
                it.name2 = json.optString("name2")
                it.gameStart = json.optString("game_start")
                it.periodStart = json.optString("period_start", it.gameStart)
                it.periodIndex = json.optInt("period_index")
                it.scoreValue = json.optInt("score_value")
                it.gameId = json.optString("game_id")
                it.hotTrend = json.optString("hot_trend")
                it.line = json.optString("line", "0")
                it.bet_header = json.optString("bet_header")
                it.bet_str = json.optString("bet")
                it.imgID1 = json.optString("img1")
                it.imgID2 = json.optString("img2")
                it.visible = sport == "ALL" || sport == it.sport
                if (it is ScoreEvent) {
                    it.score = json.optString("score")
                    it.signal_date = json.optString("date")
                }
            }
            3 -> PendingItem().also {
                it.sport = json.optString("sport")
                it.text = json.optString("text")
                it.game_start = json.optString("game_start")
                it.periodIndex = json.optInt("period_index")
                it.visible = sport == "ALL" || sport == it.sport
            }
            10 -> {
                val data = json.get("data")
                // Network JSON holds a JSONArray here. Once a list has been put back below, the
                // same JSON holds that list, and that is the form a rebuild replays.
                val bets = if (data is JSONArray) ArrayList((0 until data.length()).map { data.getJSONObject(it) }) else ArrayList(data as List<JSONObject>)
                val index = adapter.findFirstPossibleBets()
                if (index != null) {
                    val slip = posts[index] as BetSlip
                    val keys = bets.map { it.optString("sport") + it.optString("game_id") }
                    // Bets are merged by sport plus game_id. For example, a slip holding
                    // (soccer,1) and (tennis,2) plus a message carrying (soccer,1) ends as
                    // (tennis,2) followed by the new (soccer,1).
                    slip.pendingBets.removeAll { keys.contains(it.optString("sport") + it.optString("game_id")) }
                    slip.pendingBets.addAll(bets)
                    // The kept slip post follows the slip, so a refilter shows it as it stands.
                    json.put("data", slip.pendingBets)
                    if (adapter.filterBets(sport, slip) || adapter.findPositionOf(index) != null) {
                        // Only these two adapter checks decide whether the shown count is updated;
                        // either way the method returns without adding a record.
                        adapter.updateBetCount(index, slip.shownBets.size)
                    }
                    return
                }
                json.put("data", bets)
                // For a first slip, pendingBets and bets start as the same list object, and
                // filterBets sets its visibility.
                BetSlip().also {
                    it.pendingBets = bets
                    it.bets = bets
                    it.visible = adapter.filterBets(sport, it)
                }
            }
            else -> (if (type == 5) ImagePost() else TextPost().also { it.viewType = type }).also {
                it.type = type.toString()
                it.text = labelled(json.optString("text"))
                if (it is ImagePost) {
                    it.url = json.optString("url")
                }
            }
        }
        // Stores the key computed by the caller, in the same type_id form that addPost checks
        // against.
        record.setHash(hash)
        record.timestamp = json.optLong("id")
        adapter.addPost(record)
    }

    /** Rewrites the join/upgrade wording of a text for the logged-in state. */
    private fun labelled(text: String): String {
        // UpdateLabelLambda receives the ref and may replace its text. Whatever the ref holds
        // after the call is returned, which is the input text if it was not replaced.
        val ref = Ref.ObjectRef<String>()
        ref.element = text
        checkIfFragmentAttached(UpdateLabelLambda(this, ref) as Context.() -> Unit)
        return ref.element
    }

    private fun updateLabels() {
        // An index in posts is mapped to an adapter position by findPositionOf. A null position
        // means no row refresh, though the text is still rewritten.
        posts.forEachIndexed { index, post ->
            if (post is TextPost) {
                post.text = labelled(post.text)
                adapter?.findPositionOf(index)?.let { requireActivity().runOnUiThread(ItemRefreshRunnable(this, it)) }
            }
        }
    }

    /** Shows the received posts again through a new adapter, with the current filter. */
    private fun rebuild() {
        // A new list and adapter are built each time, so records shown under the earlier filter
        // are dropped rather than hidden.
        posts = ArrayList()
        adapter = PostAdapter(requireActivity() as AppCompatActivity, posts)
        recyclerView?.adapter = adapter
        // add does no duplicate check, so the replay relies on received already holding each key
        // once; the key is rebuilt here in addPost's form.
        received.filter { showUnconfirmed || it.optInt("post_type") != 10 }.forEach {
            add(it, "${it.optInt("post_type", 4)}_${it.optLong("id")}")
        }
    }

    /**
     * Runs as a function on a Context: it hides the spinner and shows the VolleyError message, or
     * err_connection2 when the error has no message.
     */
    class ErrorHandler(private val fragment: PicksFragment, private val error: VolleyError) : Function1<Context, Unit> {
        override fun invoke(context: Context) {
            fragment.progressBar?.visibility = View.GONE
            UiUtils.showError(fragment.requireActivity(), error.message ?: context.getString(R.string.err_connection2))
        }
    }
}
