/*
 * Hosts a full-screen web view that loads the page named by the static URL field, with a bottom
 * bar for back, forward, reload, home and a slide-up share panel. A WebViewClient keeps link
 * navigation inside the view and shows a progress bar while a page loads. When a page finishes, it
 * records the page URL and title and clears isUrlLoading, which the share handlers check before
 * acting. Share buttons go through onClick, which takes the web view's last hit-test extra as
 * img_url and hands it to shareInnerLinkVia with a position number that picks SMS, e-mail,
 * Instagram, Facebook or Twitter. Scrolling down hides the bottom bar and scrolling up shows it
 * again, resizing the web view's bottom margin, while a left-to-right fling goes back in history
 * or leaves the activity; Facebook share results come back through onActivityResult into the
 * CallbackManager that initWidgets creates.
 */
package com.nornevik.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.nornevik.android.R;
import com.nornevik.android.TwitterWebviewActivity;
import com.nornevik.utills.Debug;
import com.nornevik.utills.ObservableWebView;
import com.nornevik.utills.ObservableWebView.OnScrollChangedCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.htmlparser.jericho.HTMLElementName;
import net.htmlparser.jericho.Source;
import net.htmlparser.jericho.StartTag;

/**
 * Implements OnClickListener itself so the share panel's buttons, wired in initWidgets, all land
 * in the single onClick below.
 */
public class KixifyWebViewActivity extends BaseActivity implements OnClickListener {

    private static final String TAG = LoadWebURLActivity.class.getName();
    /**
     * Static address read once by onCreate; a caller must set it before the activity starts, and
     * when it is null the web view is left empty.
     */
    public static String URL = null;
    public static String TITLE = null;
    private Button btnMsg, btnEmail, btnfacebook, btnC, btnInstagram, btnTwitter;
    private ImageView imgGoBack, imgGoForward, imgRefresh, imgShare, imgHome;
    private LinearLayout LLHeader, LLHeaderShare;
    private ProgressDialog pd;
    /**
     * Created in initWidgets and shared by both share dialogs and onActivityResult, so a Facebook
     * share's result reaches the callback registered when the dialog was built.
     */
    CallbackManager callbackManager;
    private String current_url;
    private ObservableWebView webViewNews;
    /**
     * Address the web view reported at the end of the last load; the Instagram share puts it into
     * the caption text.
     */
    private String URL2 = "";
    private ProgressBar dialog;
    /**
     * Hit-test extra taken in onClick when a share button is tapped: the address of the image or
     * link under the last touch in the web view, or null when nothing such was hit.
     */
    private String img_url;
    /**
     * Set true by every share button in onClick and not set back to false anywhere in this class,
     * so once a button is used postTwitter sends img_url as the URL extra instead of the empty
     * NoURL extra.
     */
    private boolean isFromInnerClicked;
    private String twitterPostMsg;
    /**
     * Vertical scroll offset from the previous scroll callback, compared with the new offset to
     * tell the scroll direction.
     */
    private int lastValue;
    /**
     * True while scrolling has hidden the bottom bar; it keeps the hide and show animations from
     * replaying on every scroll event in the same direction.
     */
    private boolean flag = false;
    /**
     * True while the share panel is hidden; the share icon and a long press toggle it, and every
     * share button resets it to true.
     */
    private boolean flag2 = true;
    private String webViewTitle = "";
    /**
     * Starts true so sharing waits for the first page, is set true again when a link is followed
     * and false in onPageFinished. onPageStarted does not touch it, so a load begun by back,
     * forward or reload leaves it false.
     */
    private boolean isUrlLoading = true;


    /**
     * Scans source for start tags whose name attribute equals metaName, compared
     * case-insensitively because the last argument is false, and returns the content attribute of
     * the first one that is a meta element. A match on another element moves pos past that tag and
     * the search continues; when no matching tag remains, a fixed site description is returned
     * instead.
     */
    private static String getMetaValue(Source source, String metaName) {
        for (int pos = 0; pos < source.length(); ) {
            StartTag startTag = source.getNextStartTag(pos, "name", metaName, false);
            if (startTag == null) {
                String based = "NorneVik.com is the #1 online sneaker magazine for sneaker news, updates and release dates for brands such as Air Jordans, Nike, Reebok and more.";
                return based;
            }
            if (startTag.getName() == HTMLElementName.META) {
                return startTag.getAttributeValue("content");
            }
            pos = startTag.getEnd();
        }
        String based = "NorneVik.com is the #1 online sneaker magazine for sneaker news, updates and release dates for brands such as Air Jordans, Nike, Reebok and more.";
        return based;
    }

