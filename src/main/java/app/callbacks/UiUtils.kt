/*
 * Gathers static UI helpers: email validation, the app's custom dialog in two variants, break and
 * match durations per sport, a value-range formatter, and date conversion between formats and
 * zones. showDialog and showMessageDialog both set up custom_dialog, size it on API 30 and above,
 * and reuse the same three buttons. They differ in HTML versus plain text and in which buttons
 * appear. showError is showMessageDialog with the error color, and convertDate only fills in
 * defaults for convertDateFormat.
 */
package app.callbacks

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.text.Html
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.teldato.livebets.R
import strings.keepsTimeZone
import strings.toParsableDate
import ui.listeners.ClickHandler
import ui.listeners.DismissListener
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone
import kotlin.math.roundToInt

object UiUtils {
    @JvmField
    val SUPPORTED_LANGUAGES = arrayListOf("en","es")

    @JvmStatic
    fun isValidEmail(email: String): Boolean {
        // Empty input is rejected before the pattern runs; otherwise matches() requires the whole
        // string to fit Patterns.EMAIL_ADDRESS, not just a part of it.
        if (email.isEmpty())
            return false
        else
            return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
    /**
     * The dialog cannot be cancelled. Button names left empty hide the negative and neutral
     * buttons.
     */
    @JvmStatic @JvmOverloads
    fun showDialog(
        context: AppCompatActivity,
        msg: String,
        positivBtnName: String = context.resources.getString(R.string.okey),
        positivParams: String = "",
        onPositiveClick: (String) -> Unit = StringIgnoringLambda.INSTANCE as (String) -> Unit,
        negativBtnName: String = "",
        neutralBtnName: String = "",
        onNeutralClick: () -> Unit = NoOpAction.INSTANCE as () -> Unit) {

        // A new Dialog is built on every call. The positive callback, positivParams and the dialog
        // all go to DialogPositiveClickListener.
        val dialog = Dialog(context)
        // The title feature has to be requested before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog)

        // Only on API 30 and above, the width is set to 90% of the window, capped at 1150 once 90%
        // reaches 1300. For example, 1080 gives 972, 1440 gives 1296, and 1600 gives 1150.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // If UnsupportedOperationException is thrown, the dialog keeps its default layout
            // width.
            try {
                val windowMetrics = context.windowManager.currentWindowMetrics
                // width is a Double, so the 1300 test and roundToInt both work on the unrounded
                // value.
                val width = windowMetrics.bounds.width() * 0.9

                if (width >= 1300) {
                    dialog.window?.setLayout(1150, LinearLayout.LayoutParams.WRAP_CONTENT)
                }
                else {
                    dialog.window?.setLayout(width.roundToInt(), LinearLayout.LayoutParams.WRAP_CONTENT)
                }
            }
            catch (e: UnsupportedOperationException) {}
        }

        val textMessage = dialog.findViewById<View>(R.id.textMessage) as TextView
        // The message is parsed as HTML, so markup in msg is rendered.
        textMessage.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_COMPACT)
        textMessage.setTextColor(context.resources.getColor(R.color.Dark, context.theme))

        // The layout's button ids are reused by role: btnAllSports is positive, btnSoccer is
        // negative and btnHockey is neutral.
        val positiveBtn = dialog.findViewById<View>(R.id.btnAllSports) as TextView
        positiveBtn.text = positivBtnName
        positiveBtn.setOnClickListener(DialogPositiveClickListener(onPositiveClick, positivParams, dialog))

        val negativeBtn = dialog.findViewById<View>(R.id.btnSoccer) as TextView
        if (negativBtnName == "")
            negativeBtn.visibility = View.GONE
        else {
            negativeBtn.visibility = View.VISIBLE
            negativeBtn.text = negativBtnName
            // The negative button takes no callback; DismissListener only receives the dialog.
            negativeBtn.setOnClickListener(DismissListener(4, dialog))
        }

        val neutralBtn = dialog.findViewById<View>(R.id.btnHockey) as TextView
        if (neutralBtnName == "")
            neutralBtn.visibility = View.GONE
        else {
            neutralBtn.visibility = View.VISIBLE
            neutralBtn.text = neutralBtnName
            neutralBtn.setOnClickListener(DialogNeutralClickListener(onNeutralClick, dialog))
        }


