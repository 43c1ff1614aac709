// Stands in for support-v4's ActivityOptionsCompat (newer than the r7 jar on the classpath): a thin
// wrapper over the framework's android.app.ActivityOptions.
package android.support.v4.app;

import android.app.ActivityOptions;
import android.os.Bundle;
import android.view.View;

public class ActivityOptionsCompat {

    private final ActivityOptions options;

    private ActivityOptionsCompat(ActivityOptions options) {
        this.options = options;
    }

    public static ActivityOptionsCompat makeScaleUpAnimation(View source, int startX, int startY,
                                                             int startWidth, int startHeight) {
        return new ActivityOptionsCompat(
                ActivityOptions.makeScaleUpAnimation(source, startX, startY, startWidth, startHeight));
    }

    public Bundle toBundle() {
        return options.toBundle();
    }
}
