// Stand-in for the old Facebook SDK 3.x class com.facebook.Settings, which the Facebook SDK 8.2.0 on
// the class path no longer has; its logging switches are passed on to 8.2.0's FacebookSdk.
package com.facebook;

public final class Settings {

    private Settings() {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        FacebookSdk.addLoggingBehavior(behavior);
    }
}
