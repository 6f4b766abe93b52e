/*
 * Turns incoming Firebase data messages into system notifications; tapping one opens the app
 * screen named by the payload's "page" value. onMessageReceived reads the "image_url", "message"
 * and "page" keys. It blocks on ForegroundCheckTask to learn whether the app's process is in the
 * foreground, then calls generateNotification. When the app is in the foreground it first records
 * the message in the "ssdmpref" preferences under "notifyboolean" and "notifymsg".
 * generateNotification downloads the optional image and picks the target activity. On Android O
 * and later it posts a big-picture notification on a channel; on earlier versions it attaches a
 * custom expanded layout.
 */
package com.talmetia.ssdm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMessageService";
    /**
     * Public and static; reassigned from the application context each time a message arrives.
     */
    public static SharedPreferences ssdmpref;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        ssdmpref = getApplicationContext().getSharedPreferences("ssdmpref",
                Context.MODE_PRIVATE);

        Log.d(TAG, "Message receive ");
        // Only data payloads are handled; a message with an empty data map gives no notification
        // and no preference writes.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData().toString());
            String image_url = remoteMessage.getData().get("image_url");
            String given_message = remoteMessage.getData().get("message");
            String action = remoteMessage.getData().get("page");
            boolean running = false;
            try {
                // execute() starts the check on a background thread and get() blocks this thread
                // until the result arrives. Any failure, including interruption, leaves running
                // false, so the message is then handled as a background arrival.
                running = new ForegroundCheckTask().execute(getApplicationContext()).get();
                Log.i("appforgroundcheck", "boolean"+running);
            }catch (Exception e){

            }
            // Foreground case: the message is stored for the app to read, and a notification is
            // still posted. Unlike the background path, this branch notifies even for an empty or
            // null message.
            if (running) {
                SharedPreferences.Editor editor = ssdmpref.edit();
                editor.putBoolean("notifyboolean", true);
                editor.putString("notifymsg", given_message);
                // apply() updates the in-memory preferences at once and writes them to disk
                // asynchronously.
                editor.apply();

                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                // Reads only the top task, and only to log it; getRunningTasks(1) returns at most
                // one entry.
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                Log.i("activity","CURRENT Activity ::" + taskInfo.get(0).topActivity.getClassName() + "   Package Name :  " + componentInfo.getPackageName());
                generateNotification(given_message, image_url, action);
            }

            try {
                // Background case only, since the foreground branch above has already notified. A
                // null message makes equals throw; the empty catch swallows it, so no notification
                // is shown.
                if (!given_message.equals("") && !running) {
                    generateNotification(given_message, image_url, action);
                }
            } catch (Exception e) {

            }


        }
    }


    /**
     * Runs isAppOnForeground off the calling thread; onMessageReceived waits for its result with
     * get().
     */
    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Context... params) {
            return isAppOnForeground(params[0].getApplicationContext());
        }

        /**
         * True when any running process has foreground importance and a process name equal to the
         * package name. A null process list counts as background.
         */
        private boolean isAppOnForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }
    }

    private void generateNotification(String given_message, String image_url, String action) {



        // The cast keeps the low 32 bits of System.nanoTime(), so each notification usually gets a
        // different id and does not replace an earlier one.
        int NOTIFICATION_ID = (int) System.nanoTime();

        NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Custom layout with the app name, the message and the optional image; only the pre-O
        // branch below attaches it.
        RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.custom_notification_alert);


        notificationView.setTextViewText(R.id.textView1, getApplicationContext().getResources().getString(R.string.app_name));
        notificationView.setTextViewText(R.id.textView3, given_message);
        // An empty or missing URL hides the image view. A failed download leaves the view with its
        // layout default. The fetch runs on the calling thread.
        if (image_url != null && !image_url.equals("")) {
            try {

                URL url = new URL(image_url);
                InputStream inputStream = url.openConnection().getInputStream();
                Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                notificationView.setImageViewBitmap(R.id.imageView2, bmp);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            notificationView.setViewVisibility(R.id.imageView2, View.GONE);
        }


        Intent resultIntent;

        // Unknown or missing page values fall back to SplashActivity, like "general".
        // "murti_magazine" and "ebooks" both open EbooksActivity.
        switch (action == null ? "" : action) {
            case "registration":
                resultIntent = new Intent(getApplicationContext(), LoginActivity.class);
                break;
            case "latest_news":
                resultIntent = new Intent(getApplicationContext(), LatestNewsandFeatureActivity.class);
                break;
            case "murti_magazine":
            case "ebooks":
                resultIntent = new Intent(getApplicationContext(), EbooksActivity.class);
                break;
            case "audio":
                resultIntent = new Intent(getApplicationContext(), AudioAlbumActivity.class);
                break;
            case "video":
                resultIntent = new Intent(getApplicationContext(), YoutubeListActivity.class);
                break;
            case "photo_gallery":
                resultIntent = new Intent(getApplicationContext(), PhotoGalleryListActivity.class);
                break;
            case "other_apps":
                resultIntent = new Intent(getApplicationContext(), OtherAppsActivity.class);
                break;
            case "daily_satsang":
                resultIntent = new Intent(getApplicationContext(), DailySatsangActivity.class);
                break;
            case "general":
                resultIntent = new Intent(getApplicationContext(), SplashActivity.class);
                break;
            default:
                resultIntent = new Intent(getApplicationContext(), SplashActivity.class);

        }

        // Every call uses request code 0. Notifications whose intents target the same activity
        // therefore resolve to the same PendingIntent, which FLAG_UPDATE_CURRENT updates in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0 /* Request code */, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);



        String given_title = getApplicationContext().getString(R.string.app_name);

        String CHANNEL_ID = "ccom.ssdm.ssdm.ANDROID";
        String CHANNEL_NAME = "Notifications";
        // Android O and later need a channel. Creating a channel whose id already exists keeps the
        // existing channel, so this runs on every message without adding channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i("oreo", "oreo");
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setShowBadge(true);
            nm.createNotificationChannel(notificationChannel);

            Bitmap bitmap = null;

            try {

                // The image is downloaded a second time here, for the big-picture style. A null or
                // empty image_url makes new URL throw; the catch absorbs it and bitmap stays null.
                bitmap = getBitmapFromURL(image_url);
            } catch (Exception e) {
                e.printStackTrace();
            }


            NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle();
            // Receives null when the download failed.
            bigPicture.bigPicture(bitmap);

            // This builder sets no content title and does not use notificationView.
            NotificationCompat.Builder  notificationBuilder =
                    new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                            .setSmallIcon(R.drawable.ic_launcher44)
                            .setChannelId(CHANNEL_ID)
                            .setContentText(given_message)
                            .setStyle(bigPicture)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);


            nm.notify(NOTIFICATION_ID, notificationBuilder.build());
        } else {

            // Pre-O path: the custom layout becomes the expanded view through bigContentView,
            // while the collapsed view shows the title and message.
            Notification notification = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(getNotificationIcon())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setContentText(given_message)
                    .setContentTitle(given_title).build();
            notification.bigContentView = notificationView;
            nm.notify(NOTIFICATION_ID, notification);
        }


    }

    /**
     * Lollipop and later get the ic_launcher44 drawable, earlier versions the launcher mipmap;
     * only the pre-O branch calls this.
     */
    private static int getNotificationIcon() {
        boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return whiteIcon ? R.drawable.ic_launcher44 : R.mipmap.ic_launcher;
    }

    /**
     * Blocking download that returns null on any IOException. It replaces the calling thread's
     * StrictMode policy with one that permits network access, and that policy remains on the
     * thread after return.
     */
    public static Bitmap loadBitmapFromURL(String url) {
        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
            StrictMode.setThreadPolicy(policy);
            URL imageUrl = new URL(url);
            HttpURLConnection httpUrlConnection = (HttpURLConnection) imageUrl.openConnection();
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.connect();
            InputStream inputStream = httpUrlConnection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            httpUrlConnection.disconnect();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocking download that bypasses the HTTP cache; unlike loadBitmapFromURL it passes every
     * failure on to the caller.
     */
    private Bitmap getBitmapFromURL(String strURL) throws Exception {
        URL url = new URL(strURL);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.connect();
        InputStream input = new BufferedInputStream(connection.getInputStream());

        Bitmap myBitmap = BitmapFactory.decodeStream(input);
        input.close();
        connection.disconnect();
        return myBitmap;
    }
}
