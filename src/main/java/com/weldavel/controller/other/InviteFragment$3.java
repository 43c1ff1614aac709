/*
 * Receives the referral content for each share channel and fills the host's invite page and share
 * grid from it. It logs any error and dismisses the host's loading dialog when the request
 * finishes.
 */
package com.weldavel.controller.other;

import com.weldavel.model.Referral;
import com.weldavel.model.ShareTarget;
import com.weldavel.response.ReferralResponseHandler;

import java.util.HashMap;

class InviteFragment$3 extends ReferralResponseHandler
{
    final InviteFragment host;

    InviteFragment$3 (final InviteFragment fragment) {
        super();
        this.host = fragment;
    }

    @Override
    public void handleReferrals ( final HashMap<ShareTarget, Referral> referrals ) {
        // The map is stored on the host before bindPageContent and getAvailableContents run on it.
        host.contentByChannel = referrals;
        host.bindPageContent();
        final InviteGridAdapter gridAdapter = new InviteGridAdapter( host, host.mainActivity, host.getAvailableContents() );
        host.shareGrid.setAdapter( gridAdapter );
        // The listener gets the same adapter, so a tapped position maps back to the list the grid
        // is showing.
        host.shareGrid.setOnItemClickListener( new InviteFragment$3$1( this, gridAdapter ) );
    }

    @Override
    public void handleError ( final String errorMessage, final Throwable networkError ) {
        // Errors are only logged, and the page and grid stay as they were.
        if ( errorMessage != null ) {
            timber.log.Timber.w( "getPageContent method get request for referral/all-contents with error Message: %s", errorMessage );
        }
        if ( networkError != null ) {
            timber.log.Timber.d( networkError, "getPageContent method get request for referral/all-contents" );
        }
    }

    @Override
    public void onFinish () {
        // Exceptions from the parent's onFinish or from dismissing the dialog are logged at debug
        // level and not rethrown.
        try {
            super.onFinish();
            if ( host.loadingDialog != null && host.loadingDialog.isShowing() ) {
                host.loadingDialog.dismiss();
            }
        }
        catch ( Exception e ) {
            timber.log.Timber.d( e, "getPageContent method Weldavel Client Error" );
        }
    }
}
