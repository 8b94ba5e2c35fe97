// Stand-in for Twitter Kit for Android (com.twitter.sdk.android): TwitterLoginButton, which passes
// the authorisation result on to TwitterAuthClient.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Clicking starts no sign-in here, unlike Twitter Kit's button.
 */
public class TwitterLoginButton extends Button {

    private final TwitterAuthClient authClient = new TwitterAuthClient();

    public TwitterLoginButton(Context context) {
        this(context, null);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        authClient.onActivityResult(requestCode, resultCode, data);
    }
}
