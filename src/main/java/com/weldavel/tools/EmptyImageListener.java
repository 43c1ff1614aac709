package com.weldavel.tools;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.weldavel.R;

/**
 * Image loading listener that shows the bundled empty image when a remote image cannot be loaded.
 */
public class EmptyImageListener extends SimpleImageLoadingListener {

    /**
     * Only failures are handled; a cancelled or successful load leaves the view as it is.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // The view can be gone already when the load fails late.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(R.drawable.empty_image);
        }
    }
}
