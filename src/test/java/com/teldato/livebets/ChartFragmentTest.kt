/*
 * Tests the charts screen with Robolectric: setUp seeds the test backend with profit results of
 * two leagues. Each test opens Charts from the main menu and waits for the chart request's answer.
 * It then checks the line data, the series rows, the tooltip and the pixels drawn in each league's
 * colour. Native graphics mode makes the chart draw real pixels, so a colour's pixel count shows
 * whether its line is on screen. Each period or metric toggle sends one more chart request.
 */
package com.teldato.livebets

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import app.callbacks.SeriesTooltipView
import backend.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChartFragmentTest {
    private lateinit var backend: Backend
    private lateinit var chart: ChartFragment
    private val premier = 0xFF1E88E5.toInt() // colorArr[0], Accent
    private val laLiga = 0xFFFB8C00.toInt() // colorArr[1], Attention

    /**
     * Dates count back from the day the test runs, so seeded results fall inside the week, month
     * and year windows whatever the date.
     */
    private val today = LocalDate.now()

    private fun day(back: Long) = today.minusDays(back).toString()

    @Before
    fun setUp() {
        backend = startBackend()
        // Premier League won 3 days back, lost 2 back and won 1 back; La Liga lost 3 back, won 1
        // back and won 20 back, which lies outside the week.
        backend.addChartResult("profit", "Premier League", day(3), "Over__2_5", true)
        backend.addChartResult("profit", "Premier League", day(2), "Over__2_5", false)
        backend.addChartResult("profit", "Premier League", day(1), "Home__win", true)
        backend.addChartResult("profit", "La Liga", day(3), "BTTS", false)
        backend.addChartResult("profit", "La Liga", day(1), "BTTS", true)
        backend.addChartResult("profit", "La Liga", day(20), "BTTS", true)
    }

    @After
    fun tearDown() {
        finishApp(backend)
    }

    /** Opens Charts from the main menu and waits for the chart's first answer. */
    private fun openCharts() {
        val activity = launchMain().get()
        tap(activity.mainMenu.contentView.findViewById(R.id.mnCharts))
        assertEquals(R.id.frCharts, activity.navController.currentDestination!!.id)
        // The charts screen is the nav host's primary navigation fragment, reached through the
        // host's child fragment manager.
        chart = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main)!!
            .childFragmentManager.primaryNavigationFragment as ChartFragment
        awaitChart(1)
    }

    /** Waits until the given number of chart requests was made and the last answer has added its series rows. */
    private fun awaitChart(requests: Int) =
        assertTrue(idleUntil { backend.requestCount(Backend.CHART) == requests && rows().isNotEmpty() })

    private fun tap(view: View) {
        // performClick calls the listener even on a non-clickable view, so this keeps the test to
        // taps a user could make.
        assertTrue(view.isClickable)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun toggle(tag: String) = (chart.primaryToggles + chart.secondaryToggles).first { it.tag == tag }

    private fun rows() = chart.binding!!.seriesLayout.let { l -> (0 until l.childCount).map { l.getChildAt(it) } }

    /** How many pixels of the drawn chart have this exact colour. */
    private fun pixels(color: Int): Int {
        val view = chart.lineChart
        // The bitmap has the laid-out chart's size; createBitmap throws on a zero width or height.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val all = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(all, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Only exact colour matches count, so anti-aliased edge pixels are left out; the tests
        // therefore compare with thresholds rather than exact numbers.
        return all.count { it == color }
    }

    @Test
    fun twoLeaguesDrawTwoLinesWithTheirSeriesRows() {
        openCharts()
        assertEquals(mapOf("chart" to "profit_week", "lang" to "en"), backend.lastParams(Backend.CHART))
        val sets = chart.lineChart.data!!.dataSets
        assertEquals(listOf("Premier League", "La Liga"), sets.map { it.label })
        // Running win share in percent per date of the week (the result 20 days back is outside it), each league
        // on the same dates.
        assertEquals(listOf(100f, 50f, 66.67f), (0 until 3).map { sets[0].getEntryForIndex(it).y })
        assertEquals(listOf(0f, 0f, 50f), (0 until 3).map { sets[1].getEntryForIndex(it).y })
        assertEquals(listOf(day(3), day(2), day(1)), (0 until 3).map { sets[0].getEntryForIndex(it).data })
        assertEquals((0 until 3).map { sets[0].getEntryForIndex(it).data }, (0 until 3).map { sets[1].getEntryForIndex(it).data })
        assertEquals(listOf(premier, laLiga), sets.map { it.color })
        assertEquals(View.VISIBLE, chart.binding!!.detailView.visibility)
        // Rows give the league, one line per bet and the toggle's text; in a bet name "__" shows
        // as a space and "_" as a dot, e.g. Over__2_5 as Over 2.5. La Liga's win 20 days back is
        // not counted.
        assertEquals(listOf(
            listOf("Premier League", "Home win: 1 won, 0 lost\nOver 2.5: 1 won, 1 lost", "On"),
            listOf("La Liga", "BTTS: 1 won, 1 lost", "On")), rows().map { texts(it) })
        assertEquals(listOf(premier, laLiga), rows().map { (it.findViewById<View>(R.id.txtLine).background as ColorDrawable).color })
        assertTrue(pixels(premier) > 100 && pixels(laLiga) > 100)
    }

    @Test
    fun aSeriesToggleHidesAndShowsItsLine() {
        openCharts()
        val button = rows()[0].findViewById<ToggleButton>(R.id.tglButton)
        // Switching the series off removes every pixel of its colour while the other line is still
        // drawn.
        tap(button)
        assertEquals("Off", button.text)
        assertEquals(0, pixels(premier))
        assertTrue(pixels(laLiga) > 100)
        tap(button)
        assertEquals("On", button.text)
        assertTrue(pixels(premier) > 100 && pixels(laLiga) > 100)
    }

    @Test
    fun aToggleGroupChangeRequestsTheOtherChart() {
        backend.addChartResult("winrate", "Serie A", day(2), "Away_win", true)
        openCharts()
        // Switching to month sends a second request; the checked period toggle is made
        // non-clickable and the others stay clickable.
        tap(toggle("month"))
        awaitChart(2)
        assertEquals("profit_month", backend.lastParams(Backend.CHART)!!["chart"])
        assertTrue(toggle("month").isChecked && !toggle("month").isClickable)
        assertTrue(!toggle("week").isChecked && toggle("week").isClickable)
        // The month has four dates, 20, 3, 2 and 1 days back, and both leagues get an entry on
        // each.
        assertEquals(listOf(4, 4), chart.lineChart.data!!.dataSets.map { it.entryCount })
        assertEquals(View.VISIBLE, chart.binding!!.detailView.visibility)
        // Changing the metric keeps month; only Serie A has winrate results, and the detail view
        // is hidden for winrate.
        tap(toggle("winrate"))
        awaitChart(3)
        assertEquals("winrate_month", backend.lastParams(Backend.CHART)!!["chart"])
        assertTrue(toggle("winrate").isChecked && !toggle("profit").isChecked && toggle("month").isChecked)
        assertEquals(listOf("Serie A"), chart.lineChart.data!!.dataSets.map { it.label })
        assertEquals(View.GONE, chart.binding!!.detailView.visibility)
    }

    @Test
    fun aLeagueWithoutResultsInThePeriodIsLeftOutAndNoLeagueWithOneClearsTheChart() {
        // Serie A's only results are 20 days back, which is inside the year and outside the week.
        backend.addChartResult("profit", "Serie A", day(20), "Draw", false)
        backend.addChartResult("winrate", "Serie A", day(20), "Draw", true)
        openCharts()
        tap(toggle("year"))
        awaitChart(2)
        assertEquals(3, chart.lineChart.data!!.dataSets.size)
        tap(toggle("week"))
        awaitChart(3)
        // Serie A has no result this week: it is left out, and each remaining row toggles its own line.
        assertEquals(listOf("Premier League", "La Liga"), chart.lineChart.data!!.dataSets.map { it.label })
        assertEquals(listOf("Premier League", "La Liga"), rows().map { texts(it)[0] })
        // Row i toggles chart.dataSets[i], so each tap must leave that series hidden.
        fun hideEachSeries() = rows().forEachIndexed { i, row ->
            tap(row.findViewById(R.id.tglButton))
            assertFalse(chart.dataSets[i].isVisible)
        }
        hideEachSeries()
        // A new answer brings new series that are visible again, so hiding each one must work
        // again.
        tap(toggle("year"))
        awaitChart(4)
        hideEachSeries()
        // No winrate result this week in any league: the answer's [] clears what the year drew.
        tap(toggle("winrate"))
        awaitChart(5)
        tap(toggle("week"))
        // awaitChart needs rows, which an empty answer need not leave, so this waits for the
        // chart's data to be cleared instead.
        assertTrue(idleUntil { backend.requestCount(Backend.CHART) == 6 && chart.lineChart.data == null })
        assertEquals(0, pixels(premier) + pixels(laLiga))
    }

    @Test
    fun highlightingAPointFillsTheTooltipWithEachVisibleSeries() {
        openCharts()
        val marker = chart.lineChart.marker as SeriesTooltipView
        fun tapPoint() {
            // The first entries (x = 0) of both lines; Premier League's 100 is the chart's top left point.
            val time = SystemClock.uptimeMillis()
            // A down and an up at the same point and time form a tap, which highlights the nearest
            // point.
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                chart.lineChart.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 16f, 16f, 0))
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
        fun tooltip() = (0 until marker.tooltipLayout.childCount).map { texts(marker.tooltipLayout.getChildAt(it)) }
        tapPoint()
        assertEquals(day(3), marker.keyText.text.toString())
        // The tooltip has one row per visible series, with its value in dollars and its name, in
        // series order; La Liga's 0 shows as $0.
        assertEquals(listOf(listOf("$100", "Premier League"), listOf("$0", "La Liga")), tooltip())
        assertEquals(listOf(premier, laLiga), (0 until 2).map {
            (marker.tooltipLayout.getChildAt(it).findViewById<TextView>(R.id.txtSeriesLine).background as ColorDrawable).color
        })
        tap(rows()[1].findViewById(R.id.tglButton))
        tapPoint()
        assertEquals(day(3), marker.keyText.text.toString())
        assertEquals(listOf(listOf("$100", "Premier League")), tooltip())
    }
}
