// Stand-in for MPAndroidChart (com.github.mikephil.charting): LineDataSet, the points of one line
// with its colour and width (the label is not shown).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

    private final List<Entry> entries;
    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 1f;

    /**
     * The label is dropped here. MPAndroidChart keeps it for the legend.
     */
    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /** Width in dp. */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }
}
