/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members that
 * SensorDetailActivity calls, written from those calls.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {
    public enum LegendPosition {
        RIGHT_OF_CHART_INSIDE
    }

    private int textColor = Color.BLACK;

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /**
     * The chart here always draws the legend at its one position, right inside the chart.
     */
    public void setPosition(LegendPosition position) {
    }
}
