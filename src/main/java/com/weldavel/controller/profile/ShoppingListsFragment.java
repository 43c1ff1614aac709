/*
 * Loads shopping lists from "shopping-lists/get-lists" and shows them in a list. When there are
 * none or the request fails, it shows an empty-state layout instead. onActivityCreated updates the
 * activity's menu and bar, then calls loadShoppingLists. That method is public, and the adapter
 * receives this fragment, so the adapter can call it again. The loading dialog is shown before the
 * request and closed in onFinish or in the catch.
 */
package com.weldavel.controller.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.weldavel.R;
import com.weldavel.adapter.ShoppingListAdapter;
import com.weldavel.controller.MainActivity;
import com.weldavel.model.Collection;
import com.weldavel.network.WeldavelClient;
import com.weldavel.response.ListResponseHandler;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.views.LoadingDialog;

import java.util.ArrayList;

import util.log.Logger;

public class ShoppingListsFragment extends Fragment {

    ListView            listView;
    LinearLayout		emptyView;
    LoadingDialog 		loadingDialog;
    MainActivity 		activity;
    /**
     * Holds the last non-empty result only; an empty or failed reload hides the list but leaves
     * this field as it was.
     */
    ArrayList<Collection> lists;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	View view = inflater.inflate(R.layout.fragment_shopping_lists, container, false);
    	activity = (MainActivity) getActivity();
    	loadingDialog = new LoadingDialog(activity);
    	listView = (ListView) view.findViewById(R.id.shoppinglists_list);
		emptyView = (LinearLayout) view.findViewById(R.id.shoppinglists_empty);

    	return view;
	}

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsHelper.sendScreenView("Alışveriş Listelerim");
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
    	// Done here rather than in onResume, so it runs once per activity creation and not on
    	// every return to the fragment.
    	activity.hideMenuIcons();
        activity.animateMenuItems();
        activity.shoppingListsMenuImage.setVisibility(View.VISIBLE);
        activity.shoppingListsMenuText.clearAnimation();
        activity.openBarEditText();
        loadShoppingLists();
	}

    public void loadShoppingLists() {
        loadingDialog.show();
        try {
            // ListResponseHandler turns the response into Collection objects and calls
            // onShoppingListsLoaded or onError.
            WeldavelClient.get(activity, "shopping-lists/get-lists", null, new ListResponseHandler() {
                @Override
                public void onShoppingListsLoaded(ArrayList<Collection> shoppingLists) {
                    // A null list and an empty list both lead to the empty view.
                    if (shoppingLists != null && shoppingLists.size() > 0) {
                        lists = shoppingLists;
                        // The adapter gets this fragment as well as the activity, giving it access
                        // to public members such as loadShoppingLists.
                        ShoppingListAdapter adapter = new ShoppingListAdapter(activity, ShoppingListsFragment.this, lists);
                        listView.setVisibility(View.VISIBLE);
                        listView.setAdapter(adapter);
						emptyView.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(String message) {
                    // A failed request looks the same to the user as having no lists.
                    listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Unlike onShoppingListsLoaded and onError, this callback is the only one that
                    // closes the dialog after a response.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            // Reached when the request cannot be started, in which case onFinish never runs, so
            // the dialog is closed here.
            Logger.error(e, "loadShoppingLists method WeldavelClient Exception");
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
}
