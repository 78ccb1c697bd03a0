// Stand-in for the Fabric crash reporting service: nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Ignores the kits; the real call starts them.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
