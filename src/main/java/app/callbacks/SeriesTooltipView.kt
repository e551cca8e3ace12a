package app.callbacks

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.teldato.livebets.R
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

/** The tooltip data ChartHighlightListener puts on a selected entry: key, colours, values, labels. */
typealias SeriesTooltipData = Quad<*, *, *, *>

/**
 * Marker view that shows the highlighted entry's key and, for [SeriesTooltipData] entries,
 * one row per series with its line color, dollar value and name.
 */
class SeriesTooltipView(context: AppCompatActivity) : MarkerView(context, R.layout.chart_marker) {
    val keyText: TextView
    val tooltipLayout: LinearLayout
    val screenWidth: Int

    init {
        keyText = findViewById(R.id.txtKey)
        tooltipLayout = findViewById(R.id.seriesTooltipLayout)

        // Get screen width for bounds checking
        val displayMetrics = resources.displayMetrics
        screenWidth = displayMetrics.widthPixels
    }

    override fun refreshContent(entry: Entry, highlight: Highlight) {
        // Clear previous views
        tooltipLayout.removeAllViews()

        when (val data = entry.data) {
            null -> {
                keyText.text = "${entry.x}"
            }
            is String -> {
                keyText.text = data
            }
            is SeriesTooltipData -> {
                keyText.text = "${data.first}"

                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                
                // Add rows for each series value
                if (data.second is ArrayList<*>) {
                    val ids = data.second as ArrayList<*>
                    // vals and names are read by the same index as ids, so both need at least as
                    // many elements.
                    val vals = data.third as ArrayList<*>
                    val names = data.fourth as ArrayList<*>
                    
                    for (i in ids.indices) {
                        // The series id doubles as the color given to setBackgroundColor below;
                        // toInt() throws NumberFormatException unless its text is a whole number.
                        val seriesId = ids[i].toString().toInt()
                        // No fraction digits and a space as grouping separator, so 1234567.6 is
                        // shown as "$1 234 568".
                        val formatter = DecimalFormat("###,###", DecimalFormatSymbols().apply {
                            groupingSeparator = ' '
                        })
                        val value = formatter.format(vals[i])
                        val seriesValue = "$" + value
                        val seriesName = names[i].toString()
                        
                        val seriesRow = inflater.inflate(R.layout.chart_custom_series, null)
                        seriesRow.findViewById<TextView>(R.id.txtSeriesLine).setBackgroundColor(seriesId)
                        seriesRow.findViewById<TextView>(R.id.txtValue).text = seriesValue
                        seriesRow.findViewById<TextView>(R.id.txtSerieName).text = seriesName
                        
                        tooltipLayout.addView(seriesRow)
                    }
                }
            }
        }
        super.refreshContent(entry, highlight)
    }

    override fun getOffsetForDrawingAtPoint(posX: Float, posY: Float): MPPointF {
        val offset = MPPointF()
        // Shift the marker left when it would run past the screen's right edge,
        // and above the point when there is room for it
        if (posX + width > screenWidth) {
            offset.x = ((-width)).toFloat()
        } else {
            offset.x = (0).toFloat()
        }
        // With height 120 and posY 80 the marker stays below the point instead of going past the
        // top edge.
        if (posY > height) {
            offset.y = ((-height)).toFloat()
        } else {
            offset.y = (0).toFloat()
        }
        return offset
    }
}
