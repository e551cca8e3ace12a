// Stand-in for MPAndroidChart's ILineDataSet (the library is not served): what the chart reads of a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    String getLabel();

    int getColor();

    int getHighLightColor();

    boolean isDrawCirclesEnabled();

    boolean isVisible();

    void setVisible(boolean visible);

    int getEntryCount();

    Entry getEntryForIndex(int index);
}
