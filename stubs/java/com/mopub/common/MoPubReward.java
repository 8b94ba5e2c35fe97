// Stand-in for MoPub's rewarded-video module (com.mopub:mopub-sdk-rewardedvideo 5.10.0):
// MoPubReward, the reward a watched video earns.
package com.mopub.common;

public final class MoPubReward {

    private final int mAmount;

    private MoPubReward(int amount) {
        mAmount = amount;
    }

    public static MoPubReward success(int amount) {
        return new MoPubReward(amount);
    }

    public final int getAmount() {
        return mAmount;
    }
}
