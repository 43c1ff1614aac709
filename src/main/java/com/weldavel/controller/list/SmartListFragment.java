/*
 * Lists the products of one smart list passed as a serialized ProductSummary under smartlist.
 * After the base view is built it takes the title, analytics name and the endpoint
 * smartlists/{id}/products from that summary and sends a screen view, all before the first reload
 * in the base onActivityCreated.
 */
package com.weldavel.controller.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldavel.R;
import com.weldavel.model.ProductSummary;
import com.weldavel.tools.AnalyticsHelper;

public class SmartListFragment extends ProductListFragment {

    private ProductSummary smartList;

    public static SmartListFragment newInstance(ProductSummary product) {
        SmartListFragment fragment = new SmartListFragment();
        Bundle args = new Bundle();
        args.putSerializable("smartlist", product);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey("smartlist")) {
                smartList = (ProductSummary) getArguments().getSerializable("smartlist");
                setTitle(smartList.getName());
                setEndpoint("smartlists/" + smartList.getId() + "/products");
                super.setAnalyticsName("liste: " + smartList.getName());
                AnalyticsHelper.sendScreenView("TDL " + smartList.getName());
            }
        }
        // The redirect layout is hidden whether or not a smart list argument was given.
        view.findViewById(R.id.product_list_redirect_rayonLayout).setVisibility(View.GONE);
        return view;
    }
}
