package com.nornevik.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.nornevik.android.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows a pushed message as a system notification that opens the intent the messaging service
 * built. With an image URL the picture is fetched and shown in the expanded (big picture) style;
 * when it cannot be had the plain notification is shown instead.
 */
public class NotificationUtils {

    private static final String TAG = NotificationUtils.class.getSimpleName();

    /**
     * Applies to connecting and, separately, to reading, so a slow server can take up to twice
     * this.
     */
    private static final int IMAGE_TIMEOUT_MS = 15000;

    private final Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        showNotificationMessage(title, message, timeStamp, intent, null);
    }

    /**
     * The image is fetched on the calling thread: the messaging service hands messages over on a
     * worker thread, never on the main one.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent,
                                        String imageUrl) {
        // With request code 0 and FLAG_UPDATE_CURRENT, intents that differ only in extras share
        // one PendingIntent that carries the latest extras. FLAG_IMMUTABLE is required from
        // Android 12 on.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The channel id must match the one created in createChannel. From Android 8 on, a
        // notification for a channel that does not exist is not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,
                mContext.getString(R.string.notification_channel_id))
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(getTimeMilliSec(timeStamp))
                .setShowWhen(true)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pendingIntent);

        Bitmap bitmap = TextUtils.isEmpty(imageUrl) ? null : getBitmapFromURL(imageUrl);
        int id;
        if (bitmap != null) {
            builder.setLargeIcon(bitmap)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .setBigContentTitle(title)
                            .setSummaryText(message)
                            .bigPicture(bitmap));
            // Each kind reuses one id, so a new message replaces the shown notification that has
            // the same id.
            id = Config.NOTIFICATION_ID_BIG_IMAGE;
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            id = Config.NOTIFICATION_ID;
        }

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Created before notify, so the channel exists even for the very first message. Creating
        // an existing channel again does not reset the importance the user chose.
        createChannel(notificationManager);
        notificationManager.notify(id, builder.build());
    }

    private void createChannel(NotificationManager notificationManager) {
        // Notification channels exist only from Android 8 (API 26).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    mContext.getString(R.string.notification_channel_id),
                    mContext.getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Downloads and decodes the image; null when the URL cannot be read or is not an image.
     */
    private Bitmap getBitmapFromURL(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(IMAGE_TIMEOUT_MS);
            connection.setReadTimeout(IMAGE_TIMEOUT_MS);
            connection.setDoInput(true);
            connection.connect();
            // Any status other than 200, including other 2xx codes, is treated as no image.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "Image " + imageUrl + ": HTTP " + connection.getResponseCode());
                return null;
            }
            InputStream input = connection.getInputStream();
            try {
                // decodeStream returns null for bytes that are not an image, and the caller then
                // falls back to the plain style.
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Image " + imageUrl + ": " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The service passes seconds since the epoch as text; anything unreadable means now.
     */
    private long getTimeMilliSec(String timeStamp) {
        try {
            // For example, "1700000000" becomes 1700000000000 ms. A null or empty value throws
            // too, so it also means now.
            return Long.parseLong(timeStamp) * 1000L;
        } catch (NumberFormatException e) {
            return System.currentTimeMillis();
        }
    }
}
