/*
 * Click listener that finishes the web activity, used by its header's address image to close the
 * page.
 */
package com.weldavel.controller.other;

import android.view.View;

class WebActivity$1 implements View.OnClickListener {
    final WebActivity activity;

    WebActivity$1(final WebActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick ( View v ) {

        activity.finish();

    }



}
