/*
 * Displays a web page whose URL and toolbar title arrive as intent extras, loading them once on
 * the first onResume. A WebChromeClient ties the loading indicator to page progress. A
 * WebViewClient keeps URLs containing "video" inside the WebView and sends every other navigation
 * to an external app via ACTION_VIEW. Load errors from either error callback end up in one toast
 * showing the error description.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import nl.bradatec.sanddbuddy.R;

public class WebActivity extends BaseActivity {

    WebView webView;

    /**
     * Guards onResume so the page is loaded and the toolbar set up only once, not again when the
     * user comes back from an external app.
     */
    boolean pageLoaded=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urlwebview);
        webView = (WebView) findViewById(R.id.theWebView);

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view , int newProgress){
                // showLoading is called for every progress step below 100, and only reaching 100
                // hides the indicator.
                if(newProgress==100){
                    hideProgress();
                }else{
                    showLoading();
                }
            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(WebActivity.this, "Raak de button kort aan, a.u.b.", Toast.LENGTH_SHORT).show();
                return false;
            }
        });


        webView.setLongClickable(false);
        webView.getSettings().setBuiltInZoomControls(false);

        // Open links in an external app, except video links, which stay in the WebView
        webView.setWebViewClient(new WebViewClient() {

            // Only the description reaches the user; the view, error code and URL are not used.
            private void showLoadError(WebView view, int errorCode, String description, Uri url) {
                Toast.makeText(WebActivity.this, description, Toast.LENGTH_SHORT).show();


            }

            private boolean handleUrl(Uri aUri) {
                Log.i("Baseactivity", "Uri =" + aUri);
                String url = aUri.toString();

                // The check is a plain substring test, so a URL with "video" anywhere, for example
                // in its query, also stays in the WebView.
                if (url.contains("video")) {
                    return false;
                } else {
                    logUserAction(aUri.toString());
                    // Returning true below tells the WebView not to load the URL itself, whether
                    // or not an app was found to open it.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(aUri);
                    try {
                    startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(WebActivity.this, "Kon pagina niet openen.", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(Uri.parse(url));
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Uri theUri = request.getUrl();
                String description = error.getDescription().toString();
                showLoadError(view, error.getErrorCode(), description, theUri);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return; // the overload above already showed it
                showLoadError(view, errorCode, description, Uri.parse(failingUrl));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("Baseactivity", "onPageFinished");
            }

        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up item closes the screen; every other item is passed on to BaseActivity.
        if (item.getItemId()==android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!pageLoaded){
            pageLoaded=true;
            // Without a url extra the WebView stays empty, but the toolbar is still set up.
            if(getIntent().hasExtra("url")) {
                webView.loadUrl(getIntent().getStringExtra("url"));
            }
            // setupToolbar returns the toolbar, so its navigation icon is wired to finish here;
            // with no title extra the title is "Info".
            setupToolbar(getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : "Info").setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
