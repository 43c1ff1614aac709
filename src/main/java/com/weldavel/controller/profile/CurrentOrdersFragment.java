/*
 * Fetches the current purchases from the "purchases/current" endpoint, turns each JSON object into
 * an Order and shows them in a list. Tapping a row opens PurchaseDetailActivity for that order.
 * onCreateView inflates the layout and wires the row listener, and onActivityCreated then sets the
 * bar title and starts the request. The response handler fills the shared orders field and the
 * adapter, and the row listener reads that same field. A loading dialog is shown before the
 * request and is dismissed from whichever callback runs.
 */
package com.weldavel.controller.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weldavel.R;
import com.weldavel.adapter.PurchaseHistoryAdapter;
import com.weldavel.controller.MainActivity;
import com.weldavel.controller.product.PurchaseDetailActivity;
import com.weldavel.model.Order;
import com.weldavel.network.WeldavelClient;
import com.weldavel.views.LoadingDialog;

import org.apache.http.Header;
import org.json.JSONArray;

import java.util.ArrayList;

import util.log.Logger;

public class CurrentOrdersFragment extends Fragment {

    /**
     * Cached in onCreateView and used later by the lifecycle methods and the click listener.
     */
    MainActivity    	activity;
    LoadingDialog   	loadingDialog;
    ListView        	ordersList;
    /**
     * Assigned only by computeOrders, which builds the adapter from this same list, so a row
     * position is a valid index into it.
     */
    ArrayList<Order>	orders;
    PurchaseHistoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_current_orders, container, false);

        activity = (MainActivity) getActivity();
        loadingDialog = new LoadingDialog(activity);

        ordersList = (ListView) v.findViewById(R.id.current_orders_list);
        ordersList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position lines up with the orders index because the adapter was created
				// directly from this list.
				Order item = orders.get(position);
            	Intent intent = new Intent(getActivity(), PurchaseDetailActivity.class);
            	// The Order is passed as an extra, so it goes through the Intent's Serializable or
            	// Parcelable path rather than being shared by reference.
            	intent.putExtra("purchase", item);
            	intent.putExtra("page", "Sipariş Detayı");
            	// The result goes to MainActivity's onActivityResult under request code 666,
            	// because this is the activity's own startActivityForResult and not the
            	// fragment's.
            	activity.startActivityForResult(intent, 666);
			}
        });
        return v;
    }


    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onCreateView, so activity, loadingDialog and ordersList are
		// already assigned when loadOrders starts.
		activity.openBarTextView("GÜNCEL SİPARİŞLERİM");
		loadOrders();
	}

    private void loadOrders() {
        loadingDialog.show();
        WeldavelClient.get(getActivity(), "purchases/current", new RequestParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body must be a top-level JSON array in UTF-8; a parse error is caught
                    // and logged, and the list stays as it was.
                    JSONArray array = new JSONArray(new String(responseBody, "UTF-8"));
                    // An empty array skips computeOrders, so any earlier orders and adapter remain
                    // in place.
                    if ((array.length() > 0)) {
                        computeOrders(array);
                    }
                } catch (Exception e) {
                    Logger.error(e, "CurrentOrdersFragment onSuccess Exception");
                }
                // onFinish dismisses the dialog again, and the isShowing check turns that second
                // call into a no-op.
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e1) {
                    Logger.error(e1, "CurrentOrdersFragment loadingDialog Exception");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (error != null) {
                    Logger.error(error, "loadOrders Method onFailure");
                }
                // The raw error body is logged only when the server sent one.
                if (responseBody != null) {
                    try {
                        Logger.debug("loadOrders Method onFailure error message: %s", new String(responseBody, "UTF-8"));
                    } catch (Exception e) {
                        Logger.error(e, "CurrentOrdersFragment Exception");
                    }
                }
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e1) {
                    Logger.error(e1, "CurrentOrdersFragment loadingDialog Exception");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    Logger.error(e, "CurrentOrdersFragment Exception");
                }
            }

            // Rebuilds orders from scratch. An element that fails to parse is logged and skipped,
            // so an array of 3 with one bad entry gives 2 rows, and later rows move up one
            // position.
            private void computeOrders(JSONArray array) {
                orders = new ArrayList<Order>();
                for (int i = 0; i < array.length(); i++) {
                    Order order;
                    try {
                        order = new Order(array.getJSONObject(i));
                        orders.add(order);
                    } catch (Exception e) {
                        Logger.error(e, "computeOrders Method");
                    }
                }
                // A new adapter replaces the previous one on every successful, non-empty load.
                adapter = new PurchaseHistoryAdapter(getActivity(), R.layout.row_previous_purchases, orders);
                ordersList.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onResume() {
    	super.onResume();
        // onResume runs again when returning from the detail activity, so the menu state is
        // reapplied each time the fragment becomes visible.
        activity.hideMenuIcons();
        activity.animateMenuItems();
        activity.orderMenuImage.setVisibility(View.VISIBLE);
        activity.orderMenuText.clearAnimation();
    }
}
