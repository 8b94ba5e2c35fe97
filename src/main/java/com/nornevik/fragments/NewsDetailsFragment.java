/*
 * Shows one news article passed in through fragment arguments: its title and date in text views,
 * its HTML body in a web view, and the images found in that body in a swipeable pager. init
 * rewrites sized img tags in the HTML to stretch to full width before loading it, using the tag
 * offsets that printMatches collects into listPositions. The back button returns through the host
 * activity. The share button builds a short deep link with the Branch SDK, opens the system share
 * chooser and logs a share event to AppsFlyer.
 */
package com.nornevik.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AppsFlyerLib;
import com.nornevik.android.R;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.ui.ReleaseActivity;
import com.nornevik.utills.TouchyWebView;
import com.nornevik.utills.Utils;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsDetailsFragment extends FragmentBase<ReleaseActivity> {
    private View view;
    private ImageButton btnBack,btnShare;
    /**
     * Filled from the arguments bundle in onCreateView, and each stays null when no bundle was
     * passed; content is rewritten in place by init.
     */
    private String title, date,content,link,description,imageUrl;

    private ViewPager viewPagerShoesImages;
    /**
     * Start offsets in content of each img tag that carries width and height, in ascending order;
     * cleared and refilled by every init call.
     */
    public ArrayList<Integer> listPositions = new ArrayList<Integer>();
    public ArrayList<Integer> listPositionsVideo = new ArrayList<Integer>();
    private String TAG = NewsDetailsFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_news_details, container, false);
        // Any exception during setup is only printed, so the inflated view is still returned,
        // possibly with some widgets left unset.
        try{
            if (getArguments() != null) {
                title = getArguments().getString("title");
                date = getArguments().getString("date");
                content = getArguments().getString("content");
                link = getArguments().getString("link");
                description = getArguments().getString("description");
                imageUrl = getArguments().getString("imageUrl");
            }
            init();
            // init has already rewritten content at this point, so URLs are taken from the
            // full-width version; the pager only gets an adapter when at least one URL is found.
            ArrayList<String> strImages = Utils.parseHtml(content);
            if (strImages != null && strImages.size() > 0) {
                ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(activity, strImages);
                viewPagerShoesImages.setAdapter(pagerAdapter);
                viewPagerShoesImages.setCurrentItem(0, true);
            }
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ReleaseActivity) activity).onBackPressed();
                }
            });

            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareNews();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public Screen getCode() {
        return Screen.NEWS;
    }

    /*
        Initialized Widgets
     */
    private void init() {
        TextView tvTitle = (TextView) view.findViewById(R.id.txt_title_shoes);
        TextView tvDate = (TextView) view.findViewById(R.id.txt_datetime);
        TouchyWebView webView = (TouchyWebView) view.findViewById(R.id.wv_news);
        btnBack = (ImageButton) view.findViewById(R.id.btnBack);
        btnShare = (ImageButton) view.findViewById(R.id.btn_share);
        viewPagerShoesImages = (ViewPager) view.findViewById(R.id.image_view_pager);

        tvTitle.setText(title);
        tvDate.setText(date);
        // Clearing first keeps offsets from an earlier pass, which point into an older string, out
        // of this pass.
        listPositions.clear();
        printMatches(content, "<img[^>]*width=['\\\"\\\\s]*([0-9]+)[^>]*height=['\\\"\\\\s]*([0-9]+)[^>]*>");

        // Add a full-width style to each sized <img> tag so the image fills the width
        for (int i = listPositions.size() - 1; i >= 0; i--) {
            // Walking from the last offset to the first keeps the earlier offsets valid. Each
            // replacement swaps the 4 characters of "<img" for a 25-character prefix, growing the
            // string by 21. With tags at 10 and 50, editing 50 first leaves 10 untouched, whereas
            // editing 10 first would move the second tag to 71.
            StringBuilder sb = new StringBuilder(content);
            int start = listPositions.get(i);
            // The match begins exactly at "<img", so only those four characters are replaced and
            // the tag's existing attributes are kept.
            int end = start + 4;
            sb.replace(start, end, "<img style=\"width: 100%\" ");
            content = sb.toString();

        }
        // Matches are only logged and appended to listPositionsVideo; content is not changed by
        // this scan, and that list is not cleared between calls.
        printMatchesForVideo(content,"<iframe[^>]*width=[\u2019\\\u201d\\\\s]*([0-9]+)[^>]*height=['\\\"\\\\s]*([0-9]+)[^>]*>\";\n" +
                "Link\n@\"<a.+?href=\\\"([^\\\"]+)");

        String htmlCssCode = "<style>\n   img{\n       padding-bottom: 10px;\n   }\n</style>";
        String htmlText = "<link href=\"https://fonts.googleapis.com/css?family=Lato\" rel=\"stylesheet\">\n\n<div style=\"font-family: 'Lato', sans-serif;\"></div>";
        // The style block adds bottom padding under every image, and the font stylesheet is linked
        // ahead of the article HTML.
        String finalHtmlData =  htmlCssCode + htmlText +  content+ "</div>";
        // With a null base URL and null history URL, the page is built from this string alone,
        // decoded as UTF-8.
        webView.loadDataWithBaseURL(null, finalHtmlData, "text/html", "UTF-8", null);
    }

    /**
     * Matcher.find scans left to right, so offsets are appended in ascending order, which the
     * reverse loop in init depends on; with init's pattern, only tags whose width attribute comes
     * before their height are recorded.
     */
    public void printMatches(String data, String regex) {
        final Pattern paternTag = Pattern.compile(regex);

        final Matcher matcherTag = paternTag.matcher(data);

        while (matcherTag.find()) {
            listPositions.add(matcherTag.start());
        }
    }

    public void printMatchesForVideo(String data, String regex) {
        final Pattern paternTag = Pattern.compile(regex);

        final Matcher matcherTag = paternTag.matcher(data);

        while (matcherTag.find()) {
            Log.d(TAG, "Start index: " + matcherTag.start());
            Log.d(TAG, " End index: " + matcherTag.end());
            Log.d(TAG, " Found: " + matcherTag.group());
            listPositionsVideo.add(matcherTag.start());
        }
    }

    /*
      ----------------------------------------------------
      Class Name : ImagePagerAdapter
      Purpose : Adapter for ViewPager
      ---------------------------------------------------
     */
    private class ImagePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        Context context;
        LayoutInflater layoutInflater;
        ArrayList<String> tempImageList;

        /**
         * Keeps the list handed in by the fragment and takes the inflater from the given context's
         * system service.
         */
        public ImagePagerAdapter(Context con, ArrayList<String> tempImageList) {
            context = con;
            layoutInflater = (LayoutInflater) con
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.tempImageList = tempImageList;

        }

        @Override
        public int getCount() {

            // A null list counts as zero pages.
            if (tempImageList != null) {
                return tempImageList.size();
            } else
                return 0;

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own root view, so this cast requires the item layout's root
            // to be a LinearLayout; any other root type throws ClassCastException.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View itemView = layoutInflater.inflate(R.layout.item_shoes_image_viewpager, container,
                    false);

            ImageView imgShoePreview = (ImageView) itemView
                    .findViewById(R.id.imgShoePreview);

            if (tempImageList != null && tempImageList.size() > 0) {

                // Each page loads the URL at its own position through the image-loading helper.
                Utils.picassoLoadImage(tempImageList.get(position), imgShoePreview);

            }

            // The view is added to the container and returned as the page key, and destroyItem
            // later removes that same object.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }


    /*
     To share News deatils
     */

    private void shareNews() {
        // Created before the try so that, if any builder call throws, an empty object is still
        // used for link generation below.
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject();
        try{
            branchUniversalObject = new BranchUniversalObject()
                    .setContentDescription(description)
                    .setTitle(title)
                    .setContentImageUrl(imageUrl)
                    .addContentMetadata("content", content)
                    .addContentMetadata("date", date)
                    .addContentMetadata("link",link);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Same fallback as above: a failure leaves a bare LinkProperties and the link is still
        // requested.
        LinkProperties lp = new LinkProperties();
        try{
             lp = new LinkProperties()
                    .setFeature("share")
                    .setAlias(Utils.getRandomString())
                    .setChannel("facebook")
                    .addControlParameter("$fallback_url", link)
                    .addControlParameter("$android_url", "https://play.google.com/store/apps/details?id=com.nornevik.android")
            ;}catch (Exception e){
            e.printStackTrace();
        }
        // Link creation is asynchronous; the share intent is only built inside the callback, once
        // a URL or an error comes back.
        branchUniversalObject.generateShortUrl(activity, lp,
                new Branch.BranchLinkCreateListener() {
                    @Override
                    public void onLinkCreate(String url, BranchError error) {
                        Log.e(TAG,"URL-"+url);
                        Log.e(TAG,"ERROR-"+error);
                        // The share text is the title followed by a fixed tag string, then a space
                        // and the returned url; a null title appears as "null".
                        String shareString = "";
                        try{
                             shareString = title+" via @nornevik #KoFapp ";
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, shareString+" "+url);
                        intent.setType("text/plain");
                        // Wrapping the intent in a chooser shows the app picker each time instead
                        // of using a saved default target.
                        startActivity(Intent.createChooser(intent, "Send"));
                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put("news_title", title);
                        eventValue.put("type", "news");
                        // The share event is logged right after the chooser is launched, whether
                        // or not the user picks a target.
                        AppsFlyerLib.getInstance().trackEvent(activity, "af_share", eventValue);
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen_view event each time the fragment resumes, including returns from the
        // share chooser.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("screen_name", "NewsDetailsFragment");
        AppsFlyerLib.getInstance().trackEvent(activity, "screen_view", map);
    }
}
