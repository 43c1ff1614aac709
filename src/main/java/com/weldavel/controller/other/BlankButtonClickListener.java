/*
 * Lets the button on the empty-history screen call the host activity's backAndClear through the
 * fragment's activity field.
 */
package com.weldavel.controller.other;

import android.view.View;

class BlankButtonClickListener implements View.OnClickListener {
    final PreviousPurchasesFragment fragment;

    BlankButtonClickListener(PreviousPurchasesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.backAndClear();
    }
}
