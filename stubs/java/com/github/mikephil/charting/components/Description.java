/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members that
 * SensorDetailActivity calls, written from those calls.
 */
package com.github.mikephil.charting.components;

public class Description {
    /**
     * The chart here draws no description, so there is nothing to switch.
     */
    public void setEnabled(boolean enabled) {
    }
}
