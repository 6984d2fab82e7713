/*
 * Shows the terms from a bundled HTML asset, with the user's name above them, and blocks moving on
 * until the accept checkbox is ticked. On accept it records the acceptance in ProfilePrefs, starts
 * UitlegActivity and finishes, so the terms screen leaves the back stack. Back presses are
 * ignored.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.data.UserProfile;
import nl.bradatec.sanddbuddy.network.RetrofitClients;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;

import retrofit2.Retrofit;

public class VoorwaardenActivity extends BaseActivity {

    WebView webView;

    Retrofit retrofit;
    TextView nameText;

    CheckBox acceptCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voorwaarden);

        setupToolbarWithNav("Welkom",false);

        acceptCheckBox=(CheckBox)findViewById(R.id.voorwaarden_checkbox);
        nameText=(TextView)findViewById(R.id.voorwaarden_naam);
        // Starts blank; onResume fills in the name once a stored profile exists.
        nameText.setText("");

        Button button=(Button)findViewById(R.id.login_login);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!acceptCheckBox.isChecked()) {
                    // An unticked box only shows a tip and keeps the user on this screen.
                    showInfoDialog("",getString(R.string.akkoord_tip));
                } else {
                    ProfilePrefs.setAcceptedVoorwaarden(VoorwaardenActivity.this,true);

                    Intent i = new Intent(VoorwaardenActivity.this, UitlegActivity.class);

                    VoorwaardenActivity.this.startActivity(i);
                    VoorwaardenActivity.this.finish();
                }

            }
        });

        webView=(WebView)findViewById(R.id.voorwaarden_webview);
        webView.loadUrl("file:///android_asset/conditions.html");

        retrofit=RetrofitClients.newApiClient(this);
    }


    @Override
    public void onResume() {
        super.onResume();

        UserProfile profile=ProfilePrefs.getUserProfile(this);
        // Without a saved profile the name line stays empty, and it is refreshed on every resume.
        if(profile!=null) {
            nameText.setText(profile.getFirstName() + " " + profile.getLastName());
        }
    }

    @Override
    public void onBackPressed() {

    }

}
