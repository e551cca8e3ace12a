/*
 * Implements three callback interfaces in one class, and each method reinterprets the two
 * constructor values by casting them. As a QueryCallback, apply is handed a SQLiteDatabase and
 * reports whether any event row exists for a context. As a Volley listener, onResponse parses a
 * chart reply, rebuilds the fragment's line data sets and per-league stats rows, and then asks the
 * fragment to draw. As a critical section, execute hands a batch of events to the uploader's event
 * store. Pairing the wrong constructor values with a method fails with ClassCastException at its
 * first cast.
 */
package app.callback

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import app.events.EventDatabase
import com.android.volley.Response
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.teldato.livebets.ChartFragment
import com.teldato.livebets.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import transport.ContextInfo
import ui.listeners.ClickHandler

/**
 * Callback shared by several call sites; [first] and [second] hold the captured values
 * whose meaning depends on the method that is invoked.
 */
class SharedCallbacks(val first: Any?, val second: Any?) : SynchronizationGuard.CriticalSection<Any?>, EventDatabase.QueryCallback, Response.Listener<String> {

    /**
     * Needs first to be the EventDatabase, second the ContextInfo and the argument the
     * SQLiteDatabase. The context id is looked up on the passed database, while the events query
     * goes through store.getDb().
     */
    override fun apply(o: Any?): Any? {
        val store = first as EventDatabase
        val contextInfo = second as ContextInfo
        val database = o as SQLiteDatabase
        // Null when transport_contexts has no row with this backend name and priority ordinal.
        val ctxId: Long? = EventDatabase.getContextId(database, contextInfo)

        // Query events for this context
        return if (ctxId == null) {
            // A null id counts as having no events.
            false
        } else {
            // LIMIT 1 stops at the first matching row, because only existence matters, not a
            // count.
            val sql = "SELECT 1 FROM events WHERE context_id = ? LIMIT 1"
            // The id is bound as its decimal text, not spliced into the SQL.
            val cursor = store.getDb().rawQuery(sql, arrayOf(ctxId.toString()))
            try {
                // moveToNext() is false on an empty cursor, so the result is true only when at
                // least one event row exists; the cursor is closed even if it throws.
                cursor.moveToNext()
            } finally {
                cursor.close()
            }
        }
    }

