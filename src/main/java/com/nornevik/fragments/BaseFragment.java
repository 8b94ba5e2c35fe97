package com.nornevik.fragments;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.RequestParams;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.nornevik.KOFApplication;
import com.nornevik.android.R;
import com.nornevik.helper.BaseHelper;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.utills.Debug;

import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Base of the fragments that are pages of another fragment (release lists, news) rather than
 * screens of their own: the analytics tracker, the network check, the API calls and the medium
 * banner ad. {@link com.nornevik.helper.FragmentBase} builds the screens on it.
 */
public class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    protected Tracker mTracker;

    /** Kept from onAttach so that calls made after the fragment left still have a context. */
    private Context appContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The application context outlives the activity, so holding it after detach does not keep
        // the activity alive. It is null until the first onAttach.
        appContext = context.getApplicationContext();
        // Requires the app's Application class to be KOFApplication; any other class makes this
        // cast throw.
        mTracker = ((KOFApplication) appContext).getDefaultTracker();
    }

    public boolean isConnectingToInternet() {
        return BaseHelper.isConnectingToInternet(appContext);
    }

    /** POST of form parameters, answered through {@code listener} under {@code requestCode}. */
    public void getData(OnApiResponse listener, int requestCode, String url, RequestParams params) {
        BaseHelper.getData(appContext, listener, requestCode, url, params);
    }

    /** POST of a JSON body, answered through {@code listener} under {@code requestCode}. */
    public void getJsonData(OnApiResponse listener, int requestCode, String url, StringEntity body) {
        BaseHelper.getJsonData(appContext, listener, requestCode, url, body);
    }

    /** GET, answered through {@code listener} under {@code requestCode}. */
    public void getData1(OnApiResponse listener, int requestCode, String url) {
        BaseHelper.getData1(appContext, listener, requestCode, url);
    }

    /**
     * Loads a medium banner into {@code adView}; when Google's ad server has none, the MoPub
     * banner takes its place. Each view is shown only once its ad has arrived.
     */
    public void loadDFPAdsBannerMedium(final PublisherAdView adView, final MoPubView moPubView) {
        // Set before loadAd, so the first result is not missed.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                // If an earlier failure had shown the MoPub banner, a DFP ad loading afterwards
                // takes the slot back.
                moPubView.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Debug.e(TAG, "DFP banner failed: " + errorCode);
                adView.setVisibility(View.GONE);
                // The MoPub view keeps its current visibility until its own ad arrives.
                loadMoPubBanner(moPubView);
            }
        });
        adView.loadAd(new PublisherAdRequest.Builder().build());
    }

    private void loadMoPubBanner(final MoPubView moPubView) {
        // A failure can arrive after the fragment was removed, and getString would then throw
        // IllegalStateException.
        if (!isAdded()) {
            return;
        }
        moPubView.setAdUnitId(getString(R.string.mopub_bannerad_medium));
        // One ad per load; a new ad comes only from another call.
        moPubView.setAutorefreshEnabled(false);
        moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(@NonNull MoPubView banner) {
                banner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                // On failure neither view is made visible here.
                Debug.e(TAG, "MoPub banner failed: " + errorCode);
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
            }
        });
        moPubView.loadAd();
    }
}
