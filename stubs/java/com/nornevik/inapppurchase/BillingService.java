// Stand-in for the Google Play in-app billing v2 helper classes ("Dungeons" sample style) the old
// screens use, package com.nornevik.inapppurchase: BillingService, the service that would bind to
// the Market billing service. That service can't be had here, so it binds nothing and billing stays
// unsupported (see BillingHelper).
package com.nornevik.inapppurchase;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class BillingService extends Service {

    private static final String TAG = "BillingService";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Market billing service is not available");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
