/*
 * Full-screen activity that reads its launch extras into fields. The source is chosen in priority
 * order: "URL" gives a URL string, "IMAGE" gives image bytes, and "NoURL" gives neither. An
 * "EXTRA" value of "NEWS", "SNEAKERHEAD" or "WINNERTWITTER" sets the matching flag, and an
 * optional serialized "data" extra gives an event item.
 */
package com.nornevik.ui;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.nornevik.android.R;
import com.nornevik.model.LoadEventResponseModel;

public class TwitterWebviewActivity extends BaseActivity {

    ProgressBar dialog;
    boolean image=false;
    boolean url=true;
    boolean news=false;
    boolean sneakerheads=false;
    boolean winnertwitter=false;
    String urlIntent;
    byte[] kofImage;
    String statusIntent;
    ProgressDialog pd;
    private LoadEventResponseModel.Data itemShoes;



    static final String CALLBACK = "oauth://t4jsignin";
    static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.twitter_webview);

        // A permit-all thread policy stops StrictMode from flagging disk or network work on this
        // main thread.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        dialog = (ProgressBar) findViewById(R.id.progressBar1);
        // getExtras() is dereferenced without a check, so the activity must be started with at
        // least one extra. A missing "STATUS" leaves the field null.
        statusIntent=(String)getIntent().getExtras().get("STATUS");

        if(getIntent().hasExtra("URL"))
        {
            urlIntent=(String)getIntent().getExtras().get("URL");

            image=false;
            url=true;
        }
        else if(getIntent().hasExtra("IMAGE"))
        {
            kofImage=(byte[])getIntent().getExtras().get("IMAGE");
            image=true;
        }
        else if(getIntent().hasExtra("NoURL"))
        {
            image=false;
            url=false;
        }

        if(getIntent().hasExtra("EXTRA"))
        {
            // Each comparison calls equals on the stored Object. A value matching none of the
            // three strings leaves all flags false.
            if(getIntent().getExtras().get("EXTRA").equals("NEWS"))
            {
                news=true;
                sneakerheads=false;
            }
            else if(getIntent().getExtras().get("EXTRA").equals("SNEAKERHEAD"))
            {
                news=false;
                sneakerheads=true;
            }
            else if(getIntent().getExtras().get("EXTRA").equals("WINNERTWITTER"))
            {
                // news and sneakerheads are not reset here, so they keep their defaults of false.
                winnertwitter=true;
            }

        }

        if (getIntent() != null) {
            // A missing "data" extra yields null, and a Serializable of another type throws
            // ClassCastException at this cast.
            itemShoes = (LoadEventResponseModel.Data) getIntent().getSerializableExtra("data");
        }

    }

}
