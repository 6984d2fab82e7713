/*
 * Shows two weather images, a forecast map and an animated radar loop, fetched from remote hosts
 * into a WebView and scaled to full width, under a toolbar whose back icon closes the screen.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import nl.bradatec.sanddbuddy.R;

public class WeerActivity extends BaseActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Recorded once per creation, not on every resume.
        logUserAction("weer");
        setupToolbar("Mijn weer").setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.theWebView);



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The HTML is rebuilt on every resume, so returning to this screen fetches both images
        // again.
        webView.loadData("<HTML><BODY><img style='width: 100%;' src='http://cdn.knmi.nl/knmi/map/current/weather/forecast/kaart_verwachtingen_Vandaag_dag.gif'><br><br><img style='width: 100%;'  src='http://cdn.knmi.nl/knmi/map/page/weer/actueel-weer/neerslagradar/WWWRADARWIND_loop.gif'></BODY></HTML>","text/html; charset=UTF-8",null);
    }
}
