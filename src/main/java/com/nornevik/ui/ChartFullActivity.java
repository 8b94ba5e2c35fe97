/*
 * Shows a full-screen line chart of one item's price history, passed in the starting intent, with
 * its name, market value, last-updated date and a change badge. onCreate reads the "data" and
 * "name" extras, then displayChart fills the text views and hands the drawing to ChartHelper. The
 * badge switches between a percentage and a dollar amount, and the choice is kept in the
 * "IsPercentage" preference so it persists. The screen closes when the orientation listener
 * reports either portrait orientation, or when the close icon or back is pressed. The orientation
 * manager is enabled in onCreate and onResume and disabled in onPause.
 */
package com.nornevik.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerLib;
import com.github.mikephil.charting.charts.LineChart;
import com.nornevik.android.R;
import com.nornevik.android.sqlite.PreferenceConnector;
import com.nornevik.model.PriceGuideChartModel;
import com.nornevik.utills.ChartHelper;
import com.nornevik.utills.OrientationManager;
import com.nornevik.utills.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartFullActivity extends BaseActivity implements OrientationManager.OrientationListener {

    private TextView tvLastUpdated, item_name, tvPricePercent, tvMarketValue;
    private ImageView imgClose;

    private LineChart mChart;
    private String title;
    private PriceGuideChartModel chartModel;

    private OrientationManager orientationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.chart_item);
        // Enabled here and again in onResume; onPause disables it, so orientation callbacks only
        // arrive while the screen is in the foreground.
        orientationManager = new OrientationManager(this, 3, this);
        orientationManager.enable();

        init();

        if (getIntent() != null) {
            chartModel = (PriceGuideChartModel) getIntent().getSerializableExtra("data");
            title = getIntent().getStringExtra("name");

            // The last entry of the price list supplies the "Last updated" date, so the list must
            // hold at least one entry, or get(size - 1) throws IndexOutOfBoundsException.
            List<PriceGuideChartModel.Prices> priceList = chartModel.data.prices;
            item_name.setText(title);
            tvLastUpdated.setText("Last updated " + priceList.get(priceList.size() - 1).date);

            displayChart(chartModel);
        }
    }

    @Override
    public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation) {
        // Both portrait orientations close the screen and every other orientation is ignored.
        switch (screenOrientation) {
            case REVERSED_PORTRAIT:
            case PORTRAIT:
                // Leave the full-screen chart once the device is back in portrait
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("screen_name", "Price Chart");
        // A "screen_view" event tagged "Price Chart" is sent on every resume, not just on first
        // creation.
        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "screen_view", eventValue);

        if (orientationManager != null) {
            orientationManager.enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (orientationManager != null) {
            orientationManager.disable();
        }
    }

    private void init() {
        mChart = (LineChart) findViewById(R.id.chart);
        tvLastUpdated = (TextView) findViewById(R.id.tv_last_updated);
        item_name = (TextView) findViewById(R.id.item_name);
        tvPricePercent = (TextView) findViewById(R.id.tv_price_percent);
        tvMarketValue = (TextView) findViewById(R.id.tvMarketValue);
        imgClose = (ImageView) findViewById(R.id.img_close);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-right transition as the screen closes on back.
        overridePendingTransition(R.anim.trans_right_in,
                R.anim.trans_right_out);
        finish();
    }

    public void displayChart(final PriceGuideChartModel chartModel) {

        // The market price is shown with a leading "$" and passed through Utils.numberFormat with
        // 2.
        tvMarketValue.setText("$" + Utils.numberFormat(2, chartModel.data.market_price));

        // A change of exactly zero counts as a gain and gets the green background.
        if (chartModel.data.percentage_change >= 0.0) {
            tvPricePercent.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_button_green));
        } else {
            tvPricePercent.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_button_red));
        }

        setToggleButton(chartModel.data);

        // Toggles between showing the change as a percentage and as an amount
        tvPricePercent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current label decides the new mode: a label containing "$" shows an amount,
                // so the tap switches to percentage, and any other label switches to amount. For
                // example, "$ 12.50" writes true and the redraw then shows the percentage with a
                // "%" suffix.
                if (tvPricePercent.getText().toString().contains("$")) {
                    PreferenceConnector.writeBoolean(ChartFullActivity.this, "IsPercentage", true);
                } else {
                    PreferenceConnector.writeBoolean(ChartFullActivity.this, "IsPercentage", false);
                }
                setToggleButton(chartModel.data);
            }
        });

        List<PriceGuideChartModel.Prices> priceList = chartModel.data.prices;
        tvLastUpdated.setText("Last updated " + priceList.get(priceList.size() - 1).date);
        setChart(chartModel.data);
    }

    public void setToggleButton(PriceGuideChartModel.Data data) {
        // Defaults to true, so the percentage form shows until the user first taps the badge.
        boolean isPercentage = PreferenceConnector.readBoolean(this, "IsPercentage", true);
        if (isPercentage) {
            tvPricePercent.setText(Utils.numberFormat(2, data.percentage_change) + "%");
        } else {
            tvPricePercent.setText("$ " + Utils.numberFormat(2, data.amount_change));
        }
    }

    public void setChart(PriceGuideChartModel.Data data) {
        // A new ChartHelper is built on each call and bound to the same chart view.
        ChartHelper chartHelper = new ChartHelper(this, mChart);
        chartHelper.initChart(data);
    }
}
