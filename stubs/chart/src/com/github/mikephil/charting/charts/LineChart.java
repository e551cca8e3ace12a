// Stand-in for MPAndroidChart's LineChart (the library is not served): keeps its data, highlight and marker,
// draws one plain polyline per visible data set and highlights the point nearest to a tap.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * A plain View that keeps data, a highlight and a marker as MPAndroidChart's LineChart does, but
 * it draws only one polyline per visible set, with no axes, grid, legend or no-data text, and it
 * has no drag or zoom.
 */
public class LineChart extends View {
    private static final float PAD = 16;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private Highlight highlighted;
    private MarkerView marker;
    private OnChartValueSelectedListener listener;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Drops the data and the highlight. */
    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    public void highlightValue(Highlight h) {
        highlightValue(h, true);
    }

    /** Highlights h (null or a point not in the data: nothing), tells the listener, refreshes the marker. */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = h == null || data == null ? null : data.getEntryForHighlight(h);
        highlighted = e == null ? null : h;
        if (callListener && listener != null) {
            if (e == null) {
                listener.onNothingSelected();
            } else {
                listener.onValueSelected(e, h);
            }
        }
        // The marker is refreshed once, at highlight time, whereas the library refreshes it each
        // time it draws markers.
        if (e != null && marker != null) {
            marker.refreshContent(e, h);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return false;
        }
        // A tap always highlights the nearest point; unlike the library, tapping the point already
        // highlighted does not clear it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            highlightValue(nearest(event.getX(), event.getY()));
        }
        return true;
    }

    private Highlight nearest(float x, float y) {
        Highlight best = null;
        double bestDistance = Double.MAX_VALUE;
        List<ILineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            for (int i = 0; sets.get(s).isVisible() && i < sets.get(s).getEntryCount(); i++) {
                Entry e = sets.get(s).getEntryForIndex(i);
                double distance = Math.hypot(px(e.getX()) - x, py(e.getY()) - y);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        return best;
    }

    private float px(float x) {
        float range = data.getXMax() - data.getXMin();
        return PAD + (range > 0 ? (x - data.getXMin()) / range : 0.5f) * (getWidth() - 2 * PAD);
    }

    private float py(float y) {
        float range = data.getYMax() - data.getYMin();
        return getHeight() - PAD - (range > 0 ? (y - data.getYMin()) / range : 0.5f) * (getHeight() - 2 * PAD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        for (ILineDataSet set : data.getDataSets()) {
            if (!set.isVisible()) {
                continue;
            }
            paint.setColor(set.getColor());
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) {
                    path.moveTo(px(e.getX()), py(e.getY()));
                } else {
                    path.lineTo(px(e.getX()), py(e.getY()));
                }
                if (set.isDrawCirclesEnabled()) {
                    canvas.drawCircle(px(e.getX()), py(e.getY()), 5, paint);
                }
            }
            canvas.drawPath(path, paint);
        }
        Entry e = highlighted == null ? null : data.getEntryForHighlight(highlighted);
        if (e != null && data.getDataSets().get(highlighted.getDataSetIndex()).isVisible()) {
            paint.setColor(data.getDataSets().get(highlighted.getDataSetIndex()).getHighLightColor());
            // Only a vertical highlight line is drawn; the library's line data sets also draw a
            // horizontal one by default.
            canvas.drawLine(px(e.getX()), 0, px(e.getX()), getHeight(), paint);
            if (marker != null) {
                marker.draw(canvas, px(e.getX()), py(e.getY()));
            }
        }
    }
}
