/*
 * Shows the screen for an order that is on its way: a city silhouette that slides across
 * endlessly, the order number, the delivery date and time window, and a cancel link for cancelable
 * orders. The purchase field is set from outside and read in onResume, so the texts are filled
 * only when it is set before the fragment resumes. Tapping cancel opens a yes/no dialog whose
 * CancelDialogListener calls sendCancelRequest. That method shows a loading dialog and sends a
 * DELETE request. CancelOrderResponseHandler then reads activity, loadingDialog and purchase from
 * this fragment to report the result, close the dialog and go home.
 */
package com.weldavel.controller.other;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldavel.R;
import com.weldavel.controller.MainActivity;
import com.weldavel.controller.product.PurchaseDetailActivity;
import com.weldavel.model.Order;
import com.weldavel.network.WeldavelClient;
import com.weldavel.tools.WeldavelUtils;
import com.weldavel.views.LoadingDialog;
import com.weldavel.views.StyledText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import util.log.Logger;

public class OrderOnRoadFragment extends Fragment implements View.OnClickListener {

    /**
     * These fields are package-private so the dialog listener and the response handler can reach
     * the host activity, the dialog and the order.
     */
    MainActivity activity;
    LoadingDialog loadingDialog;
    public Order purchase;

    HorizontalScrollView scrollView;
    LinearLayout citySilhouette;

    TextView informationText;
    TextView datetimeText;
    Button detailButton;
    TextView cancelText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_order_on_road, container, false);

        activity = (MainActivity) getActivity();
        loadingDialog = new LoadingDialog(activity);

        scrollView = (HorizontalScrollView) view.findViewById(R.id.orderOnRoad_horizontalScrollView);
        // The listener consumes every touch, so the user cannot drag the scroll view.
        scrollView.setOnTouchListener(new ScrollTouchListener(this));

        citySilhouette = (LinearLayout) view.findViewById(R.id.orderOnRoad_city_silhouette);
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Worked example: 512 dp at density 2.0 is 1024 px. The silhouette's offset then runs from
        // x = widthPixels at the right screen edge to -6144 px, six silhouette widths to the left,
        // over 15 seconds.
        float silhouetteSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 512, displayMetrics);
        animateView(displayMetrics.widthPixels, -silhouetteSize * 6, citySilhouette, 15000);

        informationText = (TextView) view.findViewById(R.id.orderOnRoad_information);
        datetimeText = (TextView) view.findViewById(R.id.orderOnRoad_datetime);
        detailButton = (Button) view.findViewById(R.id.orderOnRoad_detail);
        detailButton.setOnClickListener(this);
        cancelText = (TextView) view.findViewById(R.id.orderOnRoad_cancel);
        cancelText.setText(WeldavelUtils.buildStyledText(
                activity,
                new StyledText("Siparişinizi teslimat gününüzden önceki gün saat 23:00'e kadar ",
                        Typeface.NORMAL),
                new StyledText("iptal edebilirsiniz.",
                        Typeface.BOLD, true)));
        cancelText.setOnClickListener(this);

        return view;
    }

    /**
     * Moves the view only along x, by absolute pixel offsets. The infinite repeat count keeps the
     * animation looping until the view's animation is cleared.
     */
    private void animateView(float fromXValue, float toXValue, View view, long duration) {
        Animation animate = new TranslateAnimation(fromXValue, toXValue, 0, 0);
        animate.setDuration(duration);
        animate.setRepeatMode(Animation.INFINITE);
        animate.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animate);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a purchase, the order texts keep their layout defaults and the cancel link's
        // visibility is left unchanged, but the activity's menu and bar are still updated below.
        if (purchase != null) {
            informationText.setText(WeldavelUtils.buildStyledText(
                    activity,
                    new StyledText(purchase.getExternalOrderId(), Typeface.BOLD),
                    new StyledText(" nolu siparişiniz, adresinize teslim edilmek üzere yola çıkmıştır.",
                            Typeface.NORMAL)));

            // getDeliveryDate is read as epoch milliseconds and shown as day/month/two-digit year in
            // the device locale.
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
            datetimeText.setText(WeldavelUtils.buildStyledText(
                    activity,
                    new StyledText("Siparişiniz ", Typeface.NORMAL),
                    new StyledText(dateFormat.format(new Date(purchase.getDeliveryDate())), Typeface.BOLD),
                    new StyledText(" tarihi saat ", Typeface.NORMAL),
                    new StyledText(purchase.getDeliveryStartTime(), Typeface.BOLD),
                    new StyledText(" - ", Typeface.NORMAL),
                    new StyledText(purchase.getDeliveryEndTime(), Typeface.BOLD),
                    new StyledText(" aralığında, seçmiş olduğunuz adrese teslim edilecektir.", Typeface.NORMAL)));

            // GONE rather than INVISIBLE, so the link takes up no space when the order can no
            // longer be cancelled.
            if (purchase.isCancelable()) {
                cancelText.setVisibility(View.VISIBLE);
            } else {
                cancelText.setVisibility(View.GONE);
            }
        }
        // Puts the activity's menu into this screen's state: icons hidden, the order item shown
        // without animation, and the bar titled for an order on its way.
        activity.hideMenuIcons();
        activity.animateMenuItems();
        activity.orderMenuText.clearAnimation();
        activity.orderMenuImage.setVisibility(View.VISIBLE);
        activity.openBarTextView("SİPARİŞİNİZ YOLDA!");
    }

    @Override
    public void onClick(View v) {
        // The detail button and the cancel link both use this fragment as their click listener, so
        // the view id tells them apart.
        switch (v.getId()) {
            case R.id.orderOnRoad_detail:
                openDetail();
                break;
            case R.id.orderOnRoad_cancel:
                showCancelDialog();
            default:
                break;
        }
    }

    /**
     * A single listener instance serves both buttons and tells them apart by the button code.
     */
    private void showCancelDialog() {
        final CancelDialogListener cancelDialogListener = new CancelDialogListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Sipariş İptali")
                .setMessage("Bu siparişi iptal etmek istediğinizden emin misiniz?\n\nİptal gerçekleştiği takdirde ürün size ulaştırılmayacak ve eğer kredi kartı ile ödeme yaptıysanız paranız iade edilecektir.")
                .setPositiveButton("Evet", cancelDialogListener).setNegativeButton("Hayır", cancelDialogListener).show();
    }

    final void sendCancelRequest() {
        // This replaces the dialog made in onCreateView and shows it. The response handler
        // dismisses whichever instance is current, and only if it is showing.
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        // If building or sending the request throws, for example on a null purchase, no response
        // handler will run, so the loading dialog is closed here instead.
        try {
            final String externalOrderId = purchase.getExternalOrderId();
            WeldavelClient.delete(activity, "purchases/" + purchase.getExternalOrderId(), null, new CancelOrderResponseHandler(this, externalOrderId));
        } catch (Exception e) {
            Logger.logError(e, "sentCancelRequest method Weldavel Client Exception");
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception ex) {
                Logger.logError(ex, "sentCancelRequest method loadingDialog Exception");
            }
        }
    }

    /**
     * startActivityForResult is called on the activity, so the result with request code 666 goes
     * to the activity's onActivityResult, not to this fragment's.
     */
    private void openDetail() {
        Intent detailIntent = new Intent(getActivity(), PurchaseDetailActivity.class);
        detailIntent.putExtra("purchase", purchase);
        detailIntent.putExtra("page", "Güncel Sioarişlerim");
        activity.startActivityForResult(detailIntent, 666);
    }
}
