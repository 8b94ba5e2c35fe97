// Stand-in for Pushwoosh 3.x (com.arellomobile.android.push): PushManager. The push service can't be
// had here, so onStartup's registration fails: it broadcasts
// "<package>.com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION" with a REGISTER_ERROR_EVENT
// extra, as Pushwoosh does when registration fails, and no push message ever arrives.
package com.arellomobile.android.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushManager {

    private static final String TAG = "PushManager";
    static final String REGISTER_BROAD_CAST_ACTION = "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION";
    static final String REGISTER_ERROR_EVENT = "REGISTER_ERROR_EVENT";

    private final String appId;
    private final String senderId;

    public PushManager(Context context, String appId, String senderId) {
        this.appId = appId;
        this.senderId = senderId;
    }

    /** Each push would show its own notification; none ever arrives, so nothing is kept. */
    public static void setMultiNotificationMode(Context context) {
    }

    public void onStartup(Context context) {
        Log.d(TAG, "push registration for app " + appId + " (sender " + senderId
                + ") is not available here");
        Intent intent = new Intent(context.getPackageName() + "." + REGISTER_BROAD_CAST_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(REGISTER_ERROR_EVENT, "Push registration is not available");
        context.sendBroadcast(intent);
    }
}
