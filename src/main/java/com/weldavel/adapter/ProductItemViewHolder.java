/*
 * Caches the views of a product card and sizes them from the product item size stored by the
 * application. The image takes that full width and height, and the name, brand and price take the
 * same width.
 */
package com.weldavel.adapter;

import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldavel.R;
import com.weldavel.controller.WeldavelApplication;

public class ProductItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Redeclares itemView and points it at the same view that is passed to super.
     */
    public View itemView;
    public TextView name, brand, price, basketCount;
    public ImageView image;

    public ProductItemViewHolder(View v) {
        super(v);
        itemView = v;
        this.image = (ImageView) v.findViewById(R.id.product_list_item_image);
        this.name = (TextView) v.findViewById(R.id.product_list_item_name);
        this.brand = (TextView) v.findViewById(R.id.product_list_item_brand);
        this.price = (TextView) v.findViewById(R.id.product_list_item_price);
        this.basketCount = (TextView) v.findViewById(R.id.product_list_item_basketCount);
        // Must run after the lookups above, because it writes to their layout params.
        resizeViews();

    }

    /**
     * Edits the layout params in place before the card is first laid out, so the new sizes take
     * effect without a setLayoutParams call.
     */
    private void resizeViews() {
        Point screenSize = WeldavelApplication.getInstance().getScreenSize();
        // The application's "screen size" is the product item size (ScreenUtils.getProductItemSize),
        // so the image and texts take one grid column.
        image.getLayoutParams().height = screenSize.y;
        image.getLayoutParams().width = screenSize.x;
        name.getLayoutParams().width = screenSize.x;
        brand.getLayoutParams().width = screenSize.x;
        price.getLayoutParams().width = screenSize.x;
    }
}
