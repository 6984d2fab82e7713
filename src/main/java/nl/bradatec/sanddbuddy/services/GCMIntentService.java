package nl.bradatec.sanddbuddy.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.a.ab;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.activities.flux.BradatecMessageActivity;
import nl.bradatec.sanddbuddy.coolmonkeys.GcmBroadcastReceiver;
import nl.bradatec.sanddbuddy.util.AppLog;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;

/**
 * IntentService handles intents one at a time on a worker thread.
 */
public class GCMIntentService extends IntentService {

	public GCMIntentService() {
		super("GcmIntentService");
	}
	/**
	 * Any exception is swallowed, and the message then shows no notification.
	 */
	public static void showNotification(Context context, Bundle extras) {
		try {
			String title = extras.getString("Subject");
			String msg = extras.getString("message");

			Intent push = new Intent(context, BradatecMessageActivity.class);
			push.putExtras(extras);
			// The fixed action, request code 123 and FLAG_UPDATE_CURRENT make every message reuse
			// one pending intent, with its extras replaced by the newest message.
			push.setAction("123");

			PendingIntent pushIntent = PendingIntent
					.getActivity(context, Integer.parseInt("123"), push,
							PendingIntent.FLAG_UPDATE_CURRENT);

			ab.c_2 builder = new ab.c_2(
					context);
			// Subject and message are optional. A missing one leaves that notification field
			// unset.
			if (title != null) {
				builder.a(title);
			}
			if (msg != null) {
				builder.b(msg);
			}
			builder.a(R.drawable.ic_stat_notification);
			builder.c(true);
			builder.b(Color.WHITE);
			builder.a(pushIntent);
			builder.c("Bericht van Bradatec");

			NotificationManager nm = (NotificationManager) context
					.getSystemService(NOTIFICATION_SERVICE);
			// The id is constant, so a new message replaces the previous notification instead of
			// stacking.
			nm.notify("123".hashCode(), builder.a());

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

			com.google.android.gms.c.a_2 gcm = com.google.android.gms.c.a_2.a(this);
			String messageType = gcm.a(intent);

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
			// This runs for every message type, including ignored ones, so the receiver's wakeful
			// hold is released.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		} catch (Exception ex) {
		}
    }
}
