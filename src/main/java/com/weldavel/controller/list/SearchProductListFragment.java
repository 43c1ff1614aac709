/*
 * Lists products matching a search text passed in the arguments under query. After the base view
 * is built it sets the products endpoint, title and analytics name, which the first reload in the
 * base onActivityCreated then uses, and it adds the query to every request's parameters.
 */
package com.weldavel.controller.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldavel.controller.MainActivity;
import com.weldavel.tools.AnalyticsHelper;

public class SearchProductListFragment extends ProductListFragment {

    private String query;
    MainActivity mainActivity;

    public static SearchProductListFragment newInstance(String query) {
        SearchProductListFragment fragment = new SearchProductListFragment();
        Bundle args = new Bundle();
        args.putString("query", query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        if (getArguments() != null) {
            if (getArguments().containsKey("query")) {
                query = getArguments().getString("query");
                setTitle("\"" + query + "\" için arama sonuçları");
                super.setAnalyticsName("arama: " + query);
                setEndpoint("products");
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name is set after the base resume, so impression events sent while scrolling
        // carry the search page's name.
        mainActivity.currentPage = "Arama Sonuç Sayfası";
    }

    @Override
    protected void buildRequestParams() {
        super.buildRequestParams();
        // Added after the base parameters on every build, so reloads after a filter or sort change
        // still carry the query.
        requestParams.add("query", String.valueOf(query));
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsHelper.sendScreenView("Arama Sonuç Sayfası");
    }
}
