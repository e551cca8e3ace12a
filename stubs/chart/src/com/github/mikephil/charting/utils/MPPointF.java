// Stand-in for MPAndroidChart's MPPointF (the library is not served): a point or offset.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;
}
