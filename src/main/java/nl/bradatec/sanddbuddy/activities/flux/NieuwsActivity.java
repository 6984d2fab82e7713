/*
 * Shows a web page in a WebView. Each time the activity resumes, it passes the current time in
 * seconds to ProfilePrefs.setLastNews. It then builds the URL from the base URL, "nieuws/" and the
 * user's unique number, loads it and shows a loading indicator. The WebView client hides that
 * indicator when a page finishes and hands any link followed inside the page to an external
 * ACTION_VIEW intent. Both the toolbar navigation and the home menu item close the activity.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.util.BaseUrlPrefs;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;

public class NieuwsActivity extends BaseActivity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		logUserAction("nieuws");

		setupToolbar("Nieuws").setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.theWebView);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				hideProgress();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Load errors only show a toast that carries the WebView's description text.
				Toast.makeText(NieuwsActivity.this, "Er is iets mis gegaan "+description, Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links are opened outside the app
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				// Returning true tells the WebView not to load the URL itself, so the page already
				// shown stays in place.
				return true;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)  {
		int id = item.getItemId();
		if (id == android.R.id.home)  {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();


		// Milliseconds are divided down to whole seconds, so 1700000000123 becomes 1700000000.
		ProfilePrefs.setLastNews(this, System.currentTimeMillis() / 1000);

		// Loading here rather than in onCreate reloads the page each time the activity comes back
		// to the foreground.
		String url=BaseUrlPrefs.getBaseUrl(this)+"nieuws/"+ProfilePrefs.getUniqueBradatecNumber(NieuwsActivity.this);
		webView.loadUrl(url);
		showLoading();
	}
}
