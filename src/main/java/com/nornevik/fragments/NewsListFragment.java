/*
 * Lists the items of an RSS feed in a RecyclerView with native ads mixed in. A DownloadXML task
 * fetches and parses the feed off the main thread and leaves the item nodes in nl. Its
 * onPostExecute then builds a NewsAdapter from them and hands it to initNativeAdapterAds, which
 * wraps it in an ad-inserting adapter. Pull-to-refresh clears nl and repeats the download; without
 * a connection, the list and both progress indicators are hidden.
 */
package com.nornevik.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.nornevik.adapter.NewsAdapter;
import com.nornevik.android.R;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.WrapContentLinearLayoutManager;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class NewsListFragment extends BaseFragment{

    private View view;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NewsAdapter mAdapter;
    /**
     * Item nodes of the last parsed feed; written on the background thread and read in
     * onPostExecute on the main thread.
     */
    private NodeList nl;
    private ProgressWheel progressWheel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept after the first inflation, so a recreated view reuses the loaded list
        // and does not download again.
        if (view != null)
            return view;
        view = inflater.inflate(R.layout.recylerview_layout, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progressBar1);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list_upcoming);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        // Stays visible until onPostExecute or the offline branch hides it.
        progressWheel.setVisibility(View.VISIBLE);

        if (isConnectingToInternet()) {
            new DownloadXML().execute();
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            progressWheel.setVisibility(View.GONE);
        }
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing nl first means a failed refresh leaves it null, so onPostExecute skips
                // rebuilding and the current adapter stays in place.
                nl = null;
                if (isConnectingToInternet()) {
                    new DownloadXML().execute();
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    progressWheel.setVisibility(View.GONE);
                }
            }
        });
        return view;
    }


    /*
        Download XML data in back_ground
     */
    private class DownloadXML extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... Url) {
            try {
                URL url = new URL("http://feeds.feedburner.com/Nornevik/");
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                try {
                    // External entities are switched off where the parser supports it; a
                    // ParserConfigurationException from a parser without these features is ignored
                    // and parsing goes on with default settings.
                    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException e) {
                    // parser does not support these features
                }
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                Document doc = documentBuilder.parse(new InputSource(url.openStream()));
                // normalize merges adjacent text nodes so each item's text can be read as one
                // node.
                doc.getDocumentElement().normalize();
                // Store all rss feed items into node
                nl = doc.getElementsByTagName("item");

            } catch (Exception e) {

                // On any network or parse error, nl keeps its earlier value and only the stack
                // trace is printed.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // Runs on the main thread; the spinners are hidden and the list is shown whether or
            // not the download worked.
            mSwipeRefreshLayout.setRefreshing(false);
            progressWheel.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            try {
                if (nl != null) {
                    // A new adapter and ad wrapper are built on every successful load rather than
                    // updating the old ones.
                    mAdapter = new NewsAdapter(getActivity(), nl);
                    initNativeAdapterAds();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Must run after mAdapter is set, since the ad adapter wraps it. The ViewBinder maps a native
     * ad's image and title onto views of the ad item layout, and loadAds starts fetching with the
     * ad unit id from resources.
     */
    public void initNativeAdapterAds(){
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_news_item_layout)
                .mainImageId(R.id.native_icon_image)
                .titleId(R.id.native_title)
                .build();
        MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

        MoPubRecyclerAdapter moPubRecyclerAdapter = new MoPubRecyclerAdapter(getActivity(), mAdapter);
        moPubRecyclerAdapter.registerAdRenderer(adRenderer);
        mRecyclerView.setAdapter(moPubRecyclerAdapter);
        moPubRecyclerAdapter.loadAds(getResources().getString(R.string.mopub_nativead_id));
    }
    @Override
    public void onResume() {
        super.onResume();
        // Sends a Google Analytics screen view named News on every resume through the inherited
        // tracker.
        mTracker.setScreenName("News");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
