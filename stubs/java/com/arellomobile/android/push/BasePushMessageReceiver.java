// Stand-in for Pushwoosh 3.x (com.arellomobile.android.push): BasePushMessageReceiver, the receiver
// of "<package>.action.PUSH_MESSAGE_RECEIVE" broadcasts; it hands each push (its JSON in the
// "pw_data_json_string" extra) to onMessageReceive.
package com.arellomobile.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BasePushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            onMessageReceive(intent);
        }
    }

    protected abstract void onMessageReceive(Intent intent);
}
