/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members that
 * SensorDetailActivity calls, written from those calls.
 */
package com.github.mikephil.charting.highlight;

/**
 * Handed to the marker with the touched entry; the marker here reads all it needs from the entry.
 */
public class Highlight {
}
