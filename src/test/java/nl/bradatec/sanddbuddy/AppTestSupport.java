/*
 * Shared helpers that drive the real screens under Robolectric against a local BackendServer. A
 * test first calls backend() to reset the server and point the app's base URL at it. It then logs
 * in through logIn or home and moves between screens with next, which takes the intent a screen
 * started and builds the target activity from it. Network answers arrive on other threads, so
 * every check that depends on them goes through waitUntil, which alternates running the main
 * looper with short sleeps.
 */
package nl.bradatec.sanddbuddy;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import nl.bradatec.sanddbuddy.activities.flux.LoginActivity;
import nl.bradatec.sanddbuddy.activities.flux.MenuActivity;
import nl.bradatec.sanddbuddy.firebase.MyFirebaseInstanceIDService;
import nl.bradatec.sanddbuddy.util.BaseUrlPrefs;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;
import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app the way a courier does: against the stand-in backend on loopback. */
public final class AppTestSupport {

    /**
     * Credentials that home() expects the backend to accept, answering with the home screen.
     */
    public static final String CODE = "204511";
    public static final String PASSWORD = "Fietsbel42";

    private AppTestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-in backend, fresh from its seed, with the app's base-URL setting pointed at it. */
    public static BackendServer backend() {
        BackendServer backend = BackendServer.start(BackendServer.DEFAULT_PORT);
        // Resetting right after start puts the seed data back, so records written by an earlier
        // test don't carry over into this one.
        backend.reset();
        // This must happen before any screen sends a request, so that those requests reach this
        // server.
        BaseUrlPrefs.setBaseUrl(app(), backend.sitecoreUrl());
        return backend;
    }

    /** Lets the main looper run until the condition holds, while network answers come in. */
    public static void waitUntil(BooleanSupplier condition) {
        // A ten-second deadline measured on the wall clock, not on Robolectric's looper clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Running the queued main-thread work first lets callbacks posted by network threads
            // update the views before the condition is read.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep gives background threads time to deliver their answers between
                // polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen to start the given one, then opens it with that intent (system requests, such as permissions, pass by). */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent;
        do {
            waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent.getComponent() == null);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return launch(screen, intent);
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull(view);
        view.performClick();
        // Idling after the click runs whatever the click handler posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    /** The text of the newest dialog, once that is showing with a message (not a loading dialog that an answer has yet to replace, nor one left open below it). */
    public static String dialogText() {
        // A one-element array, so that the lambda can hand the found view back.
        TextView[] text = new TextView[1];
        waitUntil(() -> {
            Dialog newest = ShadowDialog.getLatestDialog();
            // Only message dialogs contain customText, so a hidden dialog or a loading dialog
            // yields null and keeps the wait going.
            text[0] = newest == null || !newest.isShowing() ? null : newest.findViewById(R.id.customText);
            return text[0] != null;
        });
        return text[0].getText().toString();
    }

    /** Logs in through the login screen, as the launcher opens it, and returns it. */
    public static LoginActivity logIn(String code, String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent(app(), LoginActivity.class));
        type(login, R.id.editUniqueNumber, code);
        type(login, R.id.editPassword, password);
        click(login, R.id.login_login);
        return login;
    }

    /** A courier who accepted the terms before logs in and lands on the home screen, once it shows the dashboard (on a fresh install, Firebase's new token starts the app's token service, which runs as the system runs it). */
    public static MenuActivity home() {
        return home(CODE, PASSWORD);
    }

    /** The same for another courier. */
    public static MenuActivity home(String code, String password) {
        ProfilePrefs.setAcceptedVoorwaarden(app(), true);
        MenuActivity menu = next(logIn(code, password), MenuActivity.class);
        // Robolectric only records service starts, so the token service, when one was started, is
        // built and run here by hand.
        Intent started = shadowOf((Application) app()).getNextStartedService();
        if (started != null) {
            assertEquals(MyFirebaseInstanceIDService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildService(MyFirebaseInstanceIDService.class, started).create().startCommand(0, 1);
        }
        // Non-empty weather text marks the dashboard as loaded.
        waitUntil(() -> ((TextView) menu.findViewById(R.id.weerData)).length() > 0);
        return menu;
    }

    /** Taps what shows this text: the view itself or the tile around it, as a finger would. */
    public static void clickText(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        // Climbs to the nearest clickable ancestor, e.g. from a tile's label up to the tile
        // itself.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    /** The first view within this one that shows exactly this text. */
    static View find(View view, String text) {
        // The search is depth-first in child order, so the first match in layout order wins; the
        // text must match exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
