/*
 * Shows one line chart chosen by two toggle groups, and reloads it from the server whenever
 * refreshChart runs. onCreateView wires each toggle to its listener class and checks the first
 * button of both groups, so the two tags start from the layout's first buttons; onViewCreated then
 * sends the first request. The response goes to SharedCallbacks along with this fragment, and
 * drawChart installs whatever line data sets it is given, with a tooltip marker and a highlight
 * listener. The binding is dropped when the view goes, while the request queue is created once and
 * kept for the fragment's life.
 */
package com.teldato.livebets

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ToggleButton
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.callback.SharedCallbacks
import app.callbacks.ChartHighlightListener
import app.callbacks.ChartPrimaryToggleListener
import app.callbacks.ChartSecondaryToggleListener
import app.callbacks.SeriesTooltipView
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

/**
 * Charts screen: the primary group picks the measure ("profit"/"winrate"), the secondary one the
 * period; the chart "<primary>_<secondary>" is requested and drawn with one line per league.
 */
class ChartFragment : Fragment() {
    /**
     * Both ids must exist in the inflated view; a missing one makes findViewById return null, and
     * the assignment to the non-null property throws.
     */
    class Binding(root: View) {
        @JvmField val detailView: LinearLayout = root.findViewById(R.id.detailView)
        @JvmField val seriesLayout: LinearLayout = root.findViewById(R.id.seriesLayout)
    }

    lateinit var lineChart: LineChart
    lateinit var activityContext: AppCompatActivity
    /**
     * Null outside the view's lifetime; refreshChart reaches seriesLayout only through it, so a
     * call after onDestroyView skips the clear.
     */
    @JvmField var binding: Binding? = null
    @JvmField var primaryToggles: List<ToggleButton> = emptyList()
    @JvmField var secondaryToggles: List<ToggleButton> = emptyList()
    @JvmField var primaryTag = ""
    @JvmField var secondaryTag = ""
    @JvmField var selectedChart = ""
    // Charts whose series rows (stats and line toggles) are shown.
    @JvmField val detailCharts = listOf("profit_week", "profit_month", "profit_year")
    @JvmField val dataSets: MutableList<ILineDataSet> = ArrayList()
    // Colour of series i.
    @JvmField val colorArr = intArrayOf(
        R.color.Accent, R.color.Attention, R.color.Success, R.color.Error, R.color.Dark2,
        android.R.color.holo_purple, android.R.color.holo_blue_light, android.R.color.holo_orange_light,
        android.R.color.holo_green_light, android.R.color.holo_red_light
    )
    /**
     * Created on first use from activityContext, so onAttach must already have run; the same queue
     * then serves every later refresh.
     */
    private val queue by lazy { Volley.newRequestQueue(activityContext) }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an AppCompatActivity; any other context makes this cast throw
        // ClassCastException.
        activityContext = context as AppCompatActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_chart, container, false)
        binding = Binding(view)
        lineChart = view.findViewById(R.id.lineChart)
        primaryToggles = toggles(view.findViewById(R.id.primaryGroup))
        secondaryToggles = toggles(view.findViewById(R.id.secondaryGroup))
        for (btn in primaryToggles) {
            btn.setOnClickListener(ChartPrimaryToggleListener(this, btn))
        }
        for (btn in secondaryToggles) {
            btn.setOnClickListener(ChartSecondaryToggleListener(this, btn))
        }
        // Both tags are set here so that the first refreshChart in onViewCreated already has a
        // full chart name.
        primaryTag = checkFirst(primaryToggles)
        secondaryTag = checkFirst(secondaryToggles)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshChart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun toggles(group: ViewGroup) = (0 until group.childCount).map { group.getChildAt(it) as ToggleButton }

    // Checks the group's first button, as its listener leaves a selected one, and returns its tag.
    private fun checkFirst(group: List<ToggleButton>): String {
        // An empty group throws IndexOutOfBoundsException here, so each group needs at least one
        // button.
        group[0].isChecked = true
        // The checked button is made unclickable, so tapping it cannot uncheck it and leave the
        // group with no selection.
        group[0].isClickable = false
        return group[0].tag.toString()
    }

    fun refreshChart() {
        // Example: tags "profit" and "week" give "profit_week", which is one of detailCharts.
        selectedChart = primaryTag + "_" + secondaryTag
        // The previous chart's rows are removed before the request goes out, so they do not linger
        // while the new chart loads.
        binding?.seriesLayout?.removeAllViews()
        // Captured as a local so getParams, which Volley calls later, sends the name this call
        // built even if a toggle changes selectedChart in between.
        val chart = selectedChart
        val request = object : StringRequest(Request.Method.POST,
            "https://betting-service.example/vipclub/ajax/livebets_chart.php",
            SharedCallbacks(null, this), null) {
            override fun getParams(): Map<String, String> = mapOf("chart" to chart, "lang" to App.language)
        }
        queue.add(request)
    }

    fun drawChart(sets: List<ILineDataSet>) {
        // The whole data set is replaced, so callers pass every series at once.
        lineChart.data = LineData(sets)
        lineChart.marker = SeriesTooltipView(activityContext)
        lineChart.setOnChartValueSelectedListener(ChartHighlightListener(this))
        lineChart.invalidate()
    }
}
