/*
 * Shows the stored user profile and the device serial as a read-only HTML table in a WebView. The
 * page is rebuilt in onResume, so any profile change saved meanwhile is visible when the screen
 * returns.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Method;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.data.UserProfile;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;

public class ProfielActivity extends BaseActivity {
    WebView webView;

    /**
     * Builds one table row. Only the value is HTML-encoded; the title is inserted as given. A null
     * value is concatenated as the text "null".
     */
    public String buildRow(String title, String value) {
        return "<tr style=\'padding-bottom: 2em;\' ><td style=\'color:#e6006e\' >" + title + "</td><td align=\'right\'>" + (value == null ? null : TextUtils.htmlEncode(value)) + "</td></tr>";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_profiel);
        this.logUserAction("profiel");
        this.setupToolbar("Mijn profiel").setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfielActivity.this.finish();
            }
        });
        this.webView = (WebView)this.findViewById(R.id.theWebView);
        // The listener consumes long clicks by returning true, and long clicks are also turned
        // off, so no text selection or context menu appears.
        this.webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        this.webView.setLongClickable(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stays empty if the reflective lookup fails, so the Serial row then shows an empty value.
        String serial = "";

        // the device serial is read through the hidden SystemProperties API
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            // invoke is given the Class object as receiver; for a static method Java reflection
            // ignores the receiver.
            serial = (String)get.invoke(systemProperties, "ro.serialno");
        } catch (Exception ignored) {
            ;
        }

        UserProfile profile = ProfilePrefs.getUserProfile(this);
        String temp = "<HTML><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><meta charset=\"utf-8\"><style type=\"text/css\">body{padding-bottom:30px;font-family: \"Open Sans\", Helvetica, Arial, Verdana, sans-serif;color:#204785}</style></head><body>";
        temp = temp + "Neem contact op om de gegevens aan te laten passen.<br><br>";
        temp = temp + "<table style=\'width:100%;border-collapse:separate; border-spacing:1em;\' border=\'0\'>";
        temp = temp + this.buildRow("Registratiecode: ", profile.getUniqueNumber());
        temp = temp + this.buildRow("Voornaam: ", profile.getFirstName());
        temp = temp + this.buildRow("Achternaam: ", profile.getLastName());
        temp = temp + this.buildRow("Telefoonummer: ", profile.getPhone());
        temp = temp + this.buildRow("E-mail adres: ", profile.getEmail());
        temp = temp + this.buildRow("Depot: ", profile.getSubDepotCode());
        temp = temp + this.buildRow("Serial: ", serial);
        temp = temp + "</table>";
        temp = temp + "</body></html>";
        // Loaded with a base URL, not as a data: URL, so the '#' and '%' in the page are kept as written.
        this.webView.loadDataWithBaseURL(null, temp, "text/html", "UTF-8", null);
    }
}
