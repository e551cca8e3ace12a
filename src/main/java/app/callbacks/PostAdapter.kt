/*
 * Feeds a RecyclerView from a list of sport posts, where visibleIndexes maps each adapter position
 * to an index in posts, so hidden posts stay stored but take no row. addPost parses and closes
 * timed events, inserts each post into posts by timestamp, shifts the stored indexes past the
 * insertion point and posts insert or change notifications on the UI thread through the activity.
 * onBindViewHolder casts both holder and post according to the post's view type, and text posts go
 * through TextHolder, which turns inline markers into bold runs, icons and clickable spans. A
 * BetSlip keeps pendingBets and shownBets: filterBets picks the shown ones, addPost drops a game
 * from both once a matching event arrives, and binding brings the slip's child rows in line with
 * shownBets by a sport-plus-game_id tag.
 */
package app.callbacks

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.teldato.livebets.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.TimeZone
import java.util.regex.Pattern
import kotlin.math.roundToInt
import org.json.JSONException
import org.json.JSONObject
import sport.model.BetSignal
import sport.model.BetSlip
import sport.model.ImagePost
import sport.model.PendingItem
import sport.model.ScoreEvent
import sport.model.SportEvent
import sport.model.SportEventData
import sport.model.SportRecord
import sport.model.TextPost
import strings.keepsTimeZone
import strings.toParsableDate
import ui.listeners.ClickHandler
import ui.listeners.DismissClickListener

/**
 * posts is the caller's own list object and is changed in place by addPost and removeFirstPost.
 * addPost, updateBetCount and removeFirstPossibleBets cast the stored context to
 * LocaleAwareActivity to post notifications, so an activity of another type throws
 * ClassCastException there.
 */
