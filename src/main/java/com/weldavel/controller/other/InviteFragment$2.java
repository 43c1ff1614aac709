/*
 * Click listener that closes the host fragment's drawer when its view is tapped.
 */
package com.weldavel.controller.other;

import android.view.View;

class InviteFragment$2 implements View.OnClickListener
{
    final InviteFragment host;

    InviteFragment$2 (final InviteFragment fragment) {
        super();
        this.host = fragment;
    }

    @Override
    public void onClick ( final View v ) {
        host.closeDrawer();
    }
}
