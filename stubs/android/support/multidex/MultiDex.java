// Stands in for the multidex library's MultiDex (com.android.support:multidex). There are no
// secondary dex files here, so install has nothing to load.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