class PostAdapter(context: AppCompatActivity, private val posts: ArrayList<SportRecord>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val context: Context = context
    /**
     * Gets the sport-plus-game_id key of every pending bet of each BetSlip that addPost adds; an
     * ArrayList keeps duplicate keys.
     */
    private val seenKeys = ArrayList<String>()
    /**
     * Target size of a slip's shown list, used by filterBets when it tops up from overflow bets.
     */
    private val maxItems = 5
    /**
     * This format is shared by all parses in addPost. Its time zone is set for type 0, 1 and 2
     * posts, so type 3 posts, whose parsed value is discarded, parse in whichever zone the last
     * such post left, or the default zone before any.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * addPost keeps these entries in ascending post order: it inserts a new one right after the
     * last entry below the new post's index and raises every entry at or above it.
     */
    private val visibleIndexes = ArrayList<Int>()

    /** The stats button's vertical and horizontal padding, which an open signal's card restores. */
    private val verticalPaddingPx: Int
    private val horizontalPaddingPx: Int

    init {
        // At density 2.0 the paddings are 10 and 16 px; at 2.625 they are 13 px (5 × 2.625 =
        // 13.125, rounded) and 21 px.
        val scale = context.resources.displayMetrics.density

        // Convert dp to pixels
        verticalPaddingPx = (5 * scale).roundToInt()
        horizontalPaddingPx = (8 * scale).roundToInt()
    }

    /**
     * Used for view type 5 with the image layout and for any unlisted type with the text layout;
     * only the text view is looked up here.
     */
    inner class TextHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.textView)

        /**
         * Builds the shown text in a fixed order: check icons, BB bold runs, %http…% links,
         * site-name links and, for pType "7", unlock words. BB and % markers are deleted after
         * their pass, and each later pass matches on a fresh copy of the edited text, so its
         * positions refer to the text as it stands then. Spans set earlier are moved by
         * SpannableStringBuilder on each deletion, so they stay on the same characters.
         */
        fun applyFormattedText(s: String, pType: String) {
            var prevIndex = 0

            // Use SpannableStringBuilder to handle multiple spans
            val spannableString = SpannableStringBuilder(s)

            // Set check icon in text

            val pattern = Pattern.compile("✅")
            // ImageSpan draws the check drawable over each ✅ without changing the text, so the
            // match positions stay valid while spans are added.
            val matcher = pattern.matcher(spannableString.toString())

            while (matcher.find()) {
                // Create the ImageSpan to show over the matched text
                val checkIcon = ImageSpan(
                    context,
                    R.drawable.check
                )
                spannableString.setSpan(
                    checkIcon,
                    matcher.start(),
                    matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            // Set any text between BB markers in bold
            val indexes = ArrayList<Int>()
            // Non-greedy, so "BBaBB and BBbBB" gives two bold runs instead of one that also covers
            // " and ".
            val pattern2 = Pattern.compile("BB.*?BB")
            val matcher2 = pattern2.matcher(spannableString.toString())
            while (matcher2.find()) {
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    matcher2.start(),
                    matcher2.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Records where each marker pair starts: for "xBBhiBBy" the match runs from 1 to
                // 7, so 1 and 5 are stored.
                indexes.add(matcher2.start())
                indexes.add(matcher2.end() - 2)
            }

            prevIndex = 0
            // Positions are taken before any deletion and stored in ascending order, so each is
            // moved left by the two characters already removed: deleting at 1 gives "xhiBBy", then
            // 5 - 2 = 3 removes the closing pair to leave "xhiy", with the bold span shrunk onto
            // "hi".
            for (index in indexes) {
                spannableString.delete(index - prevIndex, index - prevIndex + 2)
                prevIndex += 2
            }
            indexes.clear()

            // Highlight links in text separated by %http and last %
            var lnk = false
            val pattern3 = Pattern.compile("%http.*?%")
            val matcher3 = pattern3.matcher(spannableString.toString())
            while (matcher3.find()) {
                // Only the first link turns on clicking; LinkMovementMethod is what passes taps to
                // the ClickableSpans.
                if (!lnk) {
                    lnk = true
                    textView.isClickable = true
                    textView.movementMethod = LinkMovementMethod()
                }
                val fromIndex = matcher3.start() + 1
                val toIndex = matcher3.end() - 1
                val url = spannableString.toString().substring(fromIndex, toIndex)
                val urlSpan = UrlSpan(url)
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    matcher3.start(),
                    matcher3.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    urlSpan,
                    matcher3.start(),
                    matcher3.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Stores the positions of both percent signs, 4 and 15 in the example.
                indexes.add(fromIndex - 1)
                indexes.add(toIndex)
            }

            prevIndex = 0
            for (index in indexes) {
                spannableString.delete(index - prevIndex, index - prevIndex + 1)
                prevIndex += 1
            }
            indexes.clear()

            // Highlight the site name as link in text
            val pattern4 = Pattern.compile("betfeed.example")
            val matcher4 = pattern4.matcher(spannableString.toString())
            // Runs after the link markers are gone, so it also matches inside a link's url, and
            // that url then carries both a UrlSpan and a SiteSpan.
            while (matcher4.find()) {
                val siteSpan = SiteSpan()
                if (!lnk) {
                    lnk = true
                    textView.isClickable = true
                    textView.movementMethod = LinkMovementMethod()
                }
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    matcher4.start(),
                    matcher4.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    siteSpan,
                    matcher4.start(),
                    matcher4.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            // Unlock words become clickable only in posts of type "7"; in other posts they stay
            // plain text.
            if (pType == "7") {
                // Unlock Link
                val pattern5 = Pattern.compile("(Upgrade|Join|Mejorar)")
                // Matches these words anywhere, including inside longer words such as "Joined".
                val matcher5 = pattern5.matcher(spannableString.toString())
                var unlck = false
                while (matcher5.find()) {
                    val unlockSpan = UnlockSpan()
                    if (!unlck) {
                        unlck = true
                        textView.isClickable = true
                        textView.movementMethod = LinkMovementMethod()
                    }
                    spannableString.setSpan(
                        StyleSpan(Typeface.BOLD),
                        matcher5.start(),
                        matcher5.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannableString.setSpan(
                        unlockSpan,
                        matcher5.start(),
                        matcher5.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }

            // Set the text into the TextView
            textView.text = spannableString
        }

        /**
         * Opens its url with an ACTION_VIEW intent started from the clicked view's context.
         */
        inner class UrlSpan(private val url: String) : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(Intent.ACTION_VIEW)
                try {
                    intent.data = Uri.parse(url)
                } catch (e: NullPointerException) {
                    return
                }
                widget.context.startActivity(intent)
            }

            /**
             * linkColor is set before super because ClickableSpan's own updateDrawState copies
             * linkColor into the text color and adds the underline; the other two spans below
             * follow the same order.
             */
            override fun updateDrawState(ds: TextPaint) {
                ds.linkColor = context.getColor(R.color.Accent)
                super.updateDrawState(ds)
            }
        }

        /**
         * Always opens the fixed site address, whatever text the span covers.
         */
        inner class SiteSpan() : ClickableSpan() {
            override fun onClick(widget: View) {
                val webpage = Uri.parse("https://betfeed.example")
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = webpage
                }
                widget.context.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.linkColor = context.getColor(R.color.Accent)
                super.updateDrawState(ds)
            }
        }

        /**
         * Opens nothing itself: it sends an in-process broadcast with the action below and extra
         * unlock = 1, which only receivers registered with LocalBroadcastManager for that action
         * get.
         */
        inner class UnlockSpan() : ClickableSpan() {
            override fun onClick(widget: View) {
                val broadcastIntent = Intent("com.teldato.livebets.CUSTOM_EVENT").apply {
                    putExtra("unlock", 1)
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.linkColor = context.getColor(R.color.Accent)
                super.updateDrawState(ds)
            }
        }
    }

    /**
     * Holds the vertical list of a view type 10 card; child 0 is not a bet row, and each bet row
     * is tagged with its sport-plus-game_id key.
     */
    inner class PossibleBetsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val possBetsList: LinearLayout = itemView.findViewById(R.id.possBetsList)
    }

    /**
     * Views of a type 0 card (cardview layout), filled from a BetSignal.
     */
    inner class DefaultHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val sportNameView: TextView = itemView.findViewById(R.id.sportName)

        val team1View: TextView = itemView.findViewById(R.id.team1)
        val team2View: TextView = itemView.findViewById(R.id.team2)
        val dateView: TextView = itemView.findViewById(R.id.date)
        val lineView: TextView = itemView.findViewById(R.id.lineTxt)
        val betHeaderView: TextView = itemView.findViewById(R.id.betHeaderTxt)
        val betView: TextView = itemView.findViewById(R.id.betTxt)
        val team1ImageView: ImageView = itemView.findViewById(R.id.team1Img)
        val team2ImageView: ImageView = itemView.findViewById(R.id.team2Img)
        val statsView: TextView = itemView.findViewById(R.id.btnStats)
        val hotTrendView: TextView = itemView.findViewById(R.id.txtHotTrend)
    }

    /**
     * Views of a type 1 card (locked_cardview layout), filled from a SportEvent; the bet fields
     * stay empty until the event closes.
     */
    inner class LockedHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val sportNameView: TextView = itemView.findViewById(R.id.sportName)

        val team1View: TextView = itemView.findViewById(R.id.team1)
        val team2View: TextView = itemView.findViewById(R.id.team2)
        val dateView: TextView = itemView.findViewById(R.id.date)
        val team1ImageView: ImageView = itemView.findViewById(R.id.team1Img)
        val team2ImageView: ImageView = itemView.findViewById(R.id.team2Img)
        val statsView: TextView = itemView.findViewById(R.id.btnStats)
        val hotTrendView: TextView = itemView.findViewById(R.id.txtHotTrend)
        val betView: TextView = itemView.findViewById(R.id.betTxt)
        val lineView: TextView = itemView.findViewById(R.id.lineTxt)
    }

    /**
     * Views of a type 2 card (win_cardview layout), filled from a ScoreEvent; oddView shows the
     * formatted line.
     */
    inner class WinHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val sportNameView: TextView = itemView.findViewById(R.id.sportName)
        val dateView: TextView = itemView.findViewById(R.id.date)
        val scoreView: TextView = itemView.findViewById(R.id.txtScore)
        val signalDateView: TextView = itemView.findViewById(R.id.txtSignalDate)
        val betView: TextView = itemView.findViewById(R.id.txtBet)
        val oddView: TextView = itemView.findViewById(R.id.txtOdd)
        val team1View: TextView = itemView.findViewById(R.id.team1)
        val team2View: TextView = itemView.findViewById(R.id.team2)
        val team1ImageView: ImageView = itemView.findViewById(R.id.team1Img)
        val team2ImageView: ImageView = itemView.findViewById(R.id.team2Img)
        val hotTrendView: TextView = itemView.findViewById(R.id.txtHotTrend)
    }

    /**
     * Views of a type 3 card (loss_cardview layout), filled from a PendingItem.
     */
    inner class LossHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lossSportView: TextView = itemView.findViewById(R.id.lossSport)
        val lossTextView: TextView = itemView.findViewById(R.id.lossText)
        val lossDateView: TextView = itemView.findViewById(R.id.lossDate)
    }

    /**
     * Counts visible posts only; posts that are hidden stay in posts but take no row.
     */
    override fun getItemCount(): Int {
        return visibleIndexes.count()
    }

    /**
     * A post's view type: 0 BetSignal, 1 SportEvent, 2 ScoreEvent, 3
     * PendingItem, 10 BetSlip, 5 image post, anything else text. onBindViewHolder casts on this
     * value, so a view type that doesn't match the post's class throws ClassCastException.
     */
    override fun getItemViewType(position: Int): Int {
        // position is an adapter position, so it is first mapped through visibleIndexes to the
        // post's index in posts.
        return posts[visibleIndexes[position]].viewType
    }

    /**
     * Holders are reused, so the branches for types 0 to 3 set each of their views in both open
     * and closed states instead of only the ones that changed.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                val dfHolder = holder as DefaultHolder
                val post = posts[visibleIndexes[position]] as BetSignal
                // SOCCER with league "Premier" gives "SOCCER. Premier"; TAB_TENNIS is shown as
                // "TABLE TENNIS".
                var sport = post.sport + ". " + post.league
                if (post.sport == "TAB_TENNIS")
                    sport = "TABLE TENNIS. " + post.league
                dfHolder.sportNameView.text = sport
                dfHolder.team1View.text = post.name1
                dfHolder.team2View.text = post.name2
                dfHolder.dateView.text = UiUtils.convertDate(post.gameStart)
                dfHolder.hotTrendView.text = post.hotTrend
                dfHolder.lineView.text = UiUtils.formatValueRange(post.line)
                dfHolder.betHeaderView.text = post.bet_header
                dfHolder.betView.text = post.bet_str

                // A closed signal turns the stats button into a plain expired label: no
                // background, attention color, 20sp text and not clickable. Its padding of 4 is in
                // raw pixels, not dp.
                if (post.isClosed) {
                    dfHolder.statsView.text = context.getString(R.string.expired)
                    dfHolder.statsView.setBackgroundResource(0)
                    dfHolder.statsView.setTextColor(context.resources.getColor(R.color.Attention, context.getTheme()))
                    dfHolder.statsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                    dfHolder.statsView.setClickable(false)
                    dfHolder.statsView.setFocusable(false)
                    dfHolder.statsView.setPadding(4, 0, 4, 0)
                } else {
                    // A reused card may carry a closed signal's restyling: the stats button is restored.
                    dfHolder.statsView.text = context.getString(R.string.action_stats)
                    dfHolder.statsView.setBackgroundResource(R.drawable.btn_accent)
                    dfHolder.statsView.setTextColor(context.resources.getColor(android.R.color.white, context.getTheme()))
                    dfHolder.statsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    dfHolder.statsView.setFocusable(true)
                    dfHolder.statsView.setPadding(horizontalPaddingPx, verticalPaddingPx, horizontalPaddingPx, verticalPaddingPx)
                    // setOnClickListener also makes the view clickable again, undoing
                    // setClickable(false) from a closed binding.
                    dfHolder.statsView.setOnClickListener(DismissClickListener(1, this))
                }

                // These three sports get the default image on both sides instead of team logos.
                val noIcon = post.sport == "TAB_TENNIS" || post.sport == "TENNIS" || post.sport == "ESPORTS"
                if (!noIcon) {
                    // Logo address built from the sport and each team's image id; at this size the
                    // ImageView scales it with fitCenter.
                    val url1 =
                        "https://betfeed.example/images/teams/${post.sport}/png50x50/${post.imgID1}.png"
                    val url2 =
                        "https://betfeed.example/images/teams/${post.sport}/png50x50/${post.imgID2}.png"

                    // Glide ties each load to its ImageView, so a new load drops the request left
                    // from the post this recycled view showed before; the placeholder shows until
                    // the logo arrives.
                    Glide.with(context)
                        .load(url1)
                        .fitCenter()
                        .placeholder(R.drawable.default5050) // Optional placeholder
                        .into(dfHolder.team1ImageView)

                    Glide.with(context)
                        .load(url2)
                        .fitCenter()
                        .placeholder(R.drawable.default5050) // Optional placeholder
                        .into(dfHolder.team2ImageView)
                } else {
                    // The default image also goes through Glide, so any logo request still pending
                    // on this recycled view is replaced instead of landing later.
                    Glide.with(context)
                        .load(R.drawable.default5050)
                        .fitCenter()
                        .into(dfHolder.team1ImageView)
                    Glide.with(context)
                        .load(R.drawable.default5050)
                        .fitCenter()
                        .into(dfHolder.team2ImageView)
                }
            }
            // Type 1 keeps the bet hidden until the event is closed: an open event shows an unlock
            // button and blanks hot trend, bet and line, while a closed one shows them under an
            // expired label.
            1 -> {
                val lockedHolder = holder as LockedHolder
                val post = posts[visibleIndexes[position]] as SportEvent
                var sport = (if (post.sport == "TAB_TENNIS") "TABLE TENNIS" else post.sport) + ". " + post.league
                lockedHolder.sportNameView.text = sport
                lockedHolder.team1View.text = post.name1
                lockedHolder.team2View.text = post.name2
                lockedHolder.dateView.text = UiUtils.convertDate(post.gameStart)

                if (post.isClosed) {
                    lockedHolder.statsView.text = context.getString(R.string.expired)
                    lockedHolder.statsView.setBackgroundResource(0)
                    lockedHolder.statsView.setTextColor(context.resources.getColor(R.color.Attention, context.getTheme()))
                    lockedHolder.statsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                    lockedHolder.statsView.setClickable(false)
                    lockedHolder.statsView.setFocusable(false)
                    lockedHolder.statsView.setPadding(4, 0, 4, 0)
                    lockedHolder.hotTrendView.text = post.hotTrend
                    lockedHolder.betView.text = post.bet_str
                    lockedHolder.lineView.text = UiUtils.formatValueRange(post.line)
                } else {
                    lockedHolder.statsView.text = context.getString(R.string.unlock)
                    lockedHolder.statsView.setBackgroundResource(R.drawable.solid_white)
                    lockedHolder.statsView.setTextColor(context.resources.getColor(R.color.Dark, context.getTheme()))
                    lockedHolder.statsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    lockedHolder.statsView.setClickable(true)
                    lockedHolder.statsView.setFocusable(true)

                    lockedHolder.statsView.setPadding(horizontalPaddingPx, verticalPaddingPx, horizontalPaddingPx, verticalPaddingPx)

                    // Blanked so that a reused card does not show the bet of an event it showed
                    // before.
                    lockedHolder.hotTrendView.text = ""
                    lockedHolder.betView.text = ""
                    lockedHolder.lineView.text = ""
                    lockedHolder.statsView.setOnClickListener(ClickHandler(1, this))
                }
                val noIcon = post.sport == "TAB_TENNIS" || post.sport == "TENNIS" || post.sport == "ESPORTS"
                if (!noIcon) {
                    val url1 =
                        "https://betfeed.example/images/teams/${post.sport}/png50x50/${post.imgID1}.png"
                    val url2 =
                        "https://betfeed.example/images/teams/${post.sport}/png50x50/${post.imgID2}.png"

                    Glide.with(context)
                        .load(url1)
                        .fitCenter()
                        .placeholder(R.drawable.default5050) // Optional placeholder
                        .into(lockedHolder.team1ImageView)

                    Glide.with(context)
                        .load(url2)
                        .fitCenter()
                        .placeholder(R.drawable.default5050) // Optional placeholder
                        .into(lockedHolder.team2ImageView)
                } else {
                    Glide.with(context)
                        .load(R.drawable.default5050)
                        .fitCenter()
                        .into(lockedHolder.team1ImageView)
                    Glide.with(context)
                        .load(R.drawable.default5050)
                        .fitCenter()
                        .into(lockedHolder.team2ImageView)
                }
            }
            2 -> {
                val wnHolder = holder as WinHolder
                val post = posts[visibleIndexes[position]] as ScoreEvent
                // For KHL, NHL, MLB and NBA the league is left off, so the label is just "NBA";
                // other sports get "SPORT. league".
                val sport = when (post.sport) {
                    "TAB_TENNIS" -> {
                        "TABLE TENNIS. " + post.league
                    }
                    "KHL", "NHL", "MLB", "NBA" -> {
                        post.sport
                    }
                    else -> post.sport + ". " + post.league
                }
                wnHolder.sportNameView.text = sport
                wnHolder.dateView.text = UiUtils.convertDate(post.gameStart)
                wnHolder.scoreView.text = post.score
                // Both the game start and the signal date go through the same conversion.
                wnHolder.signalDateView.text = UiUtils.convertDate(post.signal_date)
                wnHolder.team1View.text = post.name1
                wnHolder.team2View.text = post.name2

                val noIcon = post.sport == "TAB_TENNIS" || post.sport == "TENNIS" || post.sport == "ESPORTS"
                if (!noIcon) {
                    val url1 =
                        "https://betfeed.example/images/teams/${post.sport}/png50x50/${post.imgID1}.png"
                    val url2 =
                        "https://betfeed.example/images/teams/${post.sport}/png50x50/${post.imgID2}.png"

                    Glide.with(context)
                        .load(url1)
                        .fitCenter()
                        .placeholder(R.drawable.default5050) // Optional placeholder
                        .into(wnHolder.team1ImageView)

                    Glide.with(context)
                        .load(url2)
                        .fitCenter()
                        .placeholder(R.drawable.default5050) // Optional placeholder
                        .into(wnHolder.team2ImageView)
                } else {
                    Glide.with(context)
                        .load(R.drawable.default5050)
                        .fitCenter()
                        .into(wnHolder.team1ImageView)
                    Glide.with(context)
                        .load(R.drawable.default5050)
                        .fitCenter()
                        .into(wnHolder.team2ImageView)
                }

                wnHolder.hotTrendView.text = post.hotTrend
                wnHolder.betView.text = post.bet_str
                wnHolder.oddView.text = UiUtils.formatValueRange(post.line)
            }
            3 -> {
                val loHolder = holder as LossHolder
                val post = posts[visibleIndexes[position]] as PendingItem
                // Loss cards show the sport alone, without the league.
                val sport = if (post.sport == "TAB_TENNIS") "TABLE TENNIS" else post.sport
                loHolder.lossSportView.text = sport
                loHolder.lossTextView.text = post.text
                loHolder.lossDateView.text = UiUtils.convertDate(post.game_start)
            }

            // Brings the slip's rows in line with shownBets instead of rebuilding them: first
            // removes rows whose tag matches no shown bet, then updates or appends one row per
            // shown bet. A bet with sport SOCCER and game_id 123 is tagged "SOCCER123". A post
            // that is not a BetSlip leaves the list as it was.
            10 -> {
                val betsHolder = holder as PossibleBetsHolder
                val inflater = LayoutInflater.from(context)
                val post = posts[visibleIndexes[position]]
                if (post is BetSlip) {
                    val sBets = post.shownBets
                    val betsList = betsHolder.possBetsList

                    // Remove items whose bet is no longer shown; bet items start at child 1
                    var bi = 1
                    // No increment after a removal, because the next row has moved into slot bi.
                    while (bi < betsList.children.count()) {
                        var exists = false
                        for (pb in sBets) {
                            // getString throws JSONException when a bet lacks sport or game_id,
                            // and nothing in this method catches it.
                            val unxKey = "${pb.getString("sport")}${pb.getString("game_id")}"
                            if (betsList.getChildAt(bi).tag == unxKey) {
                                exists = true
                                break
                            }
                        }
                        if (!exists) {
                            betsList.removeView(betsList.getChildAt(bi))
                        } else {
                            bi++
                        }
                    }

                    // Update shown items or add new ones
                    var itemId = 0
                    for (pb in sBets) {
                        val unxKey = "${pb.getString("sport")}${pb.getString("game_id")}"
                        // Counted again for each bet, since earlier iterations may have appended
                        // rows.
                        val count = betsList.children.count()
                        var found = false
                        var index = 1
                        while (index < count) {
                            if (betsList.getChildAt(index).tag != unxKey) {
                                index++
                                continue
                            }
                            val betView = betsList.getChildAt(index).findViewById<TextView>(R.id.betView)
                            val newText = pb.getString("bet")
                            // Compared with the raw bet string, while the shown text has each
                            // <br/> turned into a line break.
                            if (betView.text != newText) {
                                betView.text = newText.replace("<br/>", "\n")
                            }
                            // Exactly one of found or added happens per bet, so itemId equals the
                            // bet's index in shownBets when a new row takes it as its view id.
                            itemId++
                            found = true
                            break
                        }

                        if (!found) {
                            val itemLayout = inflater.inflate(R.layout.possible_bet_item, null)
                            itemLayout.id = itemId
                            itemLayout.tag = unxKey
                            val dateView = itemLayout.findViewById<TextView>(R.id.dateView)
                            val gdate = pb.getString("game_start")
                            dateView.text = UiUtils.convertDate(gdate)
                            val leagueView = itemLayout.findViewById<TextView>(R.id.leagueView)
                            // A missing or empty league removes the league view from the row, so
                            // no blank line is left.
                            if (pb.has("league") && pb.getString("league") != "") {
                                leagueView.text = pb.getString("league")
                            } else {
                                itemLayout.findViewById<LinearLayout>(R.id.betInfoView).removeView(leagueView)
                            }
                            itemLayout.findViewById<TextView>(R.id.gameView).text =
                                pb.getString("name1") + " vs " + pb.getString("name2")
                            itemLayout.findViewById<TextView>(R.id.betView).text =
                                pb.getString("bet").replace("<br/>", "\n")
                            val logoView = itemLayout.findViewById<ImageView>(R.id.logoView)
                            // Any sport not listed, TAB_TENNIS included, uses the table tennis
                            // icon.
                            val icon = when (pb.getString("sport")) {
                                "SOCCER" -> R.drawable.soccer_btn
                                "TENNIS" -> R.drawable.tennis_btn
                                "BASEBALL", "MLB" -> R.drawable.baseball_btn
                                "ESPORTS" -> R.drawable.esports_btn
                                "KHL", "NHL", "HOCKEY" -> R.drawable.hockey_btn
                                "BASKETBALL" -> R.drawable.basketball_btn
                                else -> R.drawable.tab_tennis_btn
                            }
                            logoView.setImageResource(icon)
                            logoView.tag = pb.getString("sport")
                            // New rows are always appended, so they follow the kept rows even when
                            // shownBets lists them earlier.
                            betsList.addView(itemLayout)
                            itemId++
                        }
                    }
                }
            }
            else -> {
                // Covers type 5 and every unlisted type; an ImagePost also loads its picture into
                // the row's imageView.
                val txHolder = holder as TextHolder
                val item = posts[visibleIndexes[position]]
                if (item is ImagePost) {
                    // Empty text skips formatting and clears the view.
                    if (item.text != "") {
                        txHolder.applyFormattedText(item.text, item.type)
                    } else {
                        // A reused card would keep the previous post's text.
                        txHolder.textView.text = ""
                    }
                    val imageView = txHolder.itemView.findViewById<ImageView>(R.id.imageView)
                    Glide.with(context)
                        .load(item.url)
                        .fitCenter()
                        .placeholder(R.drawable.tab_tennis_logo_left)
                        .into(imageView)
                } else {
                    // Any other post type reaching this branch throws ClassCastException here.
                    val textPost = item as TextPost
                    if (textPost.text != "") {
                        txHolder.applyFormattedText(textPost.text, textPost.type)
                    } else {
                        txHolder.textView.text = ""
                    }
                }
            }
        }
    }

    /**
     * Orders bets by comparing their game_start strings character by character, which follows time
     * only when all use the same zero-padded format: "09:00" sorts before "10:00", but "9:00"
     * sorts after it.
     */
    class DateComparator : Comparator<JSONObject> {
        override fun compare(a: JSONObject, b: JSONObject): Int {
            val a1 = a.getString("game_start")
            val b1 = b.getString("game_start")
            return a1.compareTo(b1)
        }
    }

    /**
     * Types 5 and unlisted types both get a TextHolder, but with the image layout and the text
     * layout respectively.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // create a new view
        return when (viewType) {
            0 -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.cardview, parent, false)
                DefaultHolder(v)
            }
            1 -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.locked_cardview, parent, false)
                LockedHolder(v)
            }
            2 -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.win_cardview, parent, false)
                WinHolder(v)
            }
            3 -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.loss_cardview, parent, false)
                LossHolder(v)
            }
            10 -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.possible_bet, parent, false)
                PossibleBetsHolder(v)
            }
            5 -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.simpleimage_cardview, parent, false)
                TextHolder(v)
            }
            else -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.simpletext_cardview, parent, false)
                TextHolder(v)
            }
        }
    }

    /**
     * For view types 0 to 3 it first parses the start time, and a post whose time is empty or
     * fails to parse is dropped without being inserted or notified. It then inserts the post by
     * timestamp, shifts visibleIndexes, notifies if the post is visible, closes earlier events of
     * the same period when a type 2 or 3 post arrives, and for a type 0 or 1 post takes its game
     * out of the first BetSlip.
     */
    fun addPost(post: SportRecord) {
        if (post.viewType <= 3) {
            when (post.viewType) {
                0, 1 -> {
                    val postD = post as SportEventData
                    // Both branches give periodStart's value, since they differ only when the two
                    // strings are unequal.
                    val startTime = if (postD.gameStart == postD.periodStart) postD.gameStart else postD.periodStart
                    if (startTime == "") return
                    try {
                        // Set the time zone used for parsing the start time
                        dateFormat.timeZone = TimeZone.getTimeZone(if (startTime.keepsTimeZone()) "UTC" else "America/New_York")
                        val date = dateFormat.parse(startTime.toParsableDate())

                        postD.startTimeValue = date?.time ?: 0
                        val sport = postD.sport
                        val periodLength = UiUtils.getMatchDuration(postD.scoreValue, sport)
                        // Whole minutes since startTime, cut down by integer division: 150 000 ms
                        // gives 2.
                        val minutesFromStart = (Date().time - postD.startTime) / 60000
                        // When scoreValue is positive and the game and period start together, the
                        // close threshold is the getBreakDuration values for steps 1 to scoreValue-1
                        // plus scoreValue periods. For scoreValue 3 that is
                        // getBreakDuration(1)+getBreakDuration(2)+3*periodLength. With scoreValue 1 the loop
                        // is empty and the threshold is one periodLength.
                        postD.isClosed = if (postD.scoreValue > 0 && postD.gameStart == postD.periodStart) {
                            var stepLength = 0
                            for (step in 1..<postD.scoreValue) {
                                val breakLength = UiUtils.getBreakDuration(step, postD.sport)
                                stepLength += breakLength
                            }
                            // For scoreValue 2 with getBreakDuration(1) = 15 and periodLength 45,
                            // the threshold is 15 + 2 × 45 = 105, so the post is open at 104
                            // minutes and closed from 105.
                            minutesFromStart >= stepLength + postD.scoreValue * periodLength
                        } else {
                            // When scoreValue is 0 or less, or the period starts later than the
                            // game, one periodLength since the start closes the post.
                            minutesFromStart >= periodLength
                        }
                    } catch (e: ParseException) {
                        return
                    }
                }
                2 -> {
                    val postD = post as ScoreEvent
                    try {
                        // Type 2 parses gameStart the same way but only stores the value; score
                        // posts are never closed here.
                        dateFormat.timeZone = TimeZone.getTimeZone(if (postD.gameStart.keepsTimeZone()) "UTC" else "America/New_York")
                        val date = dateFormat.parse(postD.gameStart.toParsableDate())
                        postD.startTimeValue = date?.time ?: 0
                    } catch (e: ParseException) {
                        return
                    }
                }
                3 -> {
                    val postD = post as PendingItem
                    try {
                        // The parse only checks the time: a PendingItem that fails it is dropped.
                        val date = dateFormat.parse(postD.game_start.toParsableDate())
                        date?.time
                    } catch (e: ParseException) {
                        return
                    }
                }
            }
        }
        // add post into array, according to startDate
        var insIndx = 0
        var prvTime: Long? = null
        // posts are walked from the front and expected newest first; the new post goes before the
        // first post whose timestamp is smaller, provided the one before it is larger. With
        // timestamps [50, 40, 30], 35 lands at index 2, 60 at index 0 and 10 at the end. The order
        // uses timestamp, not the start time parsed above.
        for (p in posts) {
            if ((prvTime == null && post.timestamp > p.timestamp) || (prvTime != null && prvTime > post.timestamp && post.timestamp > p.timestamp)) {
                break
            }
            prvTime = p.timestamp
            insIndx++
        }

        posts.add(insIndx, post)

        // Only a BetSlip adds keys; each pending bet gives its sport-plus-game_id string.
        if (post.viewType == 10) {
            val bets = (post as BetSlip).pendingBets
            bets.forEach {
                val unxKey = "${it.getString("sport")}${it.getString("game_id")}"
                seenKeys.add(unxKey)
            }
        }

        var posIndx = -1
        // With visibleIndexes [0, 2, 3] and insIndx 2, posIndx ends at 0 and the entries become
        // [0, 3, 4], because posts from index 2 on moved one place up.
        visibleIndexes.forEachIndexed { ind, it ->
            if (it < insIndx) posIndx = ind
            if (it >= insIndx) visibleIndexes[ind]++
        }

        // if post is visible, add it into visibleIndexes
        if (post.isVisible) {
            // Inserting 2 after position 0 gives [0, 2, 3, 4] and notifies position 1; with no
            // smaller entry, posIndx goes from -1 to 0.
            visibleIndexes.add(++posIndx, insIndx)
            (context as LocaleAwareActivity).runOnUiThread { notifyItemInserted(posIndx) }
        }

        // Check if past post exist and must be closed
        if (post.viewType == 2 || post.viewType == 3) {
            val forClose = mutableListOf<Int>()
            var index = 0
            posts.forEach {
                if (it.viewType == 0 || it.viewType == 1) {
                    // && binds tighter than ||, so this reads as (type 2 with the same periodIndex
                    // as the ScoreEvent) or (type 3 with the same periodIndex as the PendingItem).
                    // Every type 0 or 1 post in that period is closed, including ones that are
                    // already closed.
                    if (post.viewType == 2 && (it as SportEventData).periodIndex == (post as ScoreEvent).periodIndex || post.viewType == 3 && (it as SportEventData).periodIndex == (post as PendingItem).periodIndex) {
                        (it as SportEventData).isClosed = true
                        forClose.add(index)
                    }
                }
                index++
            }

            // Closed posts that are hidden are marked but get no notification.
            forClose.forEach {
                // Each posted notification keeps its own position.
                val posIndx = visibleIndexes.indexOf(it)
                // If event is visible
                if (posIndx >= 0) {
                    (context as LocaleAwareActivity).runOnUiThread { notifyItemChanged(posIndx) }
                }
            }
        }

        // A new type 0 or 1 post takes its own game out of the first BetSlip; the key is the
        // post's sport followed by its gameId.
        if (post.viewType == 0 || post.viewType == 1) {
            val postD = post as SportEventData
            val sport = postD.sport
            val gameId = postD.gameId
            // Only the first BetSlip in posts is updated.
            val matchIndx = findFirstPossibleBets()
            if(matchIndx != null) {
                val bets = (posts[matchIndx] as BetSlip).pendingBets
                val sBets = (posts[matchIndx] as BetSlip).shownBets

                // If game exists in current bet list
                var updated = false
                var num = 0
                // Removes just the first pending bet with the same key.
                while (num < bets.size) {
                    val bet = bets[num]
                    val unxKey = "${bet.getString("sport")}${bet.getString("game_id")}"
                    val test = "${sport}${gameId}"
                    if (unxKey == test) {
                        bets.removeAt(num)
                        updated = true
                        break
                    }
                    num++
                }

                // update it
                if (updated) {
                    (posts[matchIndx] as BetSlip).bets = bets
                    // If exist in shown list

                    updated = false
                    num = 0
                    // The shown list is touched only when the game was also pending.
                    while (num < sBets.size) {
                        val bet = sBets[num]
                        val unxKey = "${bet.getString("sport")}${bet.getString("game_id")}"
                        val test = "${sport}${gameId}"
                        if (unxKey == test) {
                            sBets.removeAt(num)
                            updated = true
                            break
                        }
                        num++
                    }

                    if (updated) {
                        // Refills with the first pending bet not yet shown whose sport matches the
                        // event, or any sport when the event's sport is "ALL". After removing
                        // SOCCER123 with pending [TENNIS9, SOCCER77], SOCCER77 is added.
                        for (b in bets) {
                            if(sBets.contains(b)) continue
                            val sp = b.getString("sport")
                            if (sport == sp || sport == "ALL") {
                                sBets.add(b)
                                break
                            }
                        }

                        (posts[matchIndx] as BetSlip).shownBets = sBets
                        // A count of 0 hides the slip's row; otherwise the row is redrawn.
                        updateBetCount(matchIndx, sBets.size)
                    }
               }
            }
        }
    }

    /**
     * Fills f.shownBets for sport and returns whether anything was chosen. For a specific sport it
     * takes only that sport's bets; for "ALL" it takes the first bet of each sport and keeps the
     * rest as overflow. With "ALL" and pending [SOCCER a, SOCCER b, TENNIS c], it takes a and c,
     * then tops up with b, then sorts by game_start.
     */
    @Throws(JSONException::class)
    fun filterBets(sport: String, f: BetSlip) : Boolean {
        val filtered = ArrayList<JSONObject>()
        val grpSportCnt = mutableMapOf<String, Int>()
        val ovrflw = ArrayList<JSONObject>()

        for (bet in f.pendingBets) {
            val s = bet.getString("sport")
            if (s == sport) {
                filtered.add(bet)
                continue
            }

            if (sport == "ALL") {
                // The map is used only as a set of sports already taken; every value is 1.
                if (grpSportCnt[s] != null) {
                    ovrflw.add(bet)
                    continue
                }

                grpSportCnt[s] = 1
                filtered.add(bet)
                if (filtered.size > maxItems)
                    break
            }
        }

        var index = 0
        // Overflow bets are added in pending order until maxItems is reached; with a specific
        // sport the overflow is always empty.
        while (filtered.size < maxItems && index < ovrflw.size) {
            filtered.add(ovrflw[index])
            index++
        }

        // sort filtered
        if (filtered.size > 1)
            // Collections.sort is stable, so bets with equal game_start keep their pending order.
            Collections.sort(filtered, DateComparator())

        f.shownBets = filtered
        return filtered.size > 0
    }

    /**
     * Linear scan from adapter position to post index in reverse; the return inside the inline
     * forEachIndexed leaves the whole method. null means the post is hidden.
     */
    fun findPositionOf(ind: Int) : Int? {
        visibleIndexes.forEachIndexed { indexVis, it ->
            if (it == ind)
                return indexVis
        }
        return null
    }

    /**
     * Index in posts of the first BetSlip, or null when there is none.
     */
    fun findFirstPossibleBets() : Int? {
        posts.forEachIndexed { index, it ->
            if (it is BetSlip) {
                return index
            }
        }
        return null
    }

    /**
     * When the slip at index is hidden it is shown again, whatever cnt is; cnt is read only when
     * the slip is already visible.
     */
    fun updateBetCount(index: Int, cnt: Int) {
        val posIndx = findPositionOf(index)
        if (posIndx == null) {
            var visibleIndxe = 0
            for (item in visibleIndexes) {
                // The slip goes after the leading run of visible posts whose timestamp is at least
                // 99999997, and before the first one below that.
                if (posts[item].timestamp < 99999997)
                    break
                visibleIndxe++
            }
            visibleIndexes.add(visibleIndxe, index)
            (context as LocaleAwareActivity).runOnUiThread { notifyItemInserted(visibleIndxe) }
        } else {
            if(cnt == 0) {
                // remove it
                visibleIndexes.removeAt(posIndx)
                (context as LocaleAwareActivity).runOnUiThread { notifyItemRemoved(posIndx) }
            } else {
                // update
                (context as LocaleAwareActivity).runOnUiThread { notifyItemChanged(posIndx) }
            }
        }
    }

    /**
     * Precondition: posts and visibleIndexes must both be non-empty, or removeAt throws. Entries
     * above 0 move down by one to follow the removal, then the first visible entry is dropped: [0,
     * 2, 3] becomes [0, 1, 2] and then [1, 2].
     */
    fun removeFirstPost() {
        posts.removeAt(0)
        var index = 0
        visibleIndexes.forEach {
            if (it > 0)
                visibleIndexes[index]--
            index++
        }
        visibleIndexes.removeAt(0)
    }

    /**
     * Hides only the first BetSlip in posts and leaves it stored there; the return stops the scan
     * at that slip even when it is already hidden.
     */
    fun removeFirstPossibleBets() {
        posts.forEachIndexed { index, it ->
            if (it is BetSlip) {
                // Check if it is visible
                val posIndx = findPositionOf(index)
                posIndx?.let {
                    // If visible, remove
                    visibleIndexes.removeAt(posIndx)
                    (context as LocaleAwareActivity).runOnUiThread { notifyItemRemoved(posIndx) }
                }
                return
            }
        }
    }
}
