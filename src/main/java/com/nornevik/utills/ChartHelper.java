package com.nornevik.utills;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.nornevik.android.R;
import com.nornevik.model.PriceGuideChartModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a price-history LineChart from a price guide: one point per entry of prices, in the order
 * the server sends them (oldest first, the last one is the "last updated" date), with the average
 * resale price as the main line and the highest and lowest prices of each date as thinner lines.
 */
public class ChartHelper {

    private static final String TAG = ChartHelper.class.getName();
    private Activity activity;
    private LineChart mChart;

    public ChartHelper(Activity activity, LineChart mChart) {
        this.activity = activity;
        this.mChart = mChart;
    }

    /**
     * Without prices the chart is cleared and shows its "no data" text.
     */
    public void initChart(PriceGuideChartModel.Data data) {
        if (mChart == null) {
            return;
        }
        // An empty list is treated as none. setData(null) makes the chart show its no-data text.
        if (data == null || data.prices == null || data.prices.isEmpty()) {
            mChart.setData(null);
            mChart.invalidate();
            return;
        }
        List<Entry> average = new ArrayList<>();
        List<Entry> highest = new ArrayList<>();
        List<Entry> lowest = new ArrayList<>();
        // x is the list position, not a date, so points are evenly spaced whatever the gaps
        // between dates.
        for (int i = 0; i < data.prices.size(); i++) {
            PriceGuideChartModel.Prices price = data.prices.get(i);
            average.add(new Entry(i, (float) price.average_price));
            highest.add(new Entry(i, (float) price.highest_price));
            lowest.add(new Entry(i, (float) price.lowest_price));
        }
        Debug.e(TAG, "chart points-" + average.size());

        LineDataSet averageSet = lineSet(average, "Average", R.color.chart_average, 2f);
        LineDataSet highestSet = lineSet(highest, "Highest", R.color.chart_highest, 1f);
        LineDataSet lowestSet = lineSet(lowest, "Lowest", R.color.chart_lowest, 1f);

        // Data sets are drawn in this order, so the average, added last, lies over the thinner
        // lines.
        mChart.setData(new LineData(highestSet, lowestSet, averageSet));
        mChart.invalidate();
    }

    private LineDataSet lineSet(List<Entry> entries, String label, int colorRes, float width) {
        LineDataSet set = new LineDataSet(entries, label);
        // Resolves the colour resource. Passing the id straight to setColor would treat the id
        // itself as a colour.
        set.setColor(ContextCompat.getColor(activity, colorRes));
        set.setLineWidth(width);
        return set;
    }
}
