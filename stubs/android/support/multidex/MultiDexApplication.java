// Stands in for the multidex library's MultiDexApplication (com.android.support:multidex), which no
// registry here serves. On the JVM every class is on one classpath, so there is nothing to install.
package android.support.multidex;

import android.app.Application;
import android.content.Context;

public class MultiDexApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
