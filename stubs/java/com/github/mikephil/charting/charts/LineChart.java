/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members that
 * SensorDetailActivity calls, written from those calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Draws each data set as a line over the axis ranges, with the axes' labels, the data sets'
 * labels as legend and the marker at the entry nearest a touch.
 */
public class LineChart extends View {
    private static final int LINE_COLOR = Color.rgb(30, 136, 229);

    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private String noDataText = "No chart data available.";
    private boolean drawGridBackground = true;
    private LineData data;
    private MarkerView marker;
    private Entry highlighted;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * density);
    }

    public Description getDescription() {
        return description;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public LineData getLineData() {
        return data;
    }

    /**
     * Only redraws, with no animation over the duration, unlike MPAndroidChart, which animates the
     * y values in.
     */
    public void animateY(int durationMillis) {
        invalidate();
    }

    private float left() {
        return 40 * density;
    }

    private float top() {
        return 12 * density;
    }

    private float right() {
        return getWidth() - 12 * density;
    }

    private float bottom() {
        return getHeight() - 20 * density;
    }

    private float xMin() {
        return xAxis.getAxisMinimum(data.getXMin());
    }

    private float xMax() {
        return xAxis.getAxisMaximum(data.getXMax());
    }

    /**
     * The y range is exactly the data's, whereas MPAndroidChart's YAxis by default adds 10% space
     * above and below.
     */
    private float yMin() {
        return axisLeft.getAxisMinimum(data.getYMin());
    }

    private float yMax() {
        return axisLeft.getAxisMaximum(data.getYMax());
    }

    private float toPixelX(float x) {
        float span = xMax() - xMin();
        return left() + (span == 0 ? 0 : (x - xMin()) / span * (right() - left()));
    }

    private float toPixelY(float y) {
        float span = yMax() - yMin();
        return bottom() - (span == 0 ? 0 : (y - yMin()) / span * (bottom() - top()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        if (data == null) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left(), top(), right(), bottom(), paint);
        }
        drawAxis(canvas, xAxis, xMin(), xMax(), true);
        // Only the x and left axes are drawn; the right axis is never drawn here, unlike
        // MPAndroidChart, where it is enabled and drawn by default.
        drawAxis(canvas, axisLeft, yMin(), yMax(), false);

        float legendY = top() + paint.getTextSize();
        for (ILineDataSet set : data.getDataSets()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            // Every data set gets the same fixed color and its own color is ignored, unlike
            // MPAndroidChart, which draws each set in its set colors.
            paint.setColor(LINE_COLOR);
            Path path = new Path();
            for (Entry e : set.getEntries()) {
                if (path.isEmpty()) {
                    path.moveTo(toPixelX(e.getX()), toPixelY(e.getY()));
                } else {
                    path.lineTo(toPixelX(e.getX()), toPixelY(e.getY()));
                }
            }
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : set.getEntries()) {
                canvas.drawCircle(toPixelX(e.getX()), toPixelY(e.getY()), set.getCircleRadius() * density, paint);
            }
            paint.setColor(legend.getTextColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(set.getLabel(), right(), legendY, paint);
            legendY += paint.getTextSize() * 1.2f;
        }

        if (marker != null && highlighted != null) {
            MPPointF offset = marker.getOffset();
            canvas.save();
            canvas.translate(toPixelX(highlighted.getX()) + offset.x, toPixelY(highlighted.getY()) + offset.y);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    private void drawAxis(Canvas canvas, AxisBase axis, float min, float max, boolean horizontal) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setStrokeWidth(density);
        paint.setColor(Color.GRAY);
        if (axis.isDrawAxisLineEnabled()) {
            if (horizontal) {
                canvas.drawLine(left(), bottom(), right(), bottom(), paint);
            } else {
                canvas.drawLine(left(), top(), left(), bottom(), paint);
            }
        }
        int count = Math.max(axis.getLabelCount(), 2);
        paint.setTextAlign(horizontal ? Paint.Align.CENTER : Paint.Align.RIGHT);
        for (int i = 0; i < count; i++) {
            float value = min + (max - min) * i / (count - 1);
            String label = axis.getValueFormatter().getFormattedValue(value, axis);
            if (horizontal) {
                float x = toPixelX(value);
                paint.setColor(axis.getTextColor());
                canvas.drawText(label, x, bottom() + paint.getTextSize() * 1.4f, paint);
                if (axis.isDrawGridLinesEnabled()) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawLine(x, top(), x, bottom(), paint);
                }
            } else {
                float y = toPixelY(value);
                paint.setColor(axis.getTextColor());
                canvas.drawText(label, left() - 4 * density, y + paint.getTextSize() / 3, paint);
                if (axis.isDrawGridLinesEnabled()) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawLine(left(), y, right(), y, paint);
                }
            }
        }
    }

    /**
     * A touch highlights the entry nearest to it along x and refreshes the marker for it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press highlights, with no dragging, scaling or panning, unlike MPAndroidChart,
        // whose touch handling also zooms and drags by default.
        if (data == null || event.getAction() != MotionEvent.ACTION_DOWN) {
            return data != null;
        }
        Entry nearest = null;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                if (nearest == null || Math.abs(toPixelX(e.getX()) - event.getX()) < Math.abs(toPixelX(nearest.getX()) - event.getX())) {
                    nearest = e;
                }
            }
        }
        highlighted = nearest;
        if (marker != null && nearest != null) {
            marker.refreshContent(nearest, new Highlight());
        }
        invalidate();
        return true;
    }
}
