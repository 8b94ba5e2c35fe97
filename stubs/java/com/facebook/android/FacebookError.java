// Stand-in for the old Facebook Android SDK (com.facebook.android, 3.x and before): FacebookError, an
// error the Graph API or the sign-in reported.
package com.facebook.android;

public class FacebookError extends RuntimeException {

    public FacebookError(String message) {
        super(message);
    }
}
