/*
 * Turns the inherited product list into the fixed new-flavours selection: a set endpoint, title
 * and analytics name, with the redirect layout hidden, and a screen view sent on start.
 */
package com.weldavel.controller.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldavel.R;
import com.weldavel.tools.AnalyticsHelper;

public class NewFlavorsFragment extends ProductListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The parent view is built before these settings are applied, and the redirect view is
        // looked up inside it.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        setEndpoint("/products/daily");
        setTitle("YENİ LEZZETLERE YOLCULUK");

        super.setAnalyticsName("liste:yeni-lezzetlere-yolculuk");

        rootView.findViewById(R.id.product_list_redirect_rayonLayout).setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsHelper.sendScreenView("Yeni Lezzetlere Yolculuk");
    }
}
