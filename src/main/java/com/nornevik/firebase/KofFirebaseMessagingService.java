/*
 * Handles Firebase Cloud Messaging callbacks: a new token is stored in user defaults, and each
 * incoming message becomes a local notification that opens TabHostActivity. A notification payload
 * goes through handleNotification with only its body. A data payload goes through
 * handleDataMessage, which parses the JSON string under meta, picks an intent extra from the
 * action value, and chooses a plain or big-image notification. Both paths end in a show method
 * that builds a fresh NotificationUtils and sets the intent's flags before posting.
 */
package com.nornevik.firebase;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nornevik.android.R;
import com.nornevik.ui.TabHostActivity;
import com.nornevik.utills.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.nornevik.firebase.Config.*;

public class KofFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = KofFirebaseMessagingService.class.getSimpleName();
    private NotificationUtils notificationUtils;


    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        Log.e(TAG, "sendRegistrationToServer");
        // Stores the token under the key device_tokne; nothing in this class sends it anywhere
        // else.
        Utils.saveToUserDefaults(this, "device_tokne", refreshedToken);
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        Log.e(TAG, "RemoteMessage: " + remoteMessage.getData());
        Map parameters = remoteMessage.getData();
        JSONObject pushData = new JSONObject(remoteMessage.getData());
        Log.e(TAG, "JSON_OBJECT RemoteMessage: " + pushData.toString());
        if (remoteMessage == null)
            return;
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            handleNotification(remoteMessage.getNotification().getBody());
        }
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

            handleDataMessage(remoteMessage.getData());
        }
    }

    /**
     * The intent carries only the body as the message extra, and the title is the app name; its
     * flags are set later in showNotificationMessage.
     */
    private void handleNotification(String message) {
        Intent resultIntent = new Intent(getApplicationContext(),
                TabHostActivity.class);
        resultIntent.putExtra(MESSAGE, message);
        Log.e(TAG, " NOTIFICATION MESSAGE ---> " + message);
        // Seconds since the epoch as text: 12345678 ms gives "12345".
        String timestamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        showNotificationMessage(getApplicationContext(), getString(R.string.app_name), message,
                timestamp, resultIntent);
    }

    private void handleDataMessage(Map parameters) {
        try {
            Intent resultIntent;
            String title = getString(R.string.app_name);
            String message = null;
            String timestamp = null;
            String orderId = null;
            String orderIdMain = null;
            String collection_id = null;
            String eventId = null;
            String action = null;
            String imageURL = null;
            // Each field stays null unless its key is present, so missing values reach the intent
            // extras and the notification as null.
            if (parameters.containsKey(Config.MESSAGE))
                message = (String) parameters.get(Config.MESSAGE);

            Log.e(TAG, " NOTIFICATION DataMsg ---> " + message);
            if (parameters.containsKey(META)) {
                String metaString = (String) parameters.get(META);
                Log.e(TAG, "meta: " + metaString);
                try {
                    // The meta value must be a JSON string. If parsing or a getString call fails,
                    // the catch below logs it and the method continues with whatever was read
                    // before the failure, so a notification is still shown.
                    JSONObject metaObject = new JSONObject(metaString);
                    if (metaObject.has(ACTION))
                        action = metaObject.getString(ACTION);
                    if (metaObject.has(EVENT_ID))
                        eventId = metaObject.getString(EVENT_ID);
                    if (metaObject.has(IMAGE_URL))
                        imageURL = metaObject.getString(IMAGE_URL);
                    // The nested meta object is read after the outer keys, so its eventId and
                    // imageUrl override the outer ones. Order and collection ids are read only
                    // from this nested object.
                    if (metaObject.has(META)) {
                        JSONObject subMetaObject = metaObject.getJSONObject(META);
                        if (subMetaObject.has(EVENT_ID))
                            eventId = subMetaObject.getString(EVENT_ID);
                        if (subMetaObject.has(ORDER_ID))
                            orderId = subMetaObject.getString(ORDER_ID);
                        if (subMetaObject.has(ORDER_ID_MAIN))
                            orderIdMain = subMetaObject.getString(ORDER_ID_MAIN);
                        if (subMetaObject.has(COLLECTION_ID))
                            collection_id = subMetaObject.getString(COLLECTION_ID);

                        if (subMetaObject.has(IMAGE_URL))
                            imageURL = subMetaObject.getString(IMAGE_URL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            resultIntent = new Intent(getApplicationContext(), TabHostActivity.class);
            // Each action adds at most one extra, matched case-insensitively; for example, action
            // "Order-Main" puts orderId_main. An empty, null or unrecognised action leaves the
            // intent with no extras.
            if (!TextUtils.isEmpty(action)) {
                if (action.equalsIgnoreCase(PRICE_ALERT)) {
                    resultIntent.putExtra(Config.EVENT_ID, eventId);

                } else if (action.equalsIgnoreCase(RELEASE_REMINDER)) {
                    resultIntent.putExtra(Config.EVENT_ID, eventId);
                } else if (action.equalsIgnoreCase(Config.MESSAGE)) {
                    resultIntent.putExtra(Config.ORDER_ID, orderId);
                } else if (action.equalsIgnoreCase(ORDER_MAIN)) {
                    resultIntent.putExtra(Config.ORDER_ID_MAIN, orderIdMain);
                } else if (action.equalsIgnoreCase(COLLECTION)) {
                    resultIntent.putExtra(Config.COLLECTION_ID, collection_id);

                }
            }
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            timestamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();

            // A null or empty image URL gives the plain notification; any other value goes to the
            // big-image variant.
            if (TextUtils.isEmpty(imageURL)) {
                showNotificationMessage(getApplicationContext(), title, message, timestamp, resultIntent);
            } else {
                showNotificationMessageWithBigImage(getApplicationContext(), title, message,
                        timestamp, resultIntent, imageURL);
            }
        } catch (Exception e) {

            // Any other failure, such as a non-string message or meta value failing its cast, is
            // logged here and no notification is posted.
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    private void showNotificationMessage(Context context, String title, String message,
                                         String timeStamp, Intent intent) {
        notificationUtils = new NotificationUtils(context);
        // setFlags replaces the flags added in handleDataMessage, so the posted intent carries
        // NEW_TASK and CLEAR_TASK but not CLEAR_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }

    private void showNotificationMessageWithBigImage(Context context, String title, String message,
                                                     String timeStamp, Intent intent,
                                                     String imageUrl) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Same as showNotificationMessage, except the image URL is passed on for the big-image
        // form.
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl);
    }

}
