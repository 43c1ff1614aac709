/*
 * Shows the smart lists as a two-column product grid. An empty adapter is attached first, then an
 * asynchronous GET to "smartlists-V2" runs; its callbacks either replace the adapter's products or
 * show the error as a toast, and the progress bar is hidden when the request finishes. The
 * fragment casts its host to MainActivity and, on each resume, adjusts that activity's menu and
 * search bar.
 */
package com.weldavel.controller.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.weldavel.R;
import com.weldavel.adapter.ProductListAdapter;
import com.weldavel.controller.MainActivity;
import com.weldavel.model.ProductSummary;
import com.weldavel.network.WeldavelClient;
import com.weldavel.response.ResponseHandler;
import com.weldavel.tools.AnalyticsHelper;

import java.util.ArrayList;

public class ListsFragment extends Fragment {

    MainActivity mainActivity;

    ProgressBar progressBar;
    TextView errorView;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;

    ProductListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lists, container, false);

        // The cast assumes the fragment is hosted by MainActivity; any other host throws a
        // ClassCastException here.
        mainActivity = (MainActivity) getActivity();

        progressBar = (ProgressBar) rootView.findViewById(R.id.lists_pb);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.lists_list);

        layoutManager = new GridLayoutManager(mainActivity, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(mainActivity, R.dimen.product_list_item_offset));

        // Starting with an empty list gives the RecyclerView an adapter before any data arrives.
        adapter = new ProductListAdapter(mainActivity, new ArrayList<ProductSummary>());
        recyclerView.setAdapter(adapter);

        errorView = (TextView) rootView.findViewById(R.id.lists_error);

        // The request is issued every time the view is created, so a recreated view fetches the
        // lists again.
        WeldavelClient.get(mainActivity, "smartlists-V2", new RequestParams(), new ResponseHandler() {

            @Override
            public void onSmartListsLoaded(ArrayList<ProductSummary> data) {
                // Replaces the adapter's product list and redraws the whole grid.
                adapter.setProducts(data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorMessage) {
                // On error the grid stays as it was, empty for a first load, and the message is
                // shown as a short toast.
                Toast.makeText(mainActivity, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Hides the spinner when the handler reports that the request has finished.
                progressBar.setVisibility(View.GONE);
            }

        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the host's menu and search bar are reapplied whenever the user
        // returns to this screen.
        mainActivity.hideMenuIcons();
        mainActivity.animateMenuItems();
        mainActivity.openBarEditText();
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsHelper.sendScreenView("Ornekmarket Listeleri");
    }
}