    /**
     * Builds a file name of the form "NorneVik_" plus 8 characters from digits and lowercase
     * letters, for example "NorneVik_a3k9x0qz". Collisions are unlikely but not prevented.
     */
    public static String generateRandomString() {
        Random rng = new Random();
        String characters = "0123456789qwertyuiopasdfghjklzxcvbnm";
        char[] text = new char[8];
        for (int i = 0; i < 8; i++) {
            // Each of the 8 characters is drawn uniformly from the 36-character set, so a name
            // always has 9 prefix characters plus 8 random ones.
            text[i] = characters.charAt(rng.nextInt(characters.length()));
        }
        StringBuilder sb = new StringBuilder();
        sb.append("NorneVik_").append(String.valueOf(text));
        return sb.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_news_fragment);
        initWidgets();
        // No layout pass has run yet in onCreate, so LLHeader.getHeight returns 0 here and the
        // margin starts at zero; the scroll callback later sets it to the bar's real height.
        ViewGroup.MarginLayoutParams opa_m = null;
        opa_m = (ViewGroup.MarginLayoutParams) webViewNews.getLayoutParams();
        opa_m.bottomMargin = LLHeader.getHeight();
        webViewNews.setLayoutParams(opa_m);
        webViewNews.requestLayout();
        // load webpage url
        if (URL != null) {
            // Loaded only once, at creation; with URL null the web view stays blank.
            webViewNews.loadUrl(URL);
        }

        // Installs the fling handler defined at the end of the class, which drives back
        // navigation.
        webViewNews.setGestureDetector(new GestureDetector(new CustomeGestureDetector()));

