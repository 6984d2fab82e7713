/*
 * Reads the message, subject and url extras from the launching intent, logs a content-view
 * analytics event, then shows a dialog. If a non-empty url is present, a yes/no dialog lets the
 * user open it in a viewer; otherwise a plain info dialog shows the subject and message.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.crashlytics.android.answers.ContentViewEvent;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.dialogs.QuestionDialog;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;

/**
 * Show a push message as a dialog
 */
public class BradatecMessageActivity extends BaseActivity {
    /**
     * Refers to this activity so the anonymous click listeners can finish it; it is set in
     * onCreate before any listener can run.
     */
    BaseActivity host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final String message = getIntent().getStringExtra("message");
            String subject = getIntent().getStringExtra("Subject");
            String url = getIntent().getStringExtra("url");
            host = this;

            // Logged before the subject default below is applied, so the event records the raw
            // extras.
            com.crashlytics.android.answers.Answers
                    .getInstance()
                    .logContentView(new ContentViewEvent().putContentName("BradatecMessageActivity").putCustomAttribute("Push", message + " " + subject)
                            .putContentId(ProfilePrefs.getUniqueBradatecNumber(this)));
            // Only the subject gets a default, so the dialogs get a non-null title; the message is
            // passed on as received.
            if (subject == null) {
                subject = "";
            }
            // An empty url is handled like a missing one and falls through to the plain info
            // dialog.
            if(url != null && !url.equalsIgnoreCase("")) {
                final QuestionDialog questionDialog = new QuestionDialog(this, subject, message);
                questionDialog.setNoText("Annuleren");
                questionDialog.setYesText("Verder");
                questionDialog.findViewById(R.id.nobutton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        host.finish();
                    }
                });
                questionDialog.findViewById(R.id.yesbutton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The activity finishes before the viewer starts. The url is read again
                        // from the intent, and any exception from starting the viewer is
                        // swallowed, for example when no installed app handles the url.
                        host.finish();
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(getIntent().getStringExtra("url")));
                            startActivity(i);
                        }
                        catch (Exception ignored){
                        }
                    }
                });
                questionDialog.show();
            }
            else {
                showInfoDialog(subject, message);
            }
    }
}
