/*
 * Shows search results as rows that pair a product image with the name followed by a comma and the
 * brand, and recycles rows through SearchViewHolder. The first photo's list image is loaded
 * through the shared image loader with an EmptyImageListener. Products with no photos show the
 * empty_image drawable directly.
 */
package com.weldavel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weldavel.R;
import com.weldavel.controller.MainActivity;
import com.weldavel.model.Product;
import com.weldavel.tools.EmptyImageListener;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

	/**
	 * Assigned as given; getCount, getItem and getView all index into this list directly.
	 */
	ArrayList<Product> items;
	MainActivity activity;
	LayoutInflater inflater;
	ImageLoader imageLoader;

	public SearchAdapter(MainActivity activity,
			ArrayList<Product> items) {
		super();
		this.items = items;
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered, and its holder is kept in the
		// tag so later binds reuse the cached views.
		SearchViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_item, null);
			holder = new SearchViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.search_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.search_item_name);
			convertView.setTag(holder);
		} else {
			holder = (SearchViewHolder) convertView.getTag();
		}

		final Product product = items.get(position);
		// For example, a product named Apple from brand Farm is shown as "Apple, Farm".
		holder.name.setText(product.getName() +", "+product.getBrand());

		// Each branch sets the image view, so both cases overwrite what a recycled row was showing
		// before.
		if (product.getPhotos() != null && product.getPhotos().size() > 0)
			imageLoader.displayImage(product.getPhotos().get(0).getListImageUrl(), holder.image, new EmptyImageListener());
		else
			holder.image.setImageResource(R.drawable.empty_image);

		return convertView;
	}	
}
