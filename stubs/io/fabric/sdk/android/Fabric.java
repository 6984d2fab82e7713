// Stand-in for Fabric: io.fabric.sdk.android.Fabric. The service is gone; with() only logs the kits.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) Log.i("Fabric", "with " + kit);
        return INSTANCE;
    }
}
