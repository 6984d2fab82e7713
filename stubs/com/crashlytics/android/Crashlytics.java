// Stand-in for Fabric Crashlytics: com.crashlytics.android.Crashlytics (+ Builder). The service is gone;
// logException writes the exception to the log (tag "Crashlytics").
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static void logException(Throwable throwable) {
        // The real method records a non-fatal report for upload; this stub only logs it.
        Log.e("Crashlytics", "logException", throwable);
    }

    @Override
    public String toString() {
        return "Crashlytics(" + core + ")";
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) { this.core = core; return this; }
        public Crashlytics build() { return new Crashlytics(core); }
    }
}
