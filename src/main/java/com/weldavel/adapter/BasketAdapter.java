/*
 * Binds basket order lines to list rows. Each row shows the product image, name, brand, quantity
 * and a price multiplied by the quantity, with a struck-through list price when it differs from
 * the sold price. The adapter reads either a LongSparseArray of cart lines or an ArrayList of
 * order items, and prefers the sparse array whenever it is set; getCount, getItem and getView all
 * make that same choice. Tapping a row's detail area fetches the product by id and, once the reply
 * arrives, starts the detail screen for a result.
 */
package com.weldavel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.loopj.android.http.RequestParams;
import com.weldavel.R;
import com.weldavel.controller.product.DetailActivity;
import com.weldavel.model.CartLine;
import com.weldavel.model.OrderItem;
import com.weldavel.model.Product;
import com.weldavel.network.WeldavelClient;
import com.weldavel.response.ProductResponseHandler;
import com.weldavel.tools.WeldavelUtils;

import java.util.ArrayList;

public class BasketAdapter extends BaseAdapter {

	/**
	 * Order items passed to the first constructor; null when the adapter was built from cart
	 * lines.
	 */
	ArrayList<OrderItem> items;
	/**
	 * Set only by the cart-line constructor, and a non-null value takes precedence over items in
	 * every lookup. Positions map through valueAt, so rows follow the sparse array's ascending key
	 * order rather than insertion order.
	 */
	LongSparseArray<CartLine> lines;
	Activity activity;
	LayoutInflater inflater;
	/**
	 * The image loader's shared singleton; rows started by different binds use the same instance.
	 */
	ImageLoader imageLoader;

	public BasketAdapter(Activity activity, ArrayList<OrderItem> items) {
		super();
		this.items = items;
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * The basket's cart lines, also kept by reference; used instead of items when given.
	 */
	public BasketAdapter(Activity activity, LongSparseArray<CartLine> lines) {
		// The cast selects the ArrayList constructor instead of this one, so items stays null and
		// lines is assigned afterwards.
		this(activity, (ArrayList<OrderItem>) null);
		this.lines = lines;
	}

	@Override
	public int getCount() {
		return lines != null ? lines.size() : items.size();
	}

	@Override
	public Object getItem(int position) {
		return lines != null ? lines.valueAt(position) : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are only positions, so they do not stay stable when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BasketViewHolder holder;
		// A row is inflated once and then recycled, and the holder in its tag caches the child
		// views so a rebind skips findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.basket_list_item, null);
			holder = new BasketViewHolder();
			holder.detailLayout                         = convertView.findViewById(R.id.basket_list_detail_layout);
			holder.image                                = (ImageView) convertView.findViewById(R.id.basket_list_item_image);
			holder.name                                 = (TextView) convertView.findViewById(R.id.basket_list_item_name);
			holder.brand                                = (TextView) convertView.findViewById(R.id.basket_list_item_brand);
			holder.count                                = (TextView) convertView.findViewById(R.id.basket_list_item_count);
			holder.oldPrice                             = (TextView) convertView.findViewById(R.id.basket_list_item_oldPrice);
			// The strike-through flag is set once at inflation and stays through recycling,
			// because no bind path clears it.
			holder.oldPrice.setPaintFlags(holder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.price                                = (TextView) convertView.findViewById(R.id.basket_list_item_price);
			holder.deleteButton                         = (ImageButton) convertView.findViewById(R.id.basket_list_item_delete);
			// The delete button is hidden on every inflated row, and nothing in this adapter makes
			// it visible again.
			holder.deleteButton.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (BasketViewHolder) convertView.getTag();
		}

		final OrderItem orderItem   = lines != null ? lines.valueAt(position) : items.get(position);
		final Product product       = orderItem.getProduct();

		// Each bind replaces the previous listener, so a recycled row opens the product it
		// currently shows.
		holder.detailLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchProduct(product.getProductId(), v);
			}
		});

		// Image loads only when at least one photo exists; otherwise the row shows none.
		if (product.getPhotos() != null && product.getPhotos().size() > 0) {
			imageLoader.displayImage(product.getPhotos().get(0).getListImageUrl(), holder.image);
		} else {
			// Cancels any pending load for this recycled view, so an image meant for an earlier
			// row cannot land here after it has been cleared.
			imageLoader.cancelDisplayTask(holder.image);
			holder.image.setImageDrawable(null);
		}

		// With a list price of 12.5, a sold price of 10 and a quantity of 3, the row shows
		// formatPrice(37.5) struck through and formatPrice(30) as the price, each followed by "
		// TL".
		if (product.getListPrice() != product.getSoldPrice()) {
			holder.oldPrice.setText((WeldavelUtils.formatPrice((product.getListPrice() * orderItem.getQuantity())) + " TL"));
			holder.oldPrice.setVisibility(View.VISIBLE);
		} else {
			holder.oldPrice.setVisibility(View.GONE);
		}

		holder.name.setText(product.getName());
        holder.brand.setText(product.getBrand());
		// Set before the availability switch so that the status cases can overwrite it. Every
		// branch sets a colour because a recycled row would otherwise keep its earlier colour.
		holder.price.setText((WeldavelUtils.formatPrice((product.getSoldPrice() * orderItem.getQuantity())) + " TL"));

		// Status codes 03-06 replace the price with a status label
		switch (product.getAvailability())
		{
			case "03": {
				holder.price.setText("Taze Bitti");
				holder.price.setTextColor(Color.rgb(249, 127, 64));
				break;
			}
			case "04": {
				holder.price.setText("Mevsimi Değil");
				holder.price.setTextColor(Color.rgb(249, 127, 64));
				break;
			}
			case "05": {
				holder.price.setText("Satışta Değil");
				holder.price.setTextColor(Color.rgb(249, 127, 64));
				break;
			}
			case "06": {
				holder.price.setText("Satışta Değil");
				holder.price.setTextColor(Color.rgb(249, 127, 64));
				break;
			}
			default: {
				holder.price.setTextColor(activity.getResources().getColor(R.color.product_price));
			}
		}

		// Checked after the switch, so the gift label replaces both the price and any status text
		// but keeps the colour the switch chose.
		if ("ZPN".equals(orderItem.getItemType())) {
			holder.price.setText("Hediye Ürün");
		}

		// The quantity is shown as it stands, the same value the prices above were multiplied by.
		holder.count.setText(String.valueOf(orderItem.getQuantity()));

		return convertView;
	}

	// Loads the product and opens its detail page; the result arrives asynchronously, so this always returns null
	final Product fetchProduct(long code, final View view) {
		// The product id goes into the path, and the params are sent empty.
		String url = "products/" + code;
		RequestParams params = new RequestParams();

		WeldavelClient.get(activity, url, params, new ProductResponseHandler() {
			@Override
			public void handleProduct(Product product) {
				// Runs when the reply arrives, after fetchProduct has already returned. The
				// scale-up animation starts from the tapped view's bounds, which are taken
				// relative to its parent.
				Intent intent = new Intent(activity, DetailActivity.class);
				intent.putExtra("product", product);
				intent.putExtra("page", "Siparis Detay");
				ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(
						view,
						view.getLeft(),
						view.getTop(),
						view.getWidth(),
						view.getHeight());
				// Request code 901 identifies this launch when the result comes back to the
				// activity.
				activity.startActivityForResult(intent, 901, options.toBundle());
			}
		});


	    return null;
	}
}
