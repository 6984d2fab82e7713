/*
 * Gets the launcher class by name from the package manager's launch intent, so the run follows
 * whichever activity the manifest marks, and drives it through Robolectric's lifecycle with the
 * backend URL already in place. Once the main looper is drained, the decor view is measured, laid
 * out and drawn into a bitmap of the same fixed size; native graphics mode is what makes that draw
 * produce real pixels. printTexts then walks the same view tree.
 */
package nl.bradatec.sanddbuddy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import nl.bradatec.sanddbuddy.util.BaseUrlPrefs;
import standin.BackendServer;

/**
 * The app's start: runs the stand-in backend, points the base-URL setting at it, launches the
 * manifest's launcher activity, writes target/screen.png and prints the texts on the screen.
 * Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BackendServer backend = BackendServer.start(BackendServer.DEFAULT_PORT);
        // Set before the launch so the first screen's requests already go to the backend.
        BaseUrlPrefs.setBaseUrl(app, backend.sitecoreUrl());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start and resume and makes the window visible; idling the main
        // looper afterwards runs what the activity posted during start-up, before the screen is
        // captured.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();

        View screen = activity.getWindow().getDecorView();
        // Gives the decor view the bitmap's exact size, 1080 by 1920 pixels, so layout and image
        // match.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getSimpleName() + ", screen written to " + png.getAbsolutePath());
        printTexts(screen);
    }

    /**
     * Walks depth first over the tree; a view that is INVISIBLE or GONE is skipped together with
     * all its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Shows the text, else the hint in brackets, else nothing: an empty EditText with hint
            // "Code" prints "EditText: (Code)". Buttons print too, since they are TextViews.
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
