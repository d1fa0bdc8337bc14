// Stand-in for the MPAndroidChart library: range, label step, label formatter and grid style of an axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase {
    private ValueFormatter valueFormatter;
    private float granularity;
    private boolean granularityEnabled;
    private float axisMinimum;
    private float axisMaximum;
    private boolean customMinimum;
    private boolean customMaximum;
    private float gridDashLength;
    private float gridDashSpace;
    private float gridDashPhase;
    private boolean gridDashed;

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /**
     * Gives null until a formatter is set. MPAndroidChart hands out a default formatter instead,
     * so LineChart here falls back to its own format.
     */
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** 刻度间隔的最小值 */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
        customMinimum = true;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
        customMaximum = true;
    }

    public boolean isAxisMinCustom() {
        return customMinimum;
    }

    public boolean isAxisMaxCustom() {
        return customMaximum;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /** 网格线画成虚线：lineLength 实线段长，spaceLength 间隔长，phase 起始偏移（单位 px） */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashLength = lineLength;
        gridDashSpace = spaceLength;
        gridDashPhase = phase;
        gridDashed = true;
    }

    public boolean isGridDashedLineEnabled() {
        return gridDashed;
    }

    public float[] getGridDashIntervals() {
        return new float[]{gridDashLength, gridDashSpace};
    }

    public float getGridDashPhase() {
        return gridDashPhase;
    }
}
