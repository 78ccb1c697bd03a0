// Stand-in for SoLoader: the real init throws under Robolectric (no native library folder); this one
// loads nothing.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {

    public static void init(Context context, boolean nativeExopackage) {
    }
}
