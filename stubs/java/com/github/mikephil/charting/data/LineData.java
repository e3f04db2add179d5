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
        return bound(true);
    }

    /**
     * The largest y of all entries, 0 when there are none.
     */
    public float getYMax() {
        return bound(false);
    }

    private float bound(boolean min) {
        Float result = null;
        for (ILineDataSet set : dataSets) {
            for (Entry e : set.getEntries()) {
                if (result == null || (min ? e.getY() < result : e.getY() > result)) {
                    result = e.getY();
                }
            }
        }
        return result == null ? 0f : result;
    }
}
