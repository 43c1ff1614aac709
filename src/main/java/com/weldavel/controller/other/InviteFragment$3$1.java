/*
 * Handles taps on the share grid by looking up the tapped referral and calling the host fragment's
 * sharing method for that referral's target channel.
 */
package com.weldavel.controller.other;

import android.view.View;
import android.widget.AdapterView;

import com.weldavel.model.Referral;

class InviteFragment$3$1 implements AdapterView.OnItemClickListener
{
    final InviteFragment$3 callback;
    final InviteGridAdapter adapter;

    InviteFragment$3$1 (final InviteFragment$3 callback, final InviteGridAdapter adapter) {
        super();
        this.callback = callback;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick ( final AdapterView<?> adapterView, final View view, final int position, final long id ) {
        // The position indexes the adapter's own contents list, so the grid must show items in
        // that list's order.
        final Referral selected = adapter.contents.get( position );
        // FACEBOOK goes to the Messenger share, and COPY copies the link instead of opening a
        // share. A target with no case here makes the tap do nothing.
        switch (selected.getShareTarget()) {
            case WHATSAPP: {
                callback.host.shareViaWhatsApp( selected );
                break;
            }
            case SMS: {
                callback.host.shareViaSms( selected );
                break;
            }
            case FACEBOOK: {
                callback.host.shareViaMessenger( selected );
                break;
            }
            case EMAIL: {
                callback.host.shareViaEmail( selected );
                break;
            }
            case TWITTER: {
                callback.host.shareViaTwitter( selected );
                break;
            }
            case LINKEDIN: {
                callback.host.shareViaLinkedIn( selected );
                break;
            }
            case GOOGLEPLUS: {
                callback.host.shareViaGooglePlus( selected );
                break;
            }
            case COPY: {
                callback.host.copyLink( selected );
                break;
            }
        }
    }
}