        // Nothing is shown for a finishing activity. A BadTokenException is swallowed, so the
        // dialog silently does not appear.
        if (!context.isFinishing) {
            try {
                dialog.show()
            }
            catch (e: WindowManager.BadTokenException) {}
        }
    }
    /**
     * Unknown sports map to 15. The value changes for basketball and aussie only when period is 2.
     */
    @JvmStatic
    fun getBreakDuration(period: Int, sport: String): Int {
        // Matching is exact and case-sensitive, so "soccer" falls to the else branch. For example,
        // (1, "BASKETBALL") gives 2 and (2, "AUSSIE") gives 20.
        return when(sport) {
            "SOCCER" -> 15
            "RUGBY" -> 15
            "BASKETBALL" -> if(period == 2) 15 else 2
            "HOCKEY" -> 15
            "TAB_TENNIS" -> 1
            "TENNIS" -> 2
            "VOLLEYBALL" -> 3
            "BASEBALL" -> 2
            "AUSSIE" -> if(period == 2) 20 else 6
            "ESPORTS" -> 10
            else -> 15
        }
    }
    /**
     * period 0 gives the full length, and any other value gives the shorter figure. Unknown sports
     * give 60.
     */
    @JvmStatic
    fun getMatchDuration(period: Int, sport: String): Int {
        // period is compared only with 0, so any other value, negative ones included, picks the
        // shorter figure. For example, (0, "SOCCER") gives 105 and (3, "SOCCER") gives 45.
        return when(sport) {
            "SOCCER" -> if(period == 0) 105 else 45
            "RUGBY" -> if(period == 0) 95 else 40
            "BASKETBALL" -> if(period == 0) 59 else 10
            "HOCKEY" -> if(period == 0) 94 else 20
            "TAB_TENNIS" -> if(period == 0) 45 else 10
            "TENNIS" -> if(period == 0) 120 else 20
            "BASEBALL" -> if(period == 0) 180 else 30
            "ESPORTS" -> if(period == 0) 90 else 35
            "VOLLEYBALL" -> if(period == 0) 90 else 25
            "AUSSIE" -> if(period == 0) 112 else 20
            else -> 60
        }
    }
    /**
     * For example, "2.5" gives "2.35 - 2.6", because "#.##" drops trailing zeros. Non-numeric
     * input throws NumberFormatException.
     */
    @JvmStatic
    fun formatValueRange(s: String): String {
        // DecimalFormat takes its symbols from the default locale, so the decimal separator can be
        // a comma.
        val formatter: NumberFormat = DecimalFormat("#.##")
        val number: String

        val value = s.toFloat()

        // The lower bound is value minus 0.15 and the upper bound is value plus 0.10, so the range
        // is 0.25 wide before rounding.
        number = formatter.format((value - 0.15))
        return number + " - " + formatter.format((value - 0.15 + 0.25))
    }
    @JvmStatic
    fun showError(context: Activity, msg: String) {
        showMessageDialog(context, msg, true)
    }
    @JvmStatic
    fun showMessageDialog(
        context: Activity,
        msg: String,
        withErrors: Boolean) {

        // Builds the same custom_dialog as showDialog, but only the OK button stays visible, and
        // it gets ClickHandler(6, dialog).
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog)

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            try {
                val windowMetrics = context.windowManager.currentWindowMetrics
                val width = windowMetrics.bounds.width() * 0.9

                if (width >= 1300) {
                    dialog.window?.setLayout(1150, LinearLayout.LayoutParams.WRAP_CONTENT)
                }
                else {
                    dialog.window?.setLayout(width.roundToInt(), LinearLayout.LayoutParams.WRAP_CONTENT)
                }
            }
            catch (e: UnsupportedOperationException) {}
        }

        val textMessage = dialog.findViewById<View>(R.id.textMessage) as TextView
        // Unlike showDialog, the message is set as plain text.
        textMessage.text = msg
        val textColor = if(withErrors) R.color.Error else R.color.Dark2
        textMessage.setTextColor(context.resources.getColor(textColor, context.theme))

        val okeyBtn = dialog.findViewById<View>(R.id.btnAllSports) as TextView
        okeyBtn.text = context.resources.getString(R.string.okey)
        okeyBtn.setOnClickListener(ClickHandler(6, dialog))

        val negativeBtn = dialog.findViewById<View>(R.id.btnSoccer) as TextView
        negativeBtn.visibility = View.GONE

        val neutralBtn = dialog.findViewById<View>(R.id.btnHockey) as TextView
        neutralBtn.visibility = View.GONE

        if (!context.isFinishing) {
            try {
                dialog.show()
            }
            catch (e: WindowManager.BadTokenException) {}
        }
    }
    @JvmStatic
    fun convertDateFormat(
        date: String,
        srcDateFormat: String,
        srcTimeZone: TimeZone,
        dstDateFormat: String,
        withLocalTimeZone: Boolean): String {

        // The parameter is shadowed by a var so that it can be replaced below.
        var srcTimeZone = srcTimeZone

        // When keepsTimeZone() is false, the date is read as New York time and the passed
        // srcTimeZone is ignored.
        if(!date.keepsTimeZone()) {
            srcTimeZone = TimeZone.getTimeZone("America/New_York")
        }

        // Parsing uses the toParsableDate() result, not the raw string, so srcDateFormat has to
        // fit that result.
        val formatted = date.toParsableDate()
        // Both formatters are built on each call and use the default locale for month and AM/PM
        // names.
        val inputDateFormat = SimpleDateFormat(srcDateFormat)

        inputDateFormat.timeZone = srcTimeZone

        // No zone is set here, so output is in the device default zone.
        val outputDateFormat = SimpleDateFormat(dstDateFormat)

        // Input that does not parse gives an empty string rather than an exception.
        return try {
            var s = (outputDateFormat.format(inputDateFormat.parse(formatted)!!))

            if(withLocalTimeZone) {
                try {
                    // The zone ID is appended with no separator. The default dstFormat ends in a
                    // space to separate it.
                    s += TimeZone.getDefault().id
                } catch (e: ParseException) {
                }

            }

            s

        }
        catch (e: ParseException) {
            ""
        }
    }
    /**
     * By default, input is read as UTC unless the string keeps no zone.
     */
    @JvmStatic @JvmOverloads
    fun convertDate(
        date: String,
        srcFormat: String = "yyyy-MM-dd HH:mm:ss",
        fromTimeZone: TimeZone = TimeZone.getTimeZone("UTC"),
        dstFormat: String = "MMM d, yyyy hh:mm a ",
        withLocalTimeZone: Boolean = true): String {

        // Fills in only the defaults; all parsing and zone handling is done by convertDateFormat.
        return convertDateFormat(date, srcFormat, fromTimeZone, dstFormat, withLocalTimeZone)
    }
}
