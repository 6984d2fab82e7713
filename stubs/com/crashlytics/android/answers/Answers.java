// Stand-in for Fabric Answers: com.crashlytics.android.answers.Answers. The service is gone; events are
// written to the log (tag "Answers").
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", "logContentView " + event);
    }
}
