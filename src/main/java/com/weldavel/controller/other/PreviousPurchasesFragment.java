/*
 * Lists the user's past orders. onCreateView binds the views and starts a single GET request for
 * old purchases behind a loading dialog. PreviousPurchasesResponseHandler then fills the list, or
 * swaps in the blank layout when nothing comes back, and closes the dialog. Tapping a row opens
 * the order detail, and the blank layout's button goes back through the activity.
 */
package com.weldavel.controller.other;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.weldavel.R;
import com.weldavel.adapter.PurchaseHistoryAdapter;
import com.weldavel.controller.MainActivity;
import com.weldavel.model.Order;
import com.weldavel.network.WeldavelClient;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.views.LoadingDialog;

import java.util.ArrayList;

public class PreviousPurchasesFragment extends Fragment {

    MainActivity activity;
    LoadingDialog loadingDialog;
    /**
     * Stays null until a non-empty response arrives; the row click listener indexes into it.
     */
    ArrayList<Order> purchases;
    PurchaseHistoryAdapter adapter;
    ListView purchaseList;
    LinearLayout purchaseLayout;
    LinearLayout blankLayout;
    private Button blankButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_previous_purchases, container, false);

        activity = (MainActivity) getActivity();
        // Must exist before loadPurchases runs, because that method shows it and relies on the
        // response handler to dismiss it.
        loadingDialog = new LoadingDialog(activity);

        bindViews(view);
        loadPurchases();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsHelper.sendScreenView("Önceki Siparişlerim");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).openBarTextView("ÖNCEKİ SİPARİŞLERİM");
    }

    private void bindViews(View view) {
        purchaseLayout = (LinearLayout) view.findViewById(R.id.previous_purchase_layout);
        blankLayout = (LinearLayout) view.findViewById(R.id.previous_purchase_blank_layout);
        purchaseList = (ListView) view.findViewById(R.id.prevPurchase_list);
        purchaseList.setOnItemClickListener(new PreviousPurchaseClickListener(this));
        blankButton = (Button) view.findViewById(R.id.previous_blank_button);
        blankButton.setOnClickListener(new BlankButtonClickListener(this));
    }

    private void loadPurchases() {
        loadingDialog.show();
        WeldavelClient.get(activity, "/purchases/old/", new RequestParams(), new PreviousPurchasesResponseHandler(this));
    }

    /**
     * True for null or for size zero; the response handler uses it to choose the blank layout.
     */
    boolean isEmptyList(ArrayList<Order> purchases) {
        return purchases == null || purchases.size() == 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.hideMenuIcons();
        activity.animateMenuItems();
        activity.pastOrdersMenuImage.setVisibility(View.VISIBLE);
        activity.pastOrdersMenuText.clearAnimation();
        // onResume runs after onActivityCreated, so this call sets the bar text again, replacing
        // the upper-case text set there.
        activity.openBarTextView("Önceki Siparişlerim");
    }


}
