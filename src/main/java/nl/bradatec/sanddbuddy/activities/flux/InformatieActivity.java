/*
 * Information screen whose public View-argument methods each log the action and start something
 * else: an email chooser, a dialer, a browser page, or WebActivity with a local asset page or a
 * video page. onCreate shows the app version and adds a test marker when the secure client's base
 * URL contains "api.dev". onResume looks up the user's sub-depot in a semicolon-separated raw
 * resource and stores the matching email and telephone in ContactPrefs. emailBradatec and
 * bellBradatec read those stored values.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.application.CustomApplication;
import nl.bradatec.sanddbuddy.network.HttpClients;
import nl.bradatec.sanddbuddy.network.RetrofitClients;
import nl.bradatec.sanddbuddy.util.ContactPrefs;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;

/**
 * InformatieActivity displays information for user.
 * Chanelling user to . . .
 * Uitleg over het blad Extra Zeker?
 * Alle instructievideo's.
 * Overzicht van gebruikersvoorwaarden.
 * About.
 */
public class InformatieActivity extends BaseActivity {

    /**
     * Uses the stored contact email and the sub-depot code for the subject. Any exception, such as
     * no app being able to handle the intent, ends in a toast instead of a crash.
     */
    public void emailBradatec(View view) {

        try {

            String subDepotCode = ProfilePrefs.getSubDepotCode(this);
            String emailAddress = ContactPrefs.getEmailAddress(this);
            logUserAction(emailAddress);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subDepotCode + " " + getString(R.string.information));
            startActivity(Intent.createChooser(emailIntent, "Send Email"));

        } catch (Exception e) {
            //Catch Activity Not Found
            Toast.makeText(this, "Kan niet e-mailen met dit toestel.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a bundled HTML asset in WebActivity, which gets the page through the "url" extra and
     * the toolbar text through "title".
     */
    public void uitleg(View view) {
        String file = "uitleg"; // name without extension
        logUserAction("Uitleg");
        Intent intent = new Intent(InformatieActivity.this, WebActivity.class);
        intent.putExtra("url", "file:///android_asset/" + file + ".html");
        intent.putExtra("title", "Uitleg");
        startActivity(intent);
    }

    public void vraagenantwoord(View view) {

        try {
            // Opens the page in an outside app; if none can handle it, the catch shows a toast.
            Intent phoneIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www2.postal.example/content/vragen-app"));
            startActivity(phoneIntent);
        } catch (Exception e) {
            //Catch Activity Not Found

            Toast.makeText(this, "Kon pagina niet openen.", Toast.LENGTH_SHORT).show();
        }
    }

    public void bellBradatec(View view) {

        try {
            String telephoneNumber = ContactPrefs.getTelephoneNumber(this);
            logUserAction(telephoneNumber);
            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call itself.
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephoneNumber));
            phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(phoneIntent);

        } catch (Exception e) {
            //Catch Activity Not Found

            Toast.makeText(this, "Kan niet bellen met dit toestel.", Toast.LENGTH_SHORT).show();
        }
    }

    public void voorwaarden(View view) {
        String file = "conditions";
        logUserAction("Gebruikervoorwaarden");
        Intent intent = new Intent(InformatieActivity.this, WebActivity.class);
        intent.putExtra("url", "file:///android_asset/" + file + ".html");
        intent.putExtra("title", "Gebruikervoorwaarden");
        startActivity(intent);
    }

    /**
     * Despite its name, this opens the instruction videos page, whose address comes from a string
     * resource.
     */
    public void extrazeker(View view) {

        logUserAction("instructies");
        Intent intent = new Intent(InformatieActivity.this, WebActivity.class);
        intent.putExtra("title", "Video's");
        intent.putExtra("url", getString(R.string.videopage));
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informatie);
        logUserAction("informatie");
        setupToolbar("Informatie");

        // Show the build and version number
        String apiUrl;
        // If the layout has no info view, nothing about the version is shown.
        TextView tv = (TextView) findViewById(R.id.textView_info);
        if (tv != null) {
            tv.setText("App versie: " + HttpClients.getAppVersion(this));
            // A secure client is built only to read its base URL, which tells a test backend apart
            // from the live one.
            apiUrl = RetrofitClients.newSecureClient(this).baseUrl().toString();
            if (apiUrl.contains("api.dev")) {
                tv.setText("App versie: " + HttpClients.getAppVersion(this) + " test versie");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home closes the screen; true is returned for every item, so all menu selections are
        // treated as handled here.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        String email = "";
        String tel = "";
        if (ContactPrefs.getTelephoneNumber(this).equalsIgnoreCase("")
                || (ContactPrefs.getEmailAddress(this).equalsIgnoreCase(""))) {
            // The contact details are reloaded below in either case
        }

        BufferedReader br = null;

        // Each line is read as sub-depot code;telephone;email, so index 0 is compared, 1 is the
        // phone and 2 is the email.
        InputStream csvFile = getResources().openRawResource(R.raw.subdepot);
        InputStreamReader isr = new InputStreamReader(csvFile);
        br = new BufferedReader(isr);

        String line = "";
        String cvsSplitBy = ";";
        // Reset defaults
        email = "info@postal.example";
        tel = "08001234567";

        try {
            while ((line = br.readLine()) != null) {
                // use semicolon as separator
                String[] depot = line.split(cvsSplitBy);
                // The code is compared ignoring case, and the scan does not stop at a match, so
                // the last matching line wins. A matching line with fewer than three fields
                // throws, and the catch returns without storing anything.
                if (depot[0].equalsIgnoreCase(ProfilePrefs.getSubDepotCode(this))) {
                    email = depot[2];
                    tel = depot[1];
                }
            }
        } catch (Exception e) {
            // Keep the stored contact details
            return;
        } finally {
            // Closed in finally so the resource stream is released on both the normal path and the
            // early return.
            try { br.close(); } catch (IOException ignored) { }
        }
        // Store the contact details
        ContactPrefs.setEmailAddress(CustomApplication.getInstance().getApplicationContext(), email);
        ContactPrefs.setTelephoneNumber(CustomApplication.getInstance().getApplicationContext(), tel);
    }
}
