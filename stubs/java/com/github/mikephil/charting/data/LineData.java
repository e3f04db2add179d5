/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members that
 * SensorDetailActivity calls, written from those calls.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    /**
     * The smallest y of all entries, 0 when there are none.
     */
    public float getYMin() {
        return bound(true, false);
    }

    /**
     * The largest y of all entries, 0 when there are none.
     */
    public float getYMax() {
        return bound(false, false);
    }

    /**
     * The smallest x of all entries, 0 when there are none.
     */
    public float getXMin() {
        return bound(true, true);
    }

    /**
     * The largest x of all entries, 0 when there are none.
     */
    public float getXMax() {
        return bound(false, true);
    }

    private float bound(boolean min, boolean x) {
        Float result = null;
        for (ILineDataSet set : dataSets) {
            for (Entry e : set.getEntries()) {
                float value = x ? e.getX() : e.getY();
                if (result == null || (min ? value < result : value > result)) {
                    result = value;
                }
            }
        }
        return result == null ? 0f : result;
    }
}
