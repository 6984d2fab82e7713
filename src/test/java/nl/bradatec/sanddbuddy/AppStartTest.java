/*
 * Checks that the installed app runs CustomApplication, that the launcher entry opens
 * LoginActivity, and that the login form shows its code, password and checkbox fields and its
 * login button.
 */
package nl.bradatec.sanddbuddy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.bradatec.sanddbuddy.activities.flux.LoginActivity;
import nl.bradatec.sanddbuddy.application.CustomApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheLoginForm() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CustomApplication);
        // The launch intent is resolved from the manifest's launcher entry, so this check fails if
        // that entry points at another activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // setup() drives create, start and resume, so the layout is inflated before any view is
        // looked up.
        Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertNotNull((EditText) login.findViewById(R.id.editUniqueNumber));
        assertNotNull((EditText) login.findViewById(R.id.editPassword));
        assertNotNull((CheckBox) login.findViewById(R.id.checkBox1));
        // The label is compared with the Dutch text taken from the resources.
        assertEquals("Inloggen", ((Button) login.findViewById(R.id.login_login)).getText().toString());
    }
}
