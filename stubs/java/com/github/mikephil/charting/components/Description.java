/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members that
 * SensorDetailActivity calls, written from those calls.
 */
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
