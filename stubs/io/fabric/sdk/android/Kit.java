// Stand-in for Fabric: io.fabric.sdk.android.Kit, what Fabric.with takes (Crashlytics, CrashlyticsCore).
package io.fabric.sdk.android;

public abstract class Kit {
}
