/*
 * Stand-in for MPAndroidChart 3.0.x (not served by any registry these machines reach): only the
 * members the app calls. It keeps the data, labels, colours, formatters and texts that the app
 * sets, so that they can be read back; it draws nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {
    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
