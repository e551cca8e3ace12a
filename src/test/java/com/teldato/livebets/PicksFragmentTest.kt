/*
 * Fills the Backend with feed posts built as JSON, launches MainActivity, and reads the picks
 * RecyclerView as one list of texts per card. Those lists show how each post type is drawn, what
 * its buttons open, and how later input changes the feed. Later input arrives three ways: local
 * broadcasts shaped like push signals, realplexor events the backend returns to the app's polling,
 * and filter bundles passed straight to onFiltersApplied. The app reacts asynchronously, so checks
 * wait through idleUntil, and poll runs the main-looper clock until one more realplexor request is
 * recorded. The tall-screen qualifier keeps most cards laid out at once; two tests switch to a
 * short screen so that scrolling recycles card views.
 */
package com.teldato.livebets

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The picks feed: backend posts, push signals and realplexor possible bets on the picks screen, and the lock screen a locked card opens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class PicksFragmentTest {
    private lateinit var backend: Backend
    private lateinit var activity: MainActivity
    private val gameStart = "2099-06-01 20:00:00" // far ahead: no signal closes by the clock

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() {
        finishApp(backend)
    }

    /**
     * Every drawn field gets a text carrying the id, so Home3 or Bet3 identify their card. period
     * and game_id default to the id, so posts share a period only when a test passes one.
     */
    private fun post(id: Int, type: Int, sport: String, period: Int = id, game: String = "$id") = JSONObject()
        .put("id", id).put("post_type", type).put("sport", sport).put("league", "League$id").put("name1", "Home$id")
        .put("name2", "Away$id").put("game_start", gameStart).put("date", gameStart).put("game_id", game).put("period_index", period)
        .put("line", "1.85").put("bet_header", "Header$id").put("bet", "Bet$id").put("hot_trend", "Trend$id")
        .put("score", "2:1").put("text", "Text$id")

    /**
     * A possible bet as realplexor delivers it; the slip shows it as name1 vs name2 together with
     * the bet.
     */
    private fun bet(sport: String, game: String, name1: String, name2: String, bet: String) = JSONObject()
        .put("sport", sport).put("game_id", game).put("game_start", gameStart).put("name1", name1).put("name2", name2).put("bet", bet)

    /**
     * Wraps one bet in an event for its sport; the backend hands it out on a later poll.
     */
    private fun event(bet: JSONObject) = backend.addRealplexorEvent(JSONObject().put("sport", bet["sport"]).put("poss_bets", JSONArray().put(bet)))

    private fun launch(vararg posts: JSONObject) {
        posts.forEach { backend.addPost(it) }
        start()
        // Waits for a feed request and for two cards, or as many as there are posts if fewer; with
        // no posts, only the request is awaited.
        assertTrue(idleUntil { backend.requestCount(Backend.FEED) > 0 && feed().childCount >= minOf(posts.size, 2) })
    }

    private fun start() {
        activity = launchMain().get()
    }

    private fun feed(): RecyclerView = activity.findViewById(R.id.recyclerView)

    /** The texts of each card on screen, top first. */
    private fun cards(): List<List<String>> = feed().let { rv -> (0 until rv.childCount).map { texts(rv.getChildAt(it)) } }

    /**
     * True once every given text is on screen at the same time.
     */
    private fun shown(vararg text: String) = idleUntil { cards().flatten().containsAll(text.toList()) }

    private fun gone(text: String) = idleUntil { text !in cards().flatten() }

    private fun broadcast(vararg extras: Pair<String, Any>) {
        // Uses the action the app's receiver listens on, with the pairs bundled as extras.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("com.teldato.livebets.CUSTOM_EVENT").putExtras(bundleOf(*extras)))
    }

    /**
     * Calls the activity's handler directly with the bundle the filter dialog would produce.
     */
    private fun filter(sport: String, unconfirmed: Boolean) = activity.onFiltersApplied(bundleOf("sport" to sport, "showUnconfirmed" to unconfirmed))

    /** A push signal as FirebaseListener broadcasts it: every value a string. */
    private fun push(json: JSONObject) = broadcast("new_signal" to JSONObject(json.keys().asSequence().associateWith { json.get(it).toString() }).toString())

    /**
     * Finds the first touchable view in the feed with exactly this label, and throws if none is on
     * screen.
     */
    private fun button(text: String) = feed().touchables.first { (it as TextView).text.toString() == text }

    /** Lets the clock run until the next realplexor poll reaches the backend. */
    private fun poll() {
        val polls = backend.requestCount(Backend.REALPLEXOR)
        // Each pass runs one second of looper time so the poll timer can fire; the wait ends once
        // the realplexor count has grown.
        assertTrue(idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); backend.requestCount(Backend.REALPLEXOR) > polls })
    }

    private fun at(destination: Int) = assertTrue(idleUntil { activity.navController.currentDestination!!.id == destination })

    /**
     * The cast fails if some screen other than the lock screen is current.
     */
    private fun lockScreen() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main)!!
        .childFragmentManager.primaryNavigationFragment as LockFragment

    private fun backToPicks() {
        activity.navController.popBackStack()
        // Waits for cards as well as the destination, because the feed must be drawn again before
        // texts are read.
        assertTrue(idleUntil { activity.navController.currentDestination!!.id == R.id.frPicks && feed().childCount > 0 })
    }

    @Test
    fun feedShowsEachCardTypeWithItsTextsAndItsButtonsOpenStatsLockScreenAndRegistration() {
        // Cards show newest first, so c[0] is post 6 and c[5] is post 1.
        launch(post(1, 0, "SOCCER"), post(2, 1, "HOCKEY"), post(3, 2, "BASKETBALL"), post(4, 3, "TENNIS"),
            post(5, 5, "ALL").put("text", "Photo of BBtheBB day").put("url", "https://betfeed.example/p.png"),
            post(6, 7, "ALL").put("text", "Follow the winners: Join now"))
        // The first request asks for all sports in English.
        assertEquals(listOf("ALL", "en"), backend.lastParams(Backend.FEED)!!.let { listOf(it["sport"], it["lang"]) })
        val c = cards()
        assertEquals(listOf("Upgrade to follow the winners: Join now"), c[0])
        assertEquals(listOf("Photo of the day"), c[1])
        assertTrue(c[2].containsAll(listOf("TENNIS", "Lost", "Text4")))
        // A line of 1.85 is drawn as the range 1.7 - 1.95 on open and won cards alike.
        assertTrue(c[3].containsAll(listOf("BASKETBALL. League3", "Won", "Home3", "Away3", "2:1", "Trend3", "Bet3", "1.7 - 1.95")))
        assertTrue(c[4].containsAll(listOf("HOCKEY. League2", "Home2", "Away2", "Unlock")))
        assertFalse("a locked signal hides its bet", "Bet2" in c[4])
        assertTrue(c[5].containsAll(listOf("SOCCER. League1", "Home1", "Away1", "Trend1", "Header1", "Bet1", "1.7 - 1.95", "Stats")))
        val upgrade = feed().getChildAt(0) as TextView
        assertEquals("each unlock word is a link", 2, (upgrade.text as Spanned).getSpans(0, upgrade.length(), ClickableSpan::class.java).size)

        broadcast("Logging" to 1) // labels for the logged-in state, and the feed again
        assertTrue(shown("Follow the winners: Join now"))
        // A second feed request shows that the login broadcast reloaded the feed.
        assertTrue(idleUntil { backend.requestCount(Backend.FEED) > 1 })

        // The unlock word of the type-7 text, the unlock button and the stats button.
        val text = feed().getChildAt(0) as TextView
        (text.text as Spanned).getSpans(0, text.length(), ClickableSpan::class.java).single().onClick(text)
        at(R.id.frRegister)
        backToPicks()
        // Hockey only, so the soccer card is gone before the lock screen is opened and left.
        filter("HOCKEY", false)
        assertTrue(gone("Home1"))
        button("Unlock").performClick()
        at(R.id.frLock)
        backToPicks()
        assertFalse("the sport filter outlives the view", "Home1" in cards().flatten())
        val polls = backend.requestCount(Backend.REALPLEXOR)
        assertTrue("polling restarts with the view", idleUntil { backend.requestCount(Backend.REALPLEXOR) > polls })
        filter("ALL", false)
        assertTrue(shown("Stats"))
        button("Stats").performClick()
        at(R.id.frInfo)
        assertTrue(activity.navController.currentBackStackEntry!!.arguments!!.getString("url")!!.endsWith("stat.php"))
    }

    @Test
    fun lockedCardOpensTheLockScreenWithTheStoredPriceAndItsLinks() {
        // The lock screen's price comes from the stored Price preference.
        RuntimeEnvironment.getApplication().getSharedPreferences("LiveBets_Config", Context.MODE_PRIVATE).edit().putString("Price", "4.49").commit()
        launch(post(2, 1, "HOCKEY"))
        button("Unlock").performClick()
        at(R.id.frLock)
        val lock = lockScreen()
        assertEquals(activity.getString(R.string.subscript_info, "4.49"), lock.binding.textPrice.text.toString())
        // The dots follow the slider: scrolled to its end, the third is the current one.
        lock.binding.horizontalScrollView.scrollTo(10000, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // Scrolled to its end, the third dot shows the current-dot drawable and the first the
        // plain one.
        assertEquals(R.drawable.ic_baseline_circle3, shadowOf(lock.binding.sliderImg3.drawable).createdFromResId)
        assertEquals(R.drawable.ic_baseline_circle, shadowOf(lock.binding.sliderImg1.drawable).createdFromResId)

        // Login, terms and Not now each lead to their screen, with popping returning to the lock
        // screen in between.
        lock.binding.textLogin.performClick()
        at(R.id.frLogin)
        activity.navController.popBackStack()
        at(R.id.frLock)
        lockScreen().binding.textTerms.performClick()
        at(R.id.frInfo)
        assertTrue(activity.navController.currentBackStackEntry!!.arguments!!.getString("url")!!.endsWith("/terms.php"))
        activity.navController.popBackStack()
        at(R.id.frLock)
        lockScreen().binding.btnNotNow.performClick()
        at(R.id.frPicks)
        assertTrue(shown("HOCKEY. League2", "Unlock"))
    }

    @Test
    fun possibleBetsSlipFollowsRealplexorSignalsSportFilterAndUnconfirmedSwitch() {
        launch(post(1, 0, "TENNIS"))
        // Game 77 is the soccer bet that a pushed signal later matches.
        val betis = bet("SOCCER", "77", "Betis", "Sevilla", "Both teams to score").put("league", "La Liga")
        val nadal = bet("TENNIS", "78", "Nadal", "Alcaraz", "Over 3.5 sets")
        event(betis)
        poll()
        poll() // the reply to the one before has been handled
        // The switch starts off, so the handled event stays out of the slip.
        assertFalse("hidden while the unconfirmed switch is off", "Betis vs Sevilla" in cards().flatten())

        // With the switch on, the events that follow appear in the slip.
        filter("ALL", true)
        event(nadal)
        poll()
        assertTrue(shown("Possible bets (not yet confirmed)", "Nadal vs Alcaraz", "Over 3.5 sets"))
        event(betis)
        poll()
        assertTrue(shown("La Liga", "Betis vs Sevilla", "Both teams to score", "Nadal vs Alcaraz"))

        // A pushed signal for game 77 adds its card and takes the game out of the slip.
        push(post(9, 0, "SOCCER", game = "77").put("name1", "Betis").put("name2", "Sevilla"))
        assertTrue(shown("SOCCER. League9", "Betis", "Sevilla", "Nadal vs Alcaraz"))
        assertTrue(gone("Betis vs Sevilla"))

        // The sport filter applies to the cards and the slip together.
        filter("TENNIS", true)
        assertTrue(gone("Betis"))
        assertTrue(shown("Nadal vs Alcaraz", "Home1"))
        filter("ALL", true)
        assertTrue(shown("Betis", "Home1", "Nadal vs Alcaraz"))
        assertFalse("the slip keeps what it showed", "Betis vs Sevilla" in cards().flatten())
        // Turning the switch off hides the slip but keeps the cards.
        filter("ALL", false)
        assertTrue(gone("Nadal vs Alcaraz"))
        assertTrue(shown("Betis", "Home1"))
    }

    @Test
    fun wonAndLostPostsCloseTheEarlierSignalsOfTheirPeriod() {
        // Posts 1 and 4 share period 5, so result post 4 closes post 1; post 2 is alone in period
        // 6 and post 3 in period 7.
        launch(post(1, 0, "SOCCER", period = 5), post(2, 1, "HOCKEY", period = 6), post(3, 0, "NBA", period = 7),
            post(4, 2, "SOCCER", period = 5))
        assertTrue(shown("SOCCER. League1", "Expired", "Unlock", "Stats"))
        // Only the still-open post 3 keeps a Stats button; the expired card has none.
        assertEquals(1, cards().flatten().count { it == "Stats" })

        // A result for period 6 closes post 2: its trend and bet appear, Unlock goes, and two
        // cards now read Expired.
        push(post(5, 3, "HOCKEY", period = 6))
        assertTrue(shown("Text5", "Trend2", "Bet2"))
        assertTrue(gone("Unlock"))
        assertEquals(2, cards().flatten().count { it == "Expired" })
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun cardsScrolledIntoViewShowOnlyTheirOwnState() {
        // Posts 1 to 6 fall in periods 1 to 6, which no result closes, while results 9 and 10
        // close posts 8 and 7. So only the cards of posts 7 and 8 may show Expired, and no locked
        // card may show a bet.
        launch(*(1..6).map { post(it, it % 2, "NBA") }.toTypedArray(), post(7, 0, "NBA"), post(8, 1, "NBA"),
            post(9, 3, "NBA", period = 8), post(10, 2, "NBA", period = 7))
        do {
            val c = cards()
            // Checked at every scroll step, so a recycled view that kept another card's state
            // fails here.
            assertTrue(c.toString(), c.filter { "Expired" in it }.all { "Home7" in it || "Home8" in it })
            assertTrue(c.toString(), c.filter { "Unlock" in it }.none { card -> card.any { it.startsWith("Bet") } })
            feed().scrollBy(0, 150)
        } while (feed().canScrollVertically(1))
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun imageCardsScrolledIntoViewShowOnlyTheirOwnText() {
        // Posts 1 to 6 have empty text and 7 to 12 have Photo plus their id, so a recycled image
        // card must not keep another card's text.
        launch(*(1..12).map { post(it, 5, "ALL").put("text", if (it > 6) "Photo$it" else "").put("url", "https://betfeed.example/$it.png") }.toTypedArray())
        do {
            for (card in (0 until feed().childCount).map { feed().getChildAt(it) }) {
                // With 12 posts shown newest first, adapter position 0 holds post 12.
                val id = 12 - feed().getChildAdapterPosition(card) // newest first
                assertEquals(if (id > 6) listOf("Photo$id") else emptyList(), texts(card))
            }
            feed().scrollBy(0, 150)
        } while (feed().canScrollVertically(1))
    }

    @Test
    fun failingFeedIsRetriedUpToItsLimitThenShowsTheError() {
        // Every feed request fails with status 500.
        backend.override(Backend.FEED, 500, "down")
        start()
        // The retry waits two seconds of the main looper's clock, and the main thread is not held meanwhile.
        idleUntil(3000) { backend.requestCount(Backend.FEED) > 1 }
        assertEquals(1, backend.requestCount(Backend.FEED))
        // One second of looper time per pass until the error dialog shows, within 20000 ms.
        assertTrue(idleUntil(20000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); ShadowDialog.getLatestDialog()?.isShowing == true })
        // Three requests in all before the error is shown.
        assertEquals(3, backend.requestCount(Backend.FEED))
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.startsWith("Could not connect to the server") })
        // The spinner is hidden once the error shows.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
    }
}
