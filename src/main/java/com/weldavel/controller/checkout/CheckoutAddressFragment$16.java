/*
 * Receives a location fix, stops further location updates, and sends the coordinates to the
 * users/addresses-geocode endpoint. The request's response handler fills the address spinners. If
 * the request cannot be sent, the loading dialog is dismissed here instead.
 */
package com.weldavel.controller.checkout;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.weldavel.network.WeldavelClient;

class CheckoutAddressFragment$16
        implements LocationListener {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$16(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void onLocationChanged(Location location) {
        timber.log.Timber.d("onLocationChanged location: %s", location.getLatitude() + ", " + location.getLongitude());
        // Updates are stopped before the request is built, whether or not sending the request then
        // succeeds.
        this.fragment.stopLocationUpdates();
        try {
            RequestParams params = new RequestParams();
            params.put("latitude", location.getLatitude());
            params.put("longitude", location.getLongitude());
            // Latitude and longitude go as request parameters. The response handler makes all
            // further spinner changes and dismisses the loading dialog in its onFinish.
            WeldavelClient.get(this.fragment.activity, "users/addresses-geocode", params, new CheckoutAddressFragment$16$1(this));
        } catch (Exception e) {
            // If building or sending the request throws, the handler's onFinish may never run, so
            // the loading dialog is dismissed here.
            timber.log.Timber.d(e, "onLocationChanged method Exception");
            try {
                if (this.fragment.activity.loadingDialog != null && this.fragment.activity.loadingDialog.isShowing()) {
                    this.fragment.activity.loadingDialog.dismiss();
                }
            } catch (Exception e2) {
                timber.log.Timber.d(e, "onLocationChanged loadingDialog Exception");
            }
        }
    }

    /**
     * Provider status callbacks are left empty; only onLocationChanged acts on location data.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
