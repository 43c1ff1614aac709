/*
 * Connects a WebView to WebActivity's header. Load progress goes to the activity's progress bar,
 * which is hidden once it reaches its max, and each page title goes to the address title.
 */
package com.weldavel.controller.other;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressWebChromeClient extends WebChromeClient {

    final WebActivity activity;

    ProgressWebChromeClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        activity.updateProgress(progress);
        // Checks the bar's own values after updateProgress, so hiding depends on what that method
        // writes to the bar.
        if (activity.progressBar.getProgress() == activity.progressBar.getMax()) {
            activity.progressBar.setVisibility(View.GONE);
        }
        super.onProgressChanged(view, progress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        activity.addressTitle.setText(title);
    }
}
