/*
 * Shows the state of one order being prepared: its external id, delivery date and time window, a
 * button that opens the detail screen and, when the order allows it, a cancel link. The public
 * order field must be set before onResume. If it is null, the texts keep their layout defaults.
 * onClick routes by view id to openDetail or showCancelDialog. Confirming the dialog calls
 * cancelOrder, which sends a DELETE for the purchase and, on success, reports a refund to
 * analytics and asks the activity to open home.
 */
package com.weldavel.controller.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.weldavel.R;
import com.weldavel.controller.MainActivity;
import com.weldavel.controller.product.PurchaseDetailActivity;
import com.weldavel.model.Order;
import com.weldavel.network.WeldavelClient;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.tools.WeldavelUtils;
import com.weldavel.views.LoadingDialog;
import com.weldavel.views.StyledText;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import util.log.Logger;

public class OrderPreparingFragment extends Fragment implements View.OnClickListener {
	MainActivity   	activity;
	/**
	 * Public and assigned from outside this class, and read by onResume, openDetail, cancelOrder
	 * and its success callback.
	 */
	public	Order	order;
	Button 			detailButton;
	TextView	 	infoText, dateText, cancelText;
	LoadingDialog 	loadingDialog;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	View view = inflater.inflate(R.layout.fragment_order_preparing, container, false);
    	activity = (MainActivity) getActivity();
    	loadingDialog = new LoadingDialog(activity);
    	infoText = (TextView) view.findViewById(R.id.orderPreparing_info);
    	dateText = (TextView) view.findViewById(R.id.orderPreparing_date);
    	detailButton = (Button) view.findViewById(R.id.orderPreparing_detail);
    	// The fragment itself is the listener for both the button and the cancel text, and onClick
    	// tells them apart by view id.
    	detailButton.setOnClickListener(this);
    	cancelText = (TextView) view.findViewById(R.id.orderPreparing_cancel);
    	// The cancel text is made by buildStyledText from two StyledText pieces.
    	cancelText.setText(WeldavelUtils.buildStyledText(activity, new StyledText("Siparişinizi teslimat gününüzden önceki gün saat 23:00'e kadar ", 0), new StyledText("iptal edebilirsiniz.", 1, true)));
    	cancelText.setOnClickListener(this);
    	return view;
	}

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsHelper.sendScreenView("Siparişiniz Hazırlanıyor"); 
    }

    @Override
    public void onResume() {
    	super.onResume();

        // With no order, the labels and cancel visibility are left untouched, but the menu and bar
        // updates below still run.
        if (order != null) {
            infoText.setText(WeldavelUtils.buildStyledText(activity, new StyledText(order.getExternalOrderId(), 1), new StyledText(" No'lu\nSiparişiniz Hazırlanmaktadır!", 0)));
            // Formats as two-digit day, month and year in the default locale. getDeliveryDate is
            // passed to Date(long), so it is read as epoch milliseconds.
            DateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
            dateText.setText(WeldavelUtils.buildStyledText(activity, new StyledText("Siparişiniz ", 0), new StyledText(sdf.format(new Date(order.getDeliveryDate())), 1), new StyledText(" tarihi saat ", 0), new StyledText(order.getDeliveryStartTime(), 1), new StyledText(" - ", 0), new StyledText(order.getDeliveryEndTime(), 1), new StyledText(" aralığında, seçmiş olduğunuz adrese teslim edilecektir.", 0)));
            // Visibility is recomputed on every resume from isCancelable, so the link hides once
            // the order stops being cancelable.
            if (order.isCancelable()) {
            	cancelText.setVisibility(View.VISIBLE);
            } else {
            	cancelText.setVisibility(View.GONE);
            }
        }

        activity.hideMenuIcons();
        activity.animateMenuItems();
        activity.orderMenuText.clearAnimation();
        activity.orderMenuImage.setVisibility(View.VISIBLE);
        activity.openBarTextView("SİPARİŞİNİZ HAZIRLANIYOR!");
    }

	@Override
	public void onClick(View v) {
		// A view with any other id falls through the switch and does nothing.
		switch (v.getId()) {
			case R.id.orderPreparing_detail:
	            openDetail();
				break;
			case R.id.orderPreparing_cancel:
				showCancelDialog();
				break;
		}
	}

	private void showCancelDialog() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// The same listener handles both buttons and is told which one by the which
					// code; exceptions are logged rather than thrown into the dialog.
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// cancelOrder only starts an asynchronous request, so the dialog closes
						// right away and the outcome arrives later in the handler callbacks.
						cancelOrder();
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;
					}
				} catch (Exception e1) {
					Logger.error(e1, "cancelOrder Dialog Interface Exception");
				}
			}
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Sipariş İptali");
		builder.setMessage("Bu siparişi iptal etmek istediğinizden emin misiniz?\n\nİptal gerçekleştiği takdirde ürün size ulaştırılmayacak ve eğer kredi kartı ile ödeme yaptıysanız paranız iade edilecektir.")
				.setPositiveButton("Evet", dialogClickListener)
				.setNegativeButton("Hayır", dialogClickListener).show();
	}

	final void cancelOrder() {
		// A fresh LoadingDialog replaces the field, so every callback below dismisses the instance
		// shown here.
		loadingDialog = new LoadingDialog(activity);
		loadingDialog.show();

		try {
			// The external order id is appended to the path and the request has no parameters. If
			// order is null, the NullPointerException is caught by the outer catch, which closes
			// the dialog.
			WeldavelClient.delete(activity, "purchases/" + order.getExternalOrderId(), null, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Toast.makeText(activity, "Siparişiniz başarıyla iptal edilmiştir.", Toast.LENGTH_SHORT).show();
					AnalyticsHelper.sendRefund(order);
					activity.openHome();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
					super.onFailure(statusCode, headers, error, response);
					if (error != null) {
						Logger.error(error, "sentCancelRequest method delete request for purchases");
					}
					if (response != null) {
						Logger.debug("sentCancelRequest method delete request for purchases with error message: %s", response.toString());
					}
					Toast.makeText(activity, "Sipariş iptal etme işlemi sırasında hata oluştu!", Toast.LENGTH_SHORT).show();

					try {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					} catch (Exception e) {
						Logger.error(e, "sentCancelRequest method Weldavel Client Exception");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					try {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					} catch (Exception e1) {
						Logger.error(e1, "onFailure loadingDialog Exception");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					try {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					} catch (Exception e1) {
						Logger.error(e1, "sentCancelRequest loadingDialog Exception");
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
						Logger.error(e, "sentCancelRequest method onFinish loadingDialog Exception");
					}
				}
			});
		} catch (Exception e) {
			// Covers exceptions thrown while building or sending the request, where none of the
			// callbacks will run.
			Logger.error(e, "sentCancelRequest method Weldavel Client Exception");
			try {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} catch (Exception e1) {
				Logger.error(e1, "sentCancelRequest method  loadingDialog Exception");
			}
		}
	}

	private void openDetail() {
		Intent intent = new Intent(getActivity(), PurchaseDetailActivity.class);
		// Uses the same extras and request code as the row tap in CurrentOrdersFragment, with a
		// different page label.
		intent.putExtra("purchase", order);
		intent.putExtra("page", "Sipariş Hazırlanıyor");
		activity.startActivityForResult(intent, 666);
	}
}
