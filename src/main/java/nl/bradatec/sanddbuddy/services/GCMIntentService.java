/*
 * Handles incoming Google Cloud Messaging intents on the IntentService worker thread and turns
 * data messages into a status-bar notification. onHandleIntent sorts each intent by GCM message
 * type. It only logs send errors and server-side deletions, and passes regular messages to
 * showNotification when push is enabled in ProfilePrefs. showNotification is static, so other code
 * can raise the same notification from a Bundle.
 */
package nl.bradatec.sanddbuddy.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.activities.flux.BradatecMessageActivity;
import nl.bradatec.sanddbuddy.coolmonkeys.GcmBroadcastReceiver;
import nl.bradatec.sanddbuddy.util.AppLog;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;

public class GCMIntentService extends IntentService {

	public GCMIntentService() {
		super("GcmIntentService");
	}
	public static void showNotification(Context context, Bundle extras) {
		try {
			String title = extras.getString("Subject");
			String msg = extras.getString("message");

			// Tapping the notification opens BradatecMessageActivity with the full payload as
			// extras.
			Intent push = new Intent(context, BradatecMessageActivity.class);
			push.putExtras(extras);
			push.setAction("123");

			// The fixed action and request code 123, together with FLAG_UPDATE_CURRENT, reuse one
			// PendingIntent, so a newer message replaces the extras of the previous one.
			PendingIntent pushIntent = PendingIntent
					.getActivity(context, Integer.parseInt("123"), push,
							PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);
			if (title != null) {
				builder.setContentTitle(title);
			}
			if (msg != null) {
				builder.setContentText(msg);
			}
			builder.setSmallIcon(R.drawable.ic_stat_notification);
			builder.setAutoCancel(true);
			builder.setDefaults(NotificationCompat.DEFAULT_ALL);
			builder.setContentIntent(pushIntent);
			builder.setTicker("Bericht van Bradatec");

			NotificationManager nm = (NotificationManager) context
					.getSystemService(NOTIFICATION_SERVICE);
			// Every message uses the same notification id, so each new push replaces the one
			// already shown.
			nm.notify("123".hashCode(), builder.build());

		} catch (Exception ex) {
		}
	}

	private void notifyFromBundle(Bundle extras) {
		showNotification(this, extras);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
    protected void onHandleIntent(Intent intent) {
		try {
			Bundle extras = intent.getExtras();

			com.google.android.gms.gcm.GoogleCloudMessaging gcm = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(this);
			String messageType = gcm.getMessageType(intent);

			// An empty payload is skipped whatever its message type.
			if (!extras.isEmpty()) {
				if ("send_error".equals(messageType)) {
					AppLog.logWarning("GCM", "Send error: " + extras.toString());
				} else if ("deleted_messages".equals(messageType)) {
					AppLog.logWarning("GCM", "Deleted messages on server: " + extras.toString());
				} else if ("gcm".equals(messageType)){
					AppLog.logVerbose("GCM", "Received: " + extras.toString());
					// Only notify when push messages are enabled
					if (ProfilePrefs.isPushEnabled(this)) {
						AppLog.logVerbose("GCM", "Received: " + extras.toString());
						notifyFromBundle(extras);
					}
				}
			}
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		} catch (Exception ex) {
		}
    }
}
