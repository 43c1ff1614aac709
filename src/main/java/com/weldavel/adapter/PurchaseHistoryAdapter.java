/*
 * Fills one ListView row per order with its order number and creation day and date. It then adds
 * either the delivery day and date or a cancellation message. Rows are recycled by keeping a
 * PurchaseRowHolder in each row's tag. Any exception while building or binding is logged, and the
 * row is returned without further binding.
 */
package com.weldavel.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldavel.R;
import com.weldavel.model.Order;

import timber.log.Timber;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.impl.cookie.DateParseException;

/**
 * Adaptr class for displaying items in a list activity
 */
public class PurchaseHistoryAdapter extends ArrayAdapter<Order> {

    /**
     * The same list passed to the ArrayAdapter base class, read here by position.
     */
    private List<Order> items;
    private int layoutResId;
    /**
     * Must be an Activity, because its layout inflater is obtained by casting.
     */
    private Context context;

    public PurchaseHistoryAdapter(Context context, int layoutResourceId,
                                  List<Order> items) {
        super(context, layoutResourceId, items);
        this.items = items;
        this.layoutResId = layoutResourceId;
        this.context = context;

    }

    /**
     * Overriden object methods
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PurchaseRowHolder holder;
        View row = convertView;
        try {
            // A new row gets a holder stored in its tag. A recycled row reuses the holder it
            // already carries.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);

                holder = new PurchaseRowHolder(this);
                holder.orderNumberText = (TextView) row.findViewById(R.id.rowprev_noText);
                holder.orderDayText = (TextView) row.findViewById(R.id.rowprev_orderDayText);
                holder.orderDateText = (TextView) row.findViewById(R.id.rowprev_orderDateText);
                holder.deliveryDayText = (TextView) row.findViewById(R.id.rowprev_orderDeliveryDayText);
                holder.deliveryDateText = (TextView) row.findViewById(R.id.rowprev_orderDeliveryDateText);
                row.setTag(holder);
            } else {
                holder = (PurchaseRowHolder) row.getTag();
            }

            Order item = items.get(position);
            //Bind updated info to the row
            bindRow(holder, item);
            return (row);
        } catch (DateParseException e) {
            Timber.d(e, "Date Parse Exception");
            return row;
        } catch (Exception e) {
            Timber.d(e, "Purchase getView Exception");
            return row;
        }
    }

    /**
     * @param holder Row holder
     * @param item   Order object to bind
     */
    private void bindRow(PurchaseRowHolder holder, Order item) throws DateParseException {

        holder.orderNumberText.setText(String.valueOf(item.getExternalOrderId()));

        // "MMMM/EEE" in the Turkish locale gives the full month name, a slash and the short
        // weekday name. The day of the month is shown separately.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM/EEE", new Locale("TR"));
        Calendar cal = Calendar.getInstance();
        // One Calendar serves both dates: the creation fields are written first, then the Calendar
        // is moved to the delivery date.
        cal.setTimeInMillis(item.getCreateDate());
        holder.orderDayText.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
        holder.orderDateText.setText(sdf.format(cal.getTime()));

        // Payment type "2" hides the delivery day and shows a fixed message in place of a delivery
        // date. Any other type shows the delivery date in the same format.
        if (!item.getPaymentType().equals("2")) {
            cal.setTimeInMillis(item.getDeliveryDate());
            holder.deliveryDayText.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
            // Set back to visible because a recycled row may have had it hidden by an earlier
            // order.
            holder.deliveryDayText.setVisibility(View.VISIBLE);
            holder.deliveryDateText.setText(sdf.format(cal.getTime()));
        } else {
            holder.deliveryDayText.setVisibility(View.GONE);
            holder.deliveryDateText.setText("Sipariş\niptal\nedildi.");
        }

    }

}
