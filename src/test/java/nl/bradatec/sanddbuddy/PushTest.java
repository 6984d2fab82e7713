/*
 * Tests push messages from arrival to screen: push() broadcasts a receive intent to the app, runs
 * the GCMIntentService that the receiver starts, and returns the first notification posted. tap()
 * opens BradatecMessageActivity with the intent saved in the notification's content intent, so the
 * tests see what a tap shows. A message with a URL offers to open it in a browser, and one without
 * shows only an information dialog. The last test checks that reaching the home screen sends the
 * Firebase token to the backend.
 */
package nl.bradatec.sanddbuddy;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import nl.bradatec.sanddbuddy.activities.flux.BradatecMessageActivity;
import nl.bradatec.sanddbuddy.services.GCMIntentService;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;
import standin.BackendServer;

import static nl.bradatec.sanddbuddy.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        backend = backend();
    }

    /** Delivers a push as the system does: broadcast to the receiver, which starts the service, which posts the notification. */
    private static Notification push(String subject, String message, String url) {
        // The category is the app's package name so the app's own receiver matches the broadcast.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
                .putExtra("Subject", subject).putExtra("message", message);
        if (url != null) {
            push.putExtra("url", url);
        }
        app().sendBroadcast(push);
        // Idling the main looper delivers the broadcast before the started service is read.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Confirms the receiver started this particular service.
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // Runs the service's handling on this thread, so the notification is posted when it
        // returns.
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each test sends one push, so the first notification is the one just posted.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private static BradatecMessageActivity tap(Notification notification) {
        // Launches the screen with the intent the notification would fire when tapped.
        return launch(BradatecMessageActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
    }

    @Test
    public void aPushMessageWithALinkOpensIt() {
        Notification notification = push("Nieuwe elastieken", "Bestel ze in de app", "https://www.postal.example/elastieken");
        assertEquals("Nieuwe elastieken", shadowOf(notification).getContentTitle().toString());
        assertEquals("Bestel ze in de app", shadowOf(notification).getContentText().toString());

        BradatecMessageActivity screen = tap(notification);
        assertEquals("Bestel ze in de app", dialogText());
        // Confirming opens the link with ACTION_VIEW and finishes the message screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesbutton).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.postal.example/elastieken", browser.getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPushMessageWithoutALinkShowsTheInfoDialog() {
        // With no URL extra, the screen shows the message in an information dialog.
        tap(push("Let op", "Morgen geen post", null));
        assertEquals("Morgen geen post", dialogText());
    }

    @Test
    public void aFreshInstallRegistersItsTokenOnReachingHome() {
        home();

        String token = ProfilePrefs.getFcmToken(app());
        // The token stored on reaching home is the one Firebase currently reports.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token);
        // Registration happens in the background, so the test waits until the request arrives.
        waitUntil(() -> !backend.received("registertoken").isEmpty());
        JsonObject sent = backend.received("registertoken").get(0);
        assertEquals(token, sent.get("token").getAsString());
        assertEquals("AMS-W", sent.get("subdepot").getAsString());
        // The version sent combines two values with a space, here "1.0 1".
        assertEquals("1.0 1", sent.get("version").getAsString());
        // The backend has stored the token against this courier's code.
        assertEquals(token, backend.user(CODE).get("pushtoken").getAsString());
    }
}
