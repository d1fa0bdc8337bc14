// Stand-in for the MPAndroidChart library: a view that draws its line data sets as polylines in a
// framed plot area, with x labels from the x axis formatter, y labels, and a legend of the set labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class LineChart extends View {
    /** y 轴分成几格 */
    private static final int Y_LABEL_COUNT = 5;
    /** 没有设置刻度间隔时 x 轴大约分成几格 */
    private static final int X_LABEL_COUNT = 6;

    private final XAxis xAxis = new XAxis();
    /** setData 可能在工作线程调用，onDraw 在主线程读取 */
    private volatile LineData data;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(1f));
        circlePaint.setStyle(Paint.Style.FILL);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(dp(0.5f));
        gridPaint.setColor(Color.LTGRAY);
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(dp(1f));
        axisPaint.setColor(Color.GRAY);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(dp(10f));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LineData lineData = data;
        // With no data this stub draws nothing. MPAndroidChart instead writes its no-data text in
        // the chart.
        if (lineData == null) {
            return;
        }
        List<LineDataSet> sets = lineData.getDataSets();

        // 所有数据点的取值范围
        float dataXMin = Float.MAX_VALUE, dataXMax = -Float.MAX_VALUE;
        float yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : sets) {
            for (Entry e : set.getEntries()) {
                dataXMin = Math.min(dataXMin, e.getX());
                dataXMax = Math.max(dataXMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (dataXMin > dataXMax) {
            // 没有任何数据点
            return;
        }
        float xMin = xAxis.isAxisMinCustom() ? xAxis.getAxisMinimum() : dataXMin;
        float xMax = xAxis.isAxisMaxCustom() ? xAxis.getAxisMaximum() : dataXMax;
        if (xMax <= xMin) {
            xMax = xMin + 1f;
        }
        if (yMax <= yMin) {
            yMin -= 1f;
            yMax += 1f;
        }

        // 绘图区：左边留 y 轴标签，下边留 x 轴标签和图例
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float pad = dp(6f);
        float yLabelWidth = 0f;
        for (int i = 0; i <= Y_LABEL_COUNT; i++) {
            float v = yMin + (yMax - yMin) * i / Y_LABEL_COUNT;
            yLabelWidth = Math.max(yLabelWidth, textPaint.measureText(format(v)));
        }
        float left = getPaddingLeft() + yLabelWidth + pad;
        float top = getPaddingTop() + textHeight + pad;
        float right = getWidth() - getPaddingRight() - pad;
        float bottom = getHeight() - getPaddingBottom() - 2 * textHeight - 2 * pad;
        if (right <= left || bottom <= top) {
            return;
        }

        // y 轴网格与标签
        textPaint.setTextAlign(Paint.Align.RIGHT);
        gridPaint.setPathEffect(null);
        for (int i = 0; i <= Y_LABEL_COUNT; i++) {
            float v = yMin + (yMax - yMin) * i / Y_LABEL_COUNT;
            float py = bottom - (bottom - top) * i / Y_LABEL_COUNT;
            canvas.drawLine(left, py, right, py, gridPaint);
            canvas.drawText(format(v), left - pad / 2, py - (fm.ascent + fm.descent) / 2, textPaint);
        }

        // x 轴网格与标签（按刻度间隔，标签经过 ValueFormatter）
        float step = xAxis.isGranularityEnabled() && xAxis.getGranularity() > 0
                ? xAxis.getGranularity() : (xMax - xMin) / X_LABEL_COUNT;
        if (xAxis.isGridDashedLineEnabled()) {
            gridPaint.setPathEffect(new DashPathEffect(xAxis.getGridDashIntervals(), xAxis.getGridDashPhase()));
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        ValueFormatter formatter = xAxis.getValueFormatter();
        // This stub uses the granularity itself as the label step. In MPAndroidChart, granularity
        // is only the smallest step, and labels are spread to about the label count.
        double first = Math.ceil(xMin / step) * step;
        int count = (int) Math.floor((xMax - first) / step + 1e-4) + 1;
        for (int i = 0; i < count; i++) {
            float v = (float) (first + i * step);
            float px = left + (v - xMin) / (xMax - xMin) * (right - left);
            canvas.drawLine(px, top, px, bottom, gridPaint);
            String label = formatter != null ? formatter.getAxisLabel(v, xAxis) : format(v);
            if (label != null) {
                // X labels always go below the plot here. MPAndroidChart's x axis puts them on top
                // by default and below only when set to BOTTOM.
                canvas.drawText(label, px, bottom + pad / 2 - fm.ascent, textPaint);
            }
        }
        gridPaint.setPathEffect(null);

        // 坐标框
        canvas.drawRect(left, top, right, bottom, axisPaint);

        // 每个数据集画成折线，点上画圆圈和数值
        float circleRadius = dp(4f);
        // Circles are fixed here at 4 dp with a 2 dp hole. MPAndroidChart's LineDataSet defaults
        // to 8 dp and 4 dp and lets both be set.
        float holeRadius = dp(2f);
        for (LineDataSet set : sets) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            path.reset();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float px = left + (e.getX() - xMin) / (xMax - xMin) * (right - left);
                float py = bottom - (e.getY() - yMin) / (yMax - yMin) * (bottom - top);
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            linePaint.setColor(set.getColor());
            canvas.drawPath(path, linePaint);
            for (Entry e : entries) {
                float px = left + (e.getX() - xMin) / (xMax - xMin) * (right - left);
                float py = bottom - (e.getY() - yMin) / (yMax - yMin) * (bottom - top);
                if (set.isDrawCirclesEnabled()) {
                    circlePaint.setColor(set.getCircleColor());
                    canvas.drawCircle(px, py, circleRadius, circlePaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        circlePaint.setColor(Color.WHITE);
                        canvas.drawCircle(px, py, holeRadius, circlePaint);
                    }
                }
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(format(e.getY()), px, py - circleRadius - fm.descent, textPaint);
                }
            }
        }

        // 图例：颜色方块 + 数据集名称
        textPaint.setTextAlign(Paint.Align.LEFT);
        float lx = left;
        float ly = bottom + pad + textHeight + pad / 2;
        float box = textHeight * 0.7f;
        for (LineDataSet set : sets) {
            if (set.getLabel() == null) {
                continue;
            }
            circlePaint.setColor(set.getColor());
            canvas.drawRect(lx, ly + (textHeight - box) / 2, lx + box, ly + (textHeight + box) / 2, circlePaint);
            lx += box + pad / 2;
            canvas.drawText(set.getLabel(), lx, ly - fm.ascent, textPaint);
            lx += textPaint.measureText(set.getLabel()) + pad * 2;
        }
    }

    /** 数值标签：最多两位小数，去掉多余的 0 */
    private static String format(float value) {
        String s = String.format(java.util.Locale.US, "%.2f", value);
        if (s.contains(".")) {
            s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return s;
    }
}
