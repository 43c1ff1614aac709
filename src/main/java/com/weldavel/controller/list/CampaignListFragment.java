/*
 * Turns the inherited product list into the fixed campaign selection: a set endpoint, title and
 * analytics name, with the redirect layout hidden, and a screen view sent on start.
 */
package com.weldavel.controller.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldavel.R;
import com.weldavel.tools.AnalyticsHelper;

public class CampaignListFragment extends ProductListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Here the parent view is built first and the settings are applied afterwards. The
        // redirect view is looked up inside the root view that the parent returned.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        setEndpoint("/products/campaign");
        setTitle("SİZİN İÇİN SEÇTİKLERİMİZ");

        super.setAnalyticsName("liste:sizin-icin-sectiklerimiz");
        rootView.findViewById(R.id.product_list_redirect_rayonLayout).setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsHelper.sendScreenView("SİZİN İÇİN SEÇTİKLERİMİZ");
    }
}