        // tap to share
        imgShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // flag2 true means the panel is hidden, so the first tap slides it up and the next
                // tap slides it down.
                if (flag2) {
                    Animation bottomUp = AnimationUtils.loadAnimation(KixifyWebViewActivity.this, R.anim.bottom_up);
                    LLHeaderShare.startAnimation(bottomUp);
                    LLHeaderShare.setVisibility(View.VISIBLE);
                    flag2 = false;
                } else {

                    Animation bottomDown = AnimationUtils.loadAnimation(KixifyWebViewActivity.this, R.anim.bottom_down);
                    LLHeaderShare.startAnimation(bottomDown);
                    LLHeaderShare.setVisibility(View.GONE);
                    flag2 = true;
                }
            }
        });
        // FOR NAVIGATION BACK
        imgGoBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webViewNews.canGoBack()) {
                    webViewNews.goBack();
                }
            }
        });
        // FOR NAVIGATION FORWARD
        imgGoForward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webViewNews.canGoForward()) {
                    webViewNews.goForward();
                }
            }
        });
        // tap to refresh
        imgRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads by running JavaScript in the page, which depends on the JavaScript
                // setting enabled in initWidgets.
                webViewNews.loadUrl("javascript:window.location.reload( true )");
            }
        });
        // tap to GO BACK
        imgHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same exit path as the hardware back key, including the slide-out
                // transition.
                onBackPressed();
            }
        });

        // FOR Hiding BOTTOM Bar when scrolling down
        webViewNews.setOnScrollChangedCallback(new OnScrollChangedCallback() {
            // l and t are the new horizontal and vertical scroll offsets of the web view.
            public void onScroll(int l, int t) {
                Debug.e("", "onScroll===>>>" + l + "\n" + t);
                // A larger t than last time means the user scrolled down; an equal or smaller t
                // counts as scrolling up. Example: lastValue 120 and t 180 hide the bar, then t
                // 150 shows it again.
                if (lastValue < t) {
                    if (!flag) {
                        Animation bottomDown = AnimationUtils.loadAnimation(KixifyWebViewActivity.this, R.anim.bottom_down);
                        LLHeader.startAnimation(bottomDown);
                        LLHeader.setVisibility(View.GONE);
                        ViewGroup.MarginLayoutParams opa_m = null;
                        opa_m = (ViewGroup.MarginLayoutParams) webViewNews.getLayoutParams();
                        // A zero margin lets the page take the space the hidden bar leaves.
                        opa_m.bottomMargin = 0;
                        webViewNews.setLayoutParams(opa_m);
                        webViewNews.requestLayout();
                        flag = true;
                    }
                } else {
                    if (flag) {
                        Animation bottomUp = AnimationUtils.loadAnimation(KixifyWebViewActivity.this, R.anim.bottom_up);
                        LLHeader.startAnimation(bottomUp);
                        LLHeader.setVisibility(View.VISIBLE);
                        ViewGroup.MarginLayoutParams opa_m = null;
                        opa_m = (ViewGroup.MarginLayoutParams) webViewNews.getLayoutParams();
                        // By now the bar has been laid out, so getHeight returns its real height
                        // and the page ends just above it.
                        opa_m.bottomMargin = LLHeader.getHeight();
                        webViewNews.setLayoutParams(opa_m);
                        webViewNews.requestLayout();
                        flag = false;
                    }
                }
                // Stored after every event, including those that change nothing, so direction is
                // always judged against the latest offset.
                lastValue = t;
            }
        });

        webViewNews.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (flag2) {
                    Animation bottomUp = AnimationUtils.loadAnimation(KixifyWebViewActivity.this, R.anim.bottom_up);
                    LLHeaderShare.startAnimation(bottomUp);
                    LLHeaderShare.setVisibility(View.VISIBLE);
                    flag2 = false;
                } else {

                    Animation bottomDown = AnimationUtils.loadAnimation(KixifyWebViewActivity.this, R.anim.bottom_down);
                    LLHeaderShare.startAnimation(bottomDown);
                    LLHeaderShare.setVisibility(View.GONE);
                    flag2 = true;
                }
                // Returning false leaves the long press unconsumed, so the web view's own
                // long-press handling still runs after the panel toggles.
                return false;

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("screen_name", "KixifyWebViewActivity");
        // Sends a screen_view analytics event each time the activity comes to the foreground, not
        // only on first creation.
        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "screen_view", eventValue);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the right-slide transition applies to the finish
        // that call triggers.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Binds views by id, wires the share buttons and configures the web view and its client;
     * onCreate relies on it running first because it reads webViewNews and LLHeader right after,
     * and it is also where callbackManager gets created.
     */
    private void initWidgets() {
        dialog = (ProgressBar) findViewById(R.id.progressBar1);
        imgGoBack = (ImageView) findViewById(R.id.imgGoBack);
        imgGoForward = (ImageView) findViewById(R.id.imgGoForward);
        imgRefresh = (ImageView) findViewById(R.id.imgRefresh);

        LLHeader = (LinearLayout) findViewById(R.id.LLHeader);
        imgShare = (ImageView) findViewById(R.id.imgShare);
        imgHome = (ImageView) findViewById(R.id.imgHome);

        btnInstagram = (Button) findViewById(R.id.btnInstagram);
        btnC = (Button) findViewById(R.id.btnC);
        btnMsg = (Button) findViewById(R.id.btnMsg);
        btnEmail = (Button) findViewById(R.id.btnEmail);
        btnfacebook = (Button) findViewById(R.id.btnfacebook);
        btnTwitter = (Button) findViewById(R.id.btnTwitter);
        LLHeaderShare = (LinearLayout) findViewById(R.id.LLHeaderShare);

        // All six share buttons route to this activity's onClick; btnC has no case there, so
        // tapping it only hides the panel.
        btnC.setOnClickListener(this);
        btnMsg.setOnClickListener(this);
        btnEmail.setOnClickListener(this);
        btnfacebook.setOnClickListener(this);
        btnTwitter.setOnClickListener(this);
        btnInstagram.setOnClickListener(this);

        webViewNews = (ObservableWebView) findViewById(R.id.webViewNews);
        // JavaScript must stay enabled for the reload button, which works by running a script in
        // the page.
        webViewNews.getSettings().setJavaScriptEnabled(true);
        webViewNews.getSettings().setAllowFileAccess(false);
        webViewNews.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webViewNews.requestFocus(View.FOCUS_DOWN);
        webViewNews.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Hides the page and shows the progress bar for every load, including back,
                // forward and reload, until onPageFinished reverses both.
                webViewNews.setVisibility(View.GONE);
                dialog.setVisibility(View.VISIBLE);
                Log.i("Webview", "Start");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Blocks sharing until onPageFinished and loads the link in this same web view;
                // returning true stops the system from handing the URL to another app.
                isUrlLoading = true;
                Log.i("Webview", "Loading");
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // Only these two linkage errors are caught; any other exception thrown here
                // propagates.
                try {
                    isUrlLoading = false;
                    Log.i("Webview", "Finished");
                    webViewNews.setVisibility(View.VISIBLE);
                    dialog.setVisibility(View.GONE);
                    current_url = url;
                    webViewTitle = view.getTitle();

                    // URL2 holds the web view's own current URL, which the Instagram caption uses.
                    URL2 = webViewNews.getUrl();


                    // The back and forward icons switch to their selected drawables only when
                    // history allows that move.
                    if (webViewNews.canGoBack()) {
                        imgGoBack.setImageResource(R.drawable.ic_webview_right_arrow_selected);
                    } else {
                        imgGoBack.setImageResource(R.drawable.ic_webview_right_arrow);
                    }
                    if (webViewNews.canGoForward()) {
                        imgGoForward.setImageResource(R.drawable.ic_webview_left_arrow_selected);
                    } else {
                        imgGoForward.setImageResource(R.drawable.ic_webview_left_arrow);
                    }
                } catch (ExceptionInInitializerError e) {
                    e.printStackTrace();
                    Debug.e(TAG, "========ExceptionInInitializerError========");
                } catch (NoClassDefFoundError e) {
                    e.printStackTrace();
                    Debug.e(TAG, "========NoClassDefFoundError========");
                }
            }

        });

        FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
        // Must exist before any share dialog registers its callback and before onActivityResult
        // forwards results to it.
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Fetches img_url into memory on a background thread, writes it under the public Pictures
     * directory with a random NorneVik_ name and a .jpg extension, and reports the outcome in a
     * toast. The task runs only when isConnectingToInternet returns true; otherwise nothing
     * happens and the progress dialog is never shown.
     */
    private void downloadImageFromWebView(final String img_url) {

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("");
        dialog.setMessage("Downloading image...");
        dialog.setCancelable(true);
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            // Carries the outcome instead of the Boolean result: 1 after the file is written, 0 on
            // a malformed URL or any I/O failure. doInBackground returns null in every case, and
            // onPostExecute reads this field.
            int status = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                URL url = null;
                try {
                    url = new URL(img_url);
                    InputStream inputStream = (InputStream) url.getContent();
                    // Reads in 8192-byte chunks until read returns -1, so the whole image sits in
                    // memory before any file is created; a 20000-byte image takes reads of 8192,
                    // 8192 and 3616 bytes.
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        output.write(buffer, 0, bytesRead);
                    }
                    String randomName = generateRandomString() + ".jpg";
                    Log.i("Random Name", "" + randomName);
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + randomName);
                    // The file is created only if the name is free; if a file with that random
                    // name already exists, FileOutputStream overwrites it.
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.write(output.toByteArray());
                    fileOutputStream.close();
                    status = 1;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    status = 0;
                } catch (IOException e) {
                    e.printStackTrace();
                    status = 0;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (status == 1) {
                    Toast.makeText(KixifyWebViewActivity.this, "image downloaded successfully to your device", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(KixifyWebViewActivity.this, "Error while downloading image", Toast.LENGTH_LONG).show();
                }
                // Dismissed after the toast in both outcomes, so the dialog never outlives the
                // task.
                dialog.dismiss();
            }
        };

        if (isConnectingToInternet()) {
            asyncTask.execute();
        }
    }

    /**
     * Shares the current page rather than a tapped element: 0 opens the Twitter activity, 1 the
     * Facebook share dialog, 2 the SMS composer and 3 an e-mail chooser. Every case first requires
     * isUrlLoading to be false and otherwise shows a wait toast; any other position does nothing.
     */
    private void ShareLinkVia(int position, final Context context) {

        switch (position) {
            case 0:
                if (!isUrlLoading) {
                    // With page title T and address U, the status text becomes "T U @NorneVik".
                    twitterPostMsg = webViewTitle + " " + webViewNews.getUrl() + " @NorneVik";
                    if (isConnectingToInternet())
                        postTwitter(context);
                } else {
                    Toast.makeText(context, "Please wait, URL is loading.", Toast.LENGTH_LONG).show();
                }

                break;
            case 1:
                if (!isUrlLoading) {
                    if (isConnectingToInternet())
                        shareRequest(context);
                } else {
                    Toast.makeText(context, "Please wait, URL is loading.", Toast.LENGTH_LONG).show();
                }

                break;
            case 2:
                if (!isUrlLoading) {
                    try {
                        // ACTION_VIEW with the mms-sms type targets a messaging app; if none can
                        // handle it, startActivity throws and the catch shows a toast.
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        sendIntent.putExtra("sms_body", webViewTitle + " " + webViewNews.getUrl());
                        sendIntent.setType("vnd.android-dir/mms-sms");
                        context.startActivity(sendIntent);
                    } catch (Exception e) {
                        Toast.makeText(context, "Sorry no Messaging support found", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Please wait, URL is loading.", Toast.LENGTH_LONG).show();
                }
                break;
            case 3:
                if (!isUrlLoading) {
                    // The body is the page title and URL separated by a space; the chooser lets
                    // the user pick any app that accepts plain/text sends.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, webViewTitle + " " + webViewNews.getUrl());
                    context.startActivity(Intent.createChooser(emailIntent, "Send E-mail using"));
                } else {
                    Toast.makeText(context, "Please wait, URL is loading.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Acts on the element under the last touch: 0 reloads the current URL, 1 asks before saving
     * img_url to the device, 2 opens Twitter, 3 Facebook, 4 Instagram, 5 e-mail with img_url
     * attached and 6 SMS. onClick only passes 2 to 6. Apart from 0 and 1, each case waits until
     * isUrlLoading is false.
     */
    private void shareInnerLinkVia(int position, final String img_url) {

        switch (position) {
            case 0:
                webViewNews.loadUrl(webViewNews.getUrl());
                break;
            case 1:
                new AlertDialog.Builder(this)
                        .setMessage("Sure want to save the selected image to your phone?")
                        .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only after the user confirms; Cancel simply closes the
                                // dialog.
                                downloadImageFromWebView(img_url);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create().show();

                break;
            case 2:
                if (!isUrlLoading) {
                    // Differs from the page share by the word via: title T at address U gives "T
                    // via U @NorneVik".
                    twitterPostMsg = webViewTitle + " via " + webViewNews.getUrl() + " @NorneVik";
                    if (isConnectingToInternet())
                        postTwitter();
                } else {
                    Toast.makeText(this, "Please wait, URL is loading.", Toast.LENGTH_LONG).show();
                }
                break;
            case 3:
                if (!isUrlLoading) {
                    if (isConnectingToInternet())
                        shareRequest();
                } else {
                    Toast.makeText(this, "Please wait, URL is loading.", Toast.LENGTH_LONG).show();
                }
                break;
            case 4:
                if (!isUrlLoading) {
                    try {
                        // Instagram sharing needs that app; the image download and hand-off then
                        // happen in RetrieveFeedTask off the main thread.
                        if (isInstagramInstalled()) {
                            new RetrieveFeedTask().execute(img_url);
                        } else {
                            Toast.makeText(this, "Instagram Application is not installed in your device", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "Please wait, URL is loading.", Toast.LENGTH_LONG).show();
                }
                break;
            case 5:
                if (!isUrlLoading) {
                    // Without an img_url the e-mail case does nothing, not even a toast.
                    if (img_url != null) {
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("application/image");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, webViewTitle + " via " + webViewNews.getUrl());
                        // The hit-test string is parsed as a Uri and attached as EXTRA_STREAM next
                        // to the title and page URL text.
                        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(img_url));
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    }
                } else {
                    Toast.makeText(this, "Please wait, URL is loading.", Toast.LENGTH_LONG).show();
                }
                break;
            case 6:
                if (!isUrlLoading) {
                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        sendIntent.putExtra("sms_body", webViewTitle + " " + webViewNews.getUrl());
                        sendIntent.setType("vnd.android-dir/mms-sms");
                        startActivity(sendIntent);
                    } catch (Exception e) {
                        Toast.makeText(this, "Sorry no Messaging support found", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Please wait, URL is loading.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Detects Instagram by package name; NameNotFoundException from the package manager means it
     * is not installed.
     */
    private boolean isInstagramInstalled() {
        PackageManager packageManager = getPackageManager();
        boolean app_installed;
        try {
            packageManager.getApplicationInfo("com.instagram.android", 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Downloads the image at the activity's img_url field, re-encodes it as JPEG at quality 95
     * into a temp file in the external storage root, then sends it to the Instagram app with the
     * page title and URL2 as text. Every exception is caught and dropped, so a failure at any step
     * ends without a message.
     */
    class RetrieveFeedTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String str) {

        }

        protected String doInBackground(String... urls) {
            try {
                // createTempFile inserts a unique part between the prefix and the .jpg suffix, so
                // repeated shares do not overwrite each other.
                File file = File.createTempFile("temp_instagram_NorneVik", ".jpg", Environment.getExternalStorageDirectory());
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                java.net.URL url = new URL(img_url);
                Debug.e(TAG, "==========webViewNews.getUrl()========" + URL);
                Bitmap bitmap = BitmapFactory.decodeStream((InputStream) url.openStream());
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);
                Log.i("asds", file.length() + "," + file.getAbsolutePath());
                fileOutputStream.flush();
                fileOutputStream.close();
                // The bitmap is recycled only after the stream is flushed and closed, once its
                // pixels are in the file.
                bitmap.recycle();
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                share.putExtra(Intent.EXTRA_TEXT, webViewTitle + " " + URL2);
                // Restricting the intent to the Instagram package skips the chooser and sends the
                // image straight to that app.
                share.setPackage("com.instagram.android");
                startActivity(share);
            } catch (Exception e) {

            }
            return null;
        }
    }

    /**
     * Decodes img_url as a local file path into a bitmap and shows Facebook's share dialog with
     * that one photo in AUTOMATIC mode, letting the SDK choose how to present it. Success grants
     * coins through addCoinsAfterSharing with "facebook", an error toasts the SDK's message and a
     * cancel does nothing; any exception while building or showing is printed and dropped.
     */
    private void shareRequest() {
        try {
            Bitmap image = BitmapFactory.decodeFile(img_url);
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo)
                    .build();
            ShareDialog shareDialog = new ShareDialog(this);
            // Registering with the shared callbackManager is what lets onActivityResult deliver
            // this dialog's result to the callback below.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    addCoinsAfterSharing("facebook");
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException e) {
                    Toast.makeText(KixifyWebViewActivity.this, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                }
            });
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Behaves like the no-argument shareRequest; context is not read, and the dialog is built on
     * this activity.
     */
    private void shareRequest(final Context context) {
        try {
            Bitmap image = BitmapFactory.decodeFile(img_url);
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo)
                    .build();
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    addCoinsAfterSharing("facebook");
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException e) {
                    Toast.makeText(KixifyWebViewActivity.this, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                }
            });
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Starts TwitterWebviewActivity with twitterPostMsg as STATUS and NEWS as EXTRA; after a share
     * button has been used it adds img_url as URL, otherwise an empty NoURL extra. twitterPostMsg
     * must be set before this call.
     */
    private void postTwitter() {

        if (!isFromInnerClicked) {
            Intent intent = new Intent(this, TwitterWebviewActivity.class);
            intent.putExtra("STATUS", twitterPostMsg);
            intent.putExtra("NoURL", "");
            intent.putExtra("EXTRA", "NEWS");
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, TwitterWebviewActivity.class);
            intent.putExtra("STATUS", twitterPostMsg);
            intent.putExtra("URL", img_url);
            intent.putExtra("EXTRA", "NEWS");
            startActivity(intent);
        }

    }

    /**
     * Sends the same intents as postTwitter(), started through the given context instead of this
     * activity.
     */
    private void postTwitter(final Context context) {
        if (!isFromInnerClicked) {
            Intent intent = new Intent(context, TwitterWebviewActivity.class);
            intent.putExtra("STATUS", twitterPostMsg);
            intent.putExtra("NoURL", "");
            intent.putExtra("EXTRA", "NEWS");
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, TwitterWebviewActivity.class);
            intent.putExtra("STATUS", twitterPostMsg);
            intent.putExtra("URL", img_url);
            intent.putExtra("EXTRA", "NEWS");
            context.startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the Facebook callback manager so the share dialog's outcome
        // reaches the callback registered in shareRequest.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Every share button first hides the share panel and resets flag2, then reads the web view's
     * hit test. Because that test describes the last touch in the web view, img_url is the image
     * or link the user touched before opening the panel, or null.
     */
    @Override
    public void onClick(View v) {
        final WebView.HitTestResult hitTestResult = webViewNews.getHitTestResult();
        Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        LLHeaderShare.startAnimation(bottomDown);
        LLHeaderShare.setVisibility(View.GONE);
        flag2 = true;
        switch (v.getId()) {
            case R.id.btnMsg:
                // A null hit-test result skips the share entirely for that button.
                if (hitTestResult != null) {
                    isFromInnerClicked = true;
                    img_url = hitTestResult.getExtra();
                    Log.i("IMAGE URL", "" + img_url);
                    shareInnerLinkVia(6, img_url);
                }
                break;

            case R.id.btnEmail:
                if (hitTestResult != null) {
                    isFromInnerClicked = true;
                    img_url = hitTestResult.getExtra();
                    Log.i("IMAGE URL", "" + img_url);
                    shareInnerLinkVia(5, img_url);
                }
                break;

            case R.id.btnInstagram:
                if (hitTestResult != null) {
                    isFromInnerClicked = true;
                    img_url = hitTestResult.getExtra();
                    Log.i("IMAGE URL", "" + img_url);
                    shareInnerLinkVia(4, img_url);
                }
                break;
            case R.id.btnfacebook:
                if (hitTestResult != null) {
                    isFromInnerClicked = true;
                    img_url = hitTestResult.getExtra();
                    Log.i("IMAGE URL", "" + img_url);
                    shareInnerLinkVia(3, img_url);
                }
                break;
            case R.id.btnTwitter:
                if (hitTestResult != null) {
                    isFromInnerClicked = true;
                    img_url = hitTestResult.getExtra();
                    Log.i("IMAGE URL", "" + img_url);
                    shareInnerLinkVia(2, img_url);
                }
                break;


        }
    }

    /**
     * Turns a rightward swipe on the page into back navigation; the web view reports flings here
     * through the detector set in onCreate.
     */
    private class CustomeGestureDetector extends SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // Either event may be null, and multi-finger flings are ignored so a two-finger
            // gesture does not navigate.
            if (e1 == null || e2 == null) return false;
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) return false;

            try {
                // Needs more than 100 pixels of rightward travel, over 200 pixels per second
                // horizontally and no more than 20 pixels of upward drift. Example: x from 50 to
                // 200 at velocity 900 with y from 300 to 310 passes; the same move ending at y 270
                // does not.
                if ((e2.getX() - e1.getX()) > 100 && Math.abs(velocityX) > 200
                        && (e2.getY() - e1.getY()) > -20) {
                    Debug.e(TAG, "Left to Right  ");
                    // Steps back through page history first and leaves the activity only when
                    // there is none left.
                    if (webViewNews.canGoBack()) {
                        webViewNews.goBack();
                    } else {
                        onBackPressed();
                    }
                    // Returning true consumes the fling so it is not handled again as a scroll.
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }

    }

}