    /**
     * Needs second to be the ChartFragment and does not read first. A body that is not a JSON
     * object makes the JSONObject constructor throw JSONException out of this listener.
     */
    override fun onResponse(o: String) {
        val fragment = second as ChartFragment
        val response = o as String
        Log.d("CHART response: ", response)
        Log.d("CHART response: ", fragment.selectedChart)
        val responseJson = JSONObject(response)
        // The detail panel is shown only when the selected chart is listed in detailCharts.
        if (fragment.detailCharts.contains(fragment.selectedChart)) {
            fragment.binding?.detailView?.visibility = View.VISIBLE
        } else {
            fragment.binding?.detailView?.visibility = View.GONE
        }
        val dataSets = fragment.dataSets
        // Clears the list from fragment.dataSets before any parsing, so a failed or empty reply
        // still leaves it empty.
        dataSets.clear()
        // A missing or non-object "stats" leaves this null, and then no detail rows are added.
        val stats: JSONObject? = if (responseJson.has("stats")) {
            try {
                responseJson.getJSONObject("stats")
            } catch (e: JSONException) {
                null
            }
        } else {
            null
        }
        Log.d("STATS: ", stats.toString())
        // Without a "chart" key the handler does nothing more, and dataSets stays empty.
        if (responseJson.has("chart")) {
            val chartObj = try {
                responseJson.getJSONObject("chart")
            } catch (e: JSONException) {
                // A "chart" value that is not an object ends the handler with dataSets already
                // cleared.
                return
            }
            Log.d("CHART: ", chartObj.toString())
            // The order of the keys() iteration decides each league's colorArr index and its
            // toggle tag.
            val leagues = chartObj.keys()
            // pointIndex is the x position of the next point within the current league.
            var pointIndex = 0
            // ligaNum counts leagues that produced a data set, and it indexes colorArr.
            var ligaNum = 0
            while (leagues.hasNext()) {
                val league = leagues.next()
                // An empty series array means there is nothing to draw: clear the chart and stop
                if (chartObj.get(league) is JSONArray) {
                    if ((chartObj.get(league) as JSONArray).length() == 0) {
                        val lineChart = fragment.lineChart
                        if (lineChart.data != null) {
                            val data = lineChart.data as com.github.mikephil.charting.data.LineData
                            data.dataSets?.clear()
                            data.notifyDataChanged()
                        }
                        lineChart.clear()
                        lineChart.invalidate()
                        // Break only leaves the league loop, so data sets from earlier leagues are
                        // still drawn below.
                        break
                    }
                }
                // A non-empty array, or any value that is not an object, throws JSONException
                // here.
                val dates = chartObj.getJSONObject(league)
                val points = ArrayList<com.github.mikephil.charting.data.Entry>()
                val dateKeys = dates.keys()
                while (dateKeys.hasNext()) {
                    val date = dateKeys.next()
                    // Scaled by 100, so 0.42 becomes 42.
                    val value = dates.getDouble(date).toFloat() * 100
                    val x = pointIndex.toFloat()
                    // The date key is stored as the Entry's data object, while x is only the
                    // point's position.
                    points.add(com.github.mikephil.charting.data.Entry(x, value, date))
                    Log.d("Points: ", "$x, $value")
                    pointIndex++
                }
                // Either check failing ends the handler without drawing; dataSets was already
                // cleared above.
                if (!fragment.isAdded || fragment.context == null) {
                    return
                }
                val dataSet = com.github.mikephil.charting.data.LineDataSet(points, league)
                // colorArr needs an entry for every league, since ligaNum indexes it directly.
                val color = fragment.resources.getColor(fragment.colorArr[ligaNum], fragment.activityContext.theme)
                dataSet.setColor(color)
                dataSet.setDrawCircles(false)
                dataSet.setHighLightColor(Color.BLACK)
                dataSets.add(dataSet)
                if (stats != null) {
                    // Stats rows are built only when the reply had a "stats" object, with one row
                    // per league.
                    val inflater = fragment.activityContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    // attachToRoot is false, so the row is only measured against seriesLayout here
                    // and is added explicitly once it is filled.
                    val seriesDetail = inflater.inflate(
                        R.layout.chart_series_info,
                        fragment.binding?.seriesLayout,
                        false
                    )
                    seriesDetail.tag = "seriesDetail"
                    seriesDetail.findViewById<TextView>(R.id.txtLeague).text = league
                    val statsText = seriesDetail.findViewById<TextView>(R.id.txtStats)
                    // Throws JSONException when stats has no array for this league.
                    val leagueStats = stats.getJSONArray(league)
                    var html = ""
                    // Entries are joined with "<br/>" between them and never before the first, so
                    // two entries give "A<br/>B".
                    for (j in 0 until leagueStats.length()) {
                        // Each entry must be an object with "name", "win_cnt" and "loss_cnt", or
                        // the cast or a getter throws.
                        val el = leagueStats.get(j) as JSONObject
                        if (html != "") {
                            html += "<br/>"
                        }
                        // "__" must be replaced before "_", or it would turn into "..": "a__b_c"
                        // becomes "a b.c".
                        val name = el.getString("name").replace("__", " ").replace("_", ".")
                        html += fragment.resources.getString(
                            R.string.stats_template,
                            name,
                            el.getInt("win_cnt"),
                            el.getInt("loss_cnt")
                        )
                    }
                    // Legacy mode renders the "<br/>" separators as line breaks.
                    statsText.text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                    // The txtLine swatch uses the same colorArr entry as the series line, which
                    // ties the row to its line.
                    seriesDetail.findViewById<TextView>(R.id.txtLine).setBackgroundColor(
                        fragment.resources.getColor(fragment.colorArr[ligaNum], fragment.activityContext.theme)
                    )
                    val toggle = seriesDetail.findViewById<ToggleButton>(R.id.tglButton)
                    // ligaNum grows by one with each data set added, so the tag is this series'
                    // index in dataSets.
                    toggle.tag = ligaNum
                    toggle.setOnClickListener(ClickHandler(2, fragment))
                    fragment.binding?.seriesLayout?.addView(seriesDetail)
                }
                // Each league's points start again at x = 0, so series line up by position rather
                // than by date key.
                pointIndex = 0
                ligaNum++
            }
            // drawChart runs only when at least one league yielded a data set; with none, the
            // chart keeps whatever it showed before.
            if (dataSets.size > 0) {
                fragment.drawChart(dataSets)
            }
            return
        }
    }

    /**
     * Needs first to be the Uploader. It passes second unchanged to eventStore.recordSuccess and
     * returns null as the section's result.
     */
    override fun execute(): Any? {
        val uploader = first as Uploader
        // Iterable is covariant, so this matches whatever element type the store expects
        @Suppress("UNCHECKED_CAST")
        val items = second as Iterable<Nothing>
        uploader.eventStore.recordSuccess(items)
        return null
    }
}
