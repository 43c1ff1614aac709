/*
 * Lists the root category's child categories. Each row shows an upper-cased title, a see-all link
 * that asks the activity to open that category, and a horizontal strip of products. Every bind
 * requests the first fourteen products of that category, using the sort value SortActivity gives
 * for "Popüler", and fills the strip with a ProductAdapter only if the reply still matches the
 * category the strip is bound to. A loading dialog shown for row zero is dismissed when that row's
 * request finishes.
 */
package com.weldavel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.weldavel.R;
import com.weldavel.controller.MainActivity;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.controller.product.SortActivity;
import com.weldavel.model.CategoryNode;
import com.weldavel.model.LoginRequest;
import com.weldavel.model.Product;
import com.weldavel.network.WeldavelClient;
import com.weldavel.response.ProductsFiltersResponseHandler;
import com.weldavel.tools.WeldavelUtils;
import com.weldavel.views.HorizontalLayout;
import com.weldavel.views.LoadingDialog;

import java.util.ArrayList;
import java.util.Locale;

public class MainCategoryAdapter extends BaseAdapter {

	/**
	 * Read once from the application's root category when the adapter is constructed; getCount and
	 * getView index into it directly.
	 */
	ArrayList<CategoryNode> categories;
	MainActivity activity;
	LayoutInflater inflater;

	public MainCategoryAdapter(MainActivity activity) {
		super();
		categories = WeldavelApplication.getInstance().getRootCategory().getCategories();
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only the first row shows the dialog; each row dismisses its own when its request finishes
		final LoadingDialog loadingDialog = new LoadingDialog(activity);

		if (position == 0) {
			loadingDialog.show();
		}

		MainCategoryViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.maincategory_list_item, null);
			holder = new MainCategoryViewHolder();
			holder.header = (TextView) convertView.findViewById(R.id.maincategory_list_item_header);
			holder.seeAll = (TextView) convertView.findViewById(R.id.maincategory_list_item_seeAll);
			holder.list = (HorizontalLayout) convertView.findViewById(R.id.maincategory_list_item_list);
			WeldavelUtils.preventParentScrollInterception(holder.list);
			convertView.setTag(holder);
		} else {
			holder = (MainCategoryViewHolder) convertView.getTag();
		}

		final CategoryNode category = categories.get(position);
		// The Turkish locale makes upper-casing map "i" to dotted "İ", which the default locale's
		// rule would not do.
		Locale locale = new Locale("tr", "TR");
		holder.header.setText(category.getTitle().toUpperCase(locale));

		holder.seeAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looks the category up again by the captured position at click time rather than
				// reusing the captured category.
				activity.openCategory(categories.get(position));
			}
		});
		final HorizontalLayout list = holder.list;
		RequestParams params = new RequestParams();
		// Only the first page is requested: 14 items starting at offset 0.
		params.add("limit", "14");
		params.add("offset", "0");
		params.add("sort", SortActivity.getSortValue("Popüler"));
		final String categoryId = category.getCategoryId();
		// A request is sent on every bind, including recycled rows, so scrolling repeats requests;
		// the strip keeps the category it was last bound to, and a late reply for another is dropped.
		list.setTag(categoryId);
		WeldavelClient.get(activity, "categories/" + categoryId + "/products", params,
				new ProductsFiltersResponseHandler() {

					@Override
					public void handleFilteredProducts(ArrayList<Product> products, int total, boolean hasMore,
													   ArrayList<LoginRequest> categoryFilters, ArrayList<LoginRequest> brandFilters,
													   ArrayList<LoginRequest> priceFilters) {


								if (!categoryId.equals(list.getTag())) {
									return;
								}
								// Each reply that matches the strip's category replaces the
								// strip's previous adapter with a new one over the returned
								// products.
								ProductAdapter adapter = new ProductAdapter(activity, products);
								list.setAdapter(adapter, false);


					}

					@Override
					public void handleError(String error) {
						// On error the server's message is shown as a short toast, and the strip
						// keeps whatever it showed before.
						Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						// The superclass's onFinish runs before the dialog check. For rows other
						// than zero the dialog was never shown, so isShowing is false and nothing
						// is dismissed.
						super.onFinish();

						// Dismiss can throw if the activity has gone away; the exception is logged
						// with the category id rather than crashing.
						try {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						} catch (Exception e) {
							timber.log.Timber.d(e, "get Request for categories/%s/products  Exception", categoryId);
						}
					}
				});

		return convertView;
	}
}
