/*
 * Shows the products of one brand by configuring the inherited product list with a brand-specific
 * endpoint, title and analytics name. newInstance packs the brand name and id into the arguments
 * bundle, and onCreateView reads them back before it hands off to the parent.
 */
package com.weldavel.controller.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BrandListFragment extends ProductListFragment {

    private String brandName;
    private int brandId;

    public static BrandListFragment newInstance(String brandName, int brandId) {
        BrandListFragment result = new BrandListFragment();
        Bundle args = new Bundle();
        args.putString("brand_name", brandName);
        args.putInt("brand_id", brandId);
        result.setArguments(args);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The endpoint and title are set before super.onCreateView runs. For example, id 42 gives
        // "brands/42/products-v2/".
        if (getArguments() != null && getArguments().containsKey("brand_id")) {
            brandId = getArguments().getInt("brand_id");
            setEndpoint("brands/" + brandId + "/products-v2/");
        }
        if (getArguments() != null && getArguments().containsKey("brand_name")) {
            brandName = getArguments().getString("brand_name");
            brandName += " ÜRÜNLERİ";
            setTitle(brandName);
        }
        // brandName already carries the suffix added above, so analytics receives the suffixed
        // title. If no name argument was given, brandName stays null and concatenation yields
        // "Marka:null".
        super.setAnalyticsName("Marka:" + brandName);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
