/*
 * Ties the host fragment's blur effect to the navigation drawer's position, so the content blurs
 * while the drawer is pulled out.
 */
package com.weldavel.controller.other;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

class InviteFragment$1 implements DrawerLayout.DrawerListener
{
    final InviteFragment host;

    InviteFragment$1 (final InviteFragment fragment) {
        super();
        this.host = fragment;
    }

    @Override
    public void onDrawerStateChanged ( final int newState ) {
    }

    @Override
    public void onDrawerSlide ( final View drawerView, final float slideOffset ) {
        // The offset runs from 0 when closed to 1 when fully open. Any positive value is passed
        // on, and zero removes the blur.
        if (slideOffset > 0.0f) {
            host.applyBlur( slideOffset );
        }
        else {
            host.hideBlur();
        }
    }

    @Override
    public void onDrawerOpened ( final View drawerView ) {
    }

    @Override
    public void onDrawerClosed ( final View drawerView ) {
        // Clearing on close as well as at offset zero makes sure no blur remains once the drawer
        // settles shut.
        host.hideBlur();
    }
}
