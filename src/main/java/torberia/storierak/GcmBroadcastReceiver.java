/*
 * Handles incoming Google Cloud Messaging pushes. For a regular message it reads the JSON in the
 * "alert" extra and takes message, action and object_id from it. It then either shows a system
 * notification or, when the app's own activity is on top, sends an in-process broadcast. Both
 * paths carry the same extras, PushMessage, PushAction and PushActionObjectID, with PushAction set
 * to "None" unless action and object_id both arrived. Error and deleted-messages events and
 * payloads without a message are dropped.
 */
package torberia.storierak;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.List;
import java.util.Random;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmBroadcastReceiver extends BroadcastReceiver {
    private static final String LOGTAG = GcmBroadcastReceiver.class.getSimpleName();

    private void showNotification(final String message, String action, String object_id, Context context) {
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, StorierakActivity.class);
        // A random action makes each Intent differ under Intent comparison, so
        // PendingIntent.getActivity with request code 0 creates a new PendingIntent carrying these
        // extras instead of matching an earlier one; values range from 0 to 49999, so a repeat is
        // possible.
        intent.setAction(String.valueOf(new Random().nextInt(50000)));
        intent.putExtra("PushMessage", message);

        if ((action != null) && (object_id != null)) {
            intent.putExtra("PushAction", action);
            intent.putExtra("PushActionObjectID", object_id);
        } else {
            intent.putExtra("PushAction", "None");
        }

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle("Storierak")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message))
                                .setContentText(message);

        mBuilder.setContentIntent(contentIntent);
        // The fixed id 1 means each new push replaces the previous notification rather than
        // stacking.
        mNotificationManager.notify(1, mBuilder.build());
    }

    public boolean isAppInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested; the app counts as foreground when that task's top
        // activity belongs to this package, and an empty list leaves it treated as background.
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        if (!runningTasks.isEmpty()) {
            ComponentName topActivity = runningTasks.get(0).topActivity;
            if (topActivity.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }

        return isInBackground;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String message = null, data = null, action = null, object_id = null;
        // Classifies the intent as send_error, deleted_messages or gcm; only gcm carries a payload
        // that is handled below.
        String messageType = GoogleCloudMessaging.getInstance(context).getMessageType(intent);

        if (!extras.isEmpty()) {
            if ("send_error".equals(messageType)) {
                // ignored
            } else if ("deleted_messages".equals(messageType)) {
                // ignored
            } else if ("gcm".equals(messageType)) {
                data = extras.getString("alert");
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Accepts both a flat payload and one wrapped in a data object, e.g.
                    // {"data":{"message":"Hi","action":"open","object_id":"42"}} yields message
                    // Hi, action open, object_id 42.
                    if (jsonObject.has("data")) {
                        jsonObject = jsonObject.getJSONObject("data");
                    }

                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }

                    if (jsonObject.has("action")) {
                        action = jsonObject.getString("action");
                    }

                    if (jsonObject.has("object_id")) {
                        object_id = jsonObject.getString("object_id");
                    }
                } catch (JSONException e) {
                    // A parse failure keeps whatever fields were read before it; if message was
                    // not reached, nothing is shown.
                    e.printStackTrace();
                }

                if (message != null) {
                    Log.d("GCMINTENT", "Received: " + message);

                    if ((action != null) && (object_id != null)) {
                        Log.d("GCMINTENT", "Received also: " + action + " " + object_id);
                    }

                    if (isAppInBackground(context)) {
                        showNotification(message, action, object_id, context);
                    } else {
                        // Final copies let the anonymous Runnable capture these values, since the
                        // originals are reassigned above.
                        final String pushMessage = message;
                        final String pushAction = action;
                        final String pushObjectId = object_id;
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent("PushNotificationReceived");
                                intent.putExtra("PushMessage", pushMessage);

                                if ((pushAction != null) && (pushObjectId != null)) {
                                    intent.putExtra("PushAction", pushAction);
                                    intent.putExtra("PushActionObjectID", pushObjectId);
                                } else {
                                    intent.putExtra("PushAction", "None");
                                }

                                // The local broadcast stays within this process; an activity must
                                // have registered a receiver for PushNotificationReceived to get
                                // it.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        });
                    }
                }
            }
        }
    }
}
