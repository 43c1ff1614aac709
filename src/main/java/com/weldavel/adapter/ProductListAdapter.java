/*
 * Shows product summaries in a RecyclerView, each row with a count, a title-cased name and an
 * image, and a tap opens the summary's product list through MainActivity. A summary whose badge is
 * one of three fixed codes gets view type 0, a custom layout and a bundled icon for that badge.
 * Any other badge gets type 1, the standard layout and the image from its URL. getItemViewType and
 * setTypeIcon must list the same three codes so every type 0 row gets an icon.
 */
package com.weldavel.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weldavel.R;
import com.weldavel.controller.MainActivity;
import com.weldavel.model.ProductSummary;
import com.weldavel.tools.EmptyImageListener;
import com.weldavel.tools.WeldavelUtils;

import java.util.ArrayList;

public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    MainActivity activity;
    ArrayList<ProductSummary> products;

    public ProductListAdapter(MainActivity activity, ArrayList<ProductSummary> products) {
        this.activity = activity;
        this.products = products;
    }

    /**
     * Swaps the list reference only; the caller has to notify the adapter for the RecyclerView to
     * redraw.
     */
    public void setProducts(ArrayList<ProductSummary> products) {
        this.products = products;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        // viewType 0 or 1 from getItemViewType selects the layout; both layouts must contain the
        // three ids ProductViewHolder looks up.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tdlist_custom_item_layout, parent, false);
        } else if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tdlist_item_layout, parent, false);
        }

        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ProductViewHolder listHolder = (ProductViewHolder) holder;

        // The listener reads products.get(position) at tap time, using the position captured at
        // bind, so it opens whatever summary sits there in the current list.
        listHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openProductList(products.get(position));
            }
        });
        listHolder.countText.setText(String.valueOf(products.get(position).getProductCount()));
        listHolder.titleText.setText(WeldavelUtils.toTitleCase(products.get(position).getName()));

        // Type 1 rows load a remote image; type 0 rows show the bundled icon for their badge.
        if (getItemViewType(position) == 1) {
            loadProductImage(listHolder.imageView, products.get(position));
        } else {
            setTypeIcon(listHolder.imageView,products.get(position));
        }
    }

    /**
     * A null URL shows the bundled empty image instead of starting a load.
     */
    public static void loadProductImage(ImageView imageView, ProductSummary product) {
        if (product.getImageUrl() != null) {
            ImageLoader.getInstance().displayImage(product.getImageUrl(), imageView, new EmptyImageListener());
        } else {
            imageView.setImageResource(R.drawable.empty_image);
        }
    }

    /**
     * A null badge throws NullPointerException from the string switch; any other unlisted badge
     * leaves the image as it was.
     */
    public static void setTypeIcon(ImageView imageView, ProductSummary product){
        switch (product.getBadge()){
            case "BEST_SELLER_PRODUCTS":
                imageView.setImageResource(R.drawable.en_cok_satilanlar);
                break;
            case "BOUGHT_PRODUCTS":
                imageView.setImageResource(R.drawable.daha_once_aldiklarim);
                break;
            case "NEW_PRODUCTS":
                imageView.setImageResource(R.drawable.yeni_gelenler);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Calls equals on the badge, so each summary needs a non-null badge; e.g. BOUGHT_PRODUCTS
        // gives 0 and any other value gives 1.
        if(products.get(position).getBadge().equals("BEST_SELLER_PRODUCTS") ||
                products.get(position).getBadge().equals("BOUGHT_PRODUCTS") ||
                products.get(position).getBadge().equals("NEW_PRODUCTS")) {
            return 0;
        }else {
            return 1;
        }
    }


}
