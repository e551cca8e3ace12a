/*
 * Handles a value selection on the fragment's line chart. For the selected entry's x, it gathers
 * the colour, y value and label of each matching point in every visible data set, stores them on
 * the entry in a Quad, and re-applies the highlight. The three lists are filled together, so index
 * i in each refers to the same point. The fragment's lineChart must be set before any selection
 * arrives, and deselection is ignored.
 */
package app.callbacks;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.teldato.livebets.ChartFragment;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ChartHighlightListener implements OnChartValueSelectedListener {
    public final ChartFragment chart;

    public ChartHighlightListener(ChartFragment chartFragment) {
        this.chart = chartFragment;
    }

    @Override
    public final void onNothingSelected() {
    }

    @Override
    public final void onValueSelected(Entry e, Highlight highlight) {
        Intrinsics.checkNotNullParameter(e, "e");
        List<Integer> colors = new ArrayList<>();
        List<Float> values = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        ChartFragment chart = this.chart;
        LineChart lineChart = chart.lineChart;
        // lineChart must already be initialized; otherwise the Kotlin helper throws
        // UninitializedPropertyAccessException, so the null assignment below never takes effect.
        if (lineChart == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lineChart");
            lineChart = null;
        }
        // The set count is read once, so sets are indexed against the data as it stood when the
        // selection arrived.
        int dataSetCount = lineChart.getData().getDataSets().size();
        // Collect color, value and label of every visible data set at the selected x
        for (int j = 0; j < dataSetCount; j++) {
            LineChart lineChart3 = chart.lineChart;
            if (lineChart3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("lineChart");
                lineChart3 = null;
            }
            Object obj = lineChart3.getData().getDataSets().get(j);
            Intrinsics.checkNotNullExpressionValue(obj, "lineChart.data.dataSets[j]");
            ILineDataSet sSet = (ILineDataSet) obj;
            if (sSet.isVisible()) {
                // The cast requires every visible set to be a LineDataSet.
                LineDataSet dataSet = (LineDataSet) sSet;
                List<Entry> entriesSet = dataSet.getEntries();
                int entriesSetSize = entriesSet.size();
                for (int k = 0; k < entriesSetSize; k++) {
                    boolean z = false;
                    // This is exact float equality: a point at x 3.0 matches a selection at 3.0,
                    // but one at 2.9999 does not. A set with two points at the same x adds two
                    // rows.
                    if (entriesSet.get(k).getX() == e.getX()) {
                        z = true;
                    }
                    if (z) {
                        colors.add(Integer.valueOf(dataSet.getColor()));
                        values.add(Float.valueOf(entriesSet.get(k).getY()));
                        labels.add(dataSet.getLabel());
                    }
                }
            }
        }
        // The four Quad fields are the entry's key (its date) and three index-aligned lists.
        // Selecting the same entry again takes the key from the Quad the last selection left.
        Object key = e.getData() instanceof Quad ? ((Quad<?, ?, ?, ?>) e.getData()).first : e.getData();
        // The casts hold because all three lists were created as ArrayList.
        e.setData(new Quad<>(key, (ArrayList<?>) colors, (ArrayList<?>) values, (ArrayList<?>) labels));
        LineChart lineChart4 = chart.lineChart;
        if (lineChart4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lineChart");
            lineChart4 = null;
        }
        // Passing false for callListener redraws the highlight without calling onValueSelected
        // again, which would otherwise re-enter this method.
        lineChart4.highlightValue(highlight, false);
    }
}
