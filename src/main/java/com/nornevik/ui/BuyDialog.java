/*
 * Shows a small buy dialog for one shoe and sends the user to the chosen shop. onCreate reads the
 * three extras into fields that the click listeners use later, so a listener can only run for a
 * shop whose link is non-empty. Each way out (Kixify, eBay once a browser resolves, Cancel, or a
 * tap outside) goes through the overridden finish, which plays the slide-down animation.
 */
package com.nornevik.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nornevik.android.R;

/**
 * "Buy Now" choice for a shoe sold elsewhere: Kixify (opened in the app's Kixify page) or eBay
 * (opened in the browser). Started with the extras "kixify" and "ebay" (the two shop links, either
 * may be empty) and "title" (the shoe's name); a shop without a link is not offered.
 */
public class BuyDialog extends Activity {

    private String kixifyLink;
    private String ebayLink;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_dialog);
        setFinishOnTouchOutside(true);
        Intent intent = getIntent();
        kixifyLink = intent.getStringExtra("kixify");
        ebayLink = intent.getStringExtra("ebay");
        title = intent.getStringExtra("title");

        TextView txtTitle = (TextView) findViewById(R.id.txtBuyTitle);
        Button btnKixify = (Button) findViewById(R.id.btnBuyKixify);
        Button btnEbay = (Button) findViewById(R.id.btnBuyEbay);
        Button btnCancel = (Button) findViewById(R.id.btnBuyCancel);
        // A missing or empty title falls back to the fixed text.
        txtTitle.setText(TextUtils.isEmpty(title) ? "Buy Now" : title);
        btnKixify.setVisibility(TextUtils.isEmpty(kixifyLink) ? View.GONE : View.VISIBLE);
        btnEbay.setVisibility(TextUtils.isEmpty(ebayLink) ? View.GONE : View.VISIBLE);

        btnKixify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link and title are handed over in static fields rather than Intent extras,
                // and both are set before the activity is started.
                KixifyWebViewActivity.URL = kixifyLink;
                KixifyWebViewActivity.TITLE = title;
                startActivity(new Intent(BuyDialog.this, KixifyWebViewActivity.class));
                finish();
            }
        });
        btnEbay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(ebayLink));
                browser.addCategory(Intent.CATEGORY_BROWSABLE);
                // Without a matching activity, startActivity would throw
                // ActivityNotFoundException. In that case the dialog stays open and only a toast
                // is shown.
                if (browser.resolveActivity(getPackageManager()) != null) {
                    startActivity(browser);
                    finish();
                } else {
                    Toast.makeText(BuyDialog.this, "No browser found to open eBay", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so that the push-down animation replaces the default closing
        // transition.
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }
}
