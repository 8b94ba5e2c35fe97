// Stand-in for MoPub's rewarded-video module (com.mopub:mopub-sdk-rewardedvideo 5.10.0):
// MoPubRewardedVideos. MoPub's ad server can't be had here, so every load succeeds and showing
// plays the video at once: it starts, completes with a reward of 50 coins and closes. Each answer
// reaches the listener on the main thread.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;

public class MoPubRewardedVideos {

    private static MoPubRewardedVideoListener sListener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        sListener = listener;
    }

    public static void loadRewardedVideo(String adUnitId) {
        new Handler(Looper.getMainLooper()).post(() -> sListener.onRewardedVideoLoadSuccess(adUnitId));
    }

    public static void showRewardedVideo(String adUnitId) {
        // Plays even when nothing was loaded, whereas MoPub reports a playback error then.
        new Handler(Looper.getMainLooper()).post(() -> {
            sListener.onRewardedVideoStarted(adUnitId);
            sListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), MoPubReward.success(50));
            sListener.onRewardedVideoClosed(adUnitId);
        });
    }
}
