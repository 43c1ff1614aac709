/*
 * Shows a list of shopping lists as expandable rows, and lets the user open a product, remove a
 * product from a list, or add a whole list to the cart. Each row shows the list's name, its
 * product count and its summed price. An open row also shows one swipe row per product and an
 * add-all button. Only one row is open at a time: selectedPosition, selectedView and
 * selectedTextView record it, and getView and the header click handlers share them. deleteProduct
 * and addAllToCart send network requests and show loadingDialog until the response finishes.
 */
package com.weldavel.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weldavel.R;
import com.weldavel.controller.MainActivity;
import com.weldavel.controller.product.DetailActivity;
import com.weldavel.controller.profile.ShoppingListsFragment;
import com.weldavel.model.Collection;
import com.weldavel.model.Product;
import com.weldavel.network.WeldavelClient;
import com.weldavel.tools.EmptyImageListener;
import com.weldavel.tools.WeldavelUtils;
import com.weldavel.views.LoadingDialog;
import com.weldavel.views.SwipeView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Keeps the same list reference it passes to ArrayAdapter and indexes it directly by position in
 * getView and the click handlers.
 */
public class ShoppingListAdapter extends ArrayAdapter<Collection> {

    MainActivity activity;
    ShoppingListsFragment profileController;
    List<Collection> shoppingLists;
    LayoutInflater inflater;
    LoadingDialog loadingDialog;

    /**
     * Position of the open row. The starting value 0 opens the first list, and the collapse
     * handler sets -1 to mean that no row is open.
     */
    int selectedPosition = 0;
    /**
     * Container and header views of the open row, kept only while they still show that row. They
     * are cleared when a recycled row is bound to another position, so a header click never
     * collapses a view that now shows a different list.
     */
    View selectedView = null;
    TextView selectedTextView = null;

    /**
     * The activity serves as the context, the dialog owner and the starter of the detail screen.
     * The fragment is called back to reload the lists after a successful delete.
     */
    public ShoppingListAdapter(MainActivity activity, ShoppingListsFragment profileController, List<Collection> shoppingLists) {
        super(activity, R.layout.shopping_list_item, shoppingLists);
        this.activity = activity;
        this.profileController = profileController;
        loadingDialog = new LoadingDialog(activity);
        this.shoppingLists = shoppingLists;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final int thisPosition = position;
        View rowView = convertView;

        ShoppingListViewHolder holder;
        if (rowView == null) {
            // Inflated with no parent, so layout_ attributes on the row's root element are not
            // applied.
            rowView = inflater.inflate(R.layout.shopping_list_item, null);
            holder = new ShoppingListViewHolder();
            holder.nameText = (TextView) rowView.findViewById(R.id.shopping_list_item_name);
            holder.container = (LinearLayout) rowView.findViewById(R.id.shopping_list_item_container);
            holder.productsLayout = (LinearLayout) rowView.findViewById(R.id.shopping_list_item_products);
            holder.totalPriceText = (TextView) rowView.findViewById(R.id.shopping_list_item_totalPrice);
            holder.addAllButton = (Button) rowView.findViewById(R.id.shopping_list_item_addAll);
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups.
            rowView.setTag(holder);
        } else
            holder = (ShoppingListViewHolder) rowView.getTag();

        Collection item = shoppingLists.get(position);

        // The header shows the name and the product count. For example, a list with 3 products
        // gets "(3 ürün)" after two spaces.
        holder.nameText.setText(item.getName() + "  (" + item.getProducts().size() + " ürün)");

        // Sums getSoldPrice over the products as the list total, e.g. 1250 and 750 give 2000 before
        // toLira formats it.
        int totalPrice = 0;

        ArrayList<Product> products = item.getProducts();

        for (Product product : products)
            totalPrice += product.getSoldPrice();

        //region Expandable Content

        final View container = holder.container;

        // The open state is taken from selectedPosition, not from the view's last visibility,
        // because a recycled container may still be visible from another position.
        if (selectedPosition == position) {
            container.setVisibility(View.VISIBLE);
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_dark, 0);

            // Remembers this row's views so that a later tap on another header can collapse this
            // one.
            selectedView = container;
            selectedTextView = holder.nameText;
        } else {
            container.setVisibility(View.GONE);
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_dark, 0);
            // The open row's views now show another list, so they no longer stand for the open one.
            if (selectedView == container) {
                selectedView = null;
                selectedTextView = null;
            }
        }

        // A new listener is set on every bind, so it captures this binding's container and
        // position rather than those of a row this view showed before.
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping an open header animates it closed and records that no row is open.
                if (container.getVisibility() == View.VISIBLE) {
                    WeldavelUtils.collapseView(container);
                    ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_dark, 0);
                    selectedPosition = -1;
                    selectedView = null;
                    selectedTextView = null;
                } else {
                    // Opens this row first, then collapses the previously open row if its views
                    // are still recorded, so at most one row stays open.
                    WeldavelUtils.expandView(container);
                    ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_dark, 0);

                    // Both fields are null when nothing is open, or when the open row was rebound
                    // to another position after scrolling. In either case no on-screen view needs
                    // collapsing.
                    if (selectedView != null && selectedTextView != null) {
                        WeldavelUtils.collapseView(selectedView);
                        selectedTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_dark, 0);
                    }

                    selectedPosition = thisPosition;
                    selectedView = container;
                    selectedTextView = (TextView) view;
                }
            }
        });

        //endregion

        //region Product Rows

        LinearLayout layout = holder.productsLayout;

        // a recycled row still holds the rows of its previous list
        layout.removeAllViews();
        // thisPosition equals position, so this is the same Collection as item above.
        addProductRows(shoppingLists.get(thisPosition), layout);

        //endregion

        holder.totalPriceText.setText("Liste Toplamı:  " + WeldavelUtils.toLira(totalPrice) + " TL");

        // Reads shoppingLists again at click time, so it sends the products found at this position
        // when the button is tapped.
        holder.addAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Collection item = shoppingLists.get(thisPosition);
                addAllToCart(item.getProducts());
            }
        });

        return rowView;
    }

    /**
     * For each product, adds a SwipeView row followed by a 1 dp divider, so a list of n products
     * adds 2n children. It never clears layout, so the caller must empty it first.
     */
    private void addProductRows(final Collection item, LinearLayout layout) {
        for (int i = 0; i < item.getProducts().size(); i++) {

            final Product product = item.getProducts().get(i);

            final SwipeView row = new SwipeView(activity);
            // The front layout shows the product and the back layout takes the removal tap. The
            // last argument is 100 dp converted to pixels.
            row.setLayouts(R.layout.shopping_list_product_item, R.layout.address_item_back, WeldavelUtils.dpToPx(100));

            ImageView image = (ImageView) row.getFront().findViewById(R.id.product_image);
            // Loads the first photo's image only when photos exist and are non-empty;
            // otherwise the placeholder is shown, so null and empty photo lists are both
            // handled.
            if (product.getPhotos() != null && product.getPhotos().size() > 0)
                ImageLoader.getInstance().displayImage(product.getPhotos().get(0).getListImageUrl(), image, new EmptyImageListener());
            else
                image.setImageResource(R.drawable.empty_image);

            TextView nameText = ((TextView) row.getFront().findViewById(R.id.product_name));
            nameText.setText(product.getName());

            TextView brand = ((TextView) row.getFront().findViewById(R.id.product_brand));
            brand.setText(product.getBrand());

            ((TextView) row.getFront().findViewById(R.id.product_price)).setText(WeldavelUtils.toLira(product.getSoldPrice()) + " TL");

            layout.addView(row);

            row.getFront().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the Product itself as the "product" extra, together with a "page"
                    // label string.
                    Intent i = new Intent(activity, DetailActivity.class);
                    i.putExtra("product", product);
                    i.putExtra("page", "Alışveriş Listelerim");
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, view.getLeft(), view.getTop(), view.getWidth(), view.getHeight());
                    // Starts the detail screen for a result with request code 901, so its result
                    // goes to the activity's onActivityResult and not to this adapter.
                    activity.startActivityForResult(i, 901, options.toBundle());
                }
            });
            // Tapping the back side asks for confirmation first. Only the positive button leads to
            // a delete; the negative button just closes the dialog.
            row.getBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogInterface.OnClickListener dialogInterfaceOnClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    try {
                                        // Any exception from dismiss is swallowed, so the delete
                                        // below still runs.
                                        dialogInterface.dismiss();

                                    } catch (Exception e) {
                                    }
                                    // The list's getShoppingListId value is sent as the list id and the
                                    // product's getProductId value as the product id.
                                    deleteProduct(item.getShoppingListId(), product.getProductId());
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    try {
                                        dialogInterface.dismiss();

                                    } catch (Exception e) {
                                    }
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Bu ürünü listeden kaldırmak istediğinize emin misiniz?").setPositiveButton("Evet", dialogInterfaceOnClickListener)
                            .setNegativeButton("Hayır", dialogInterfaceOnClickListener).show();
                }
            });

            View divider = new View(activity);
            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WeldavelUtils.dpToPx(1)));
            divider.setBackgroundResource(R.color.divider);
            layout.addView(divider);
        }
    }

    /**
     * Shows loadingDialog, then sends a DELETE to the route with shlid set to the list id and
     * productId set to the decimal text of the product id. The dialog is closed in onFinish, or in
     * the catch when the request cannot be started.
     */
    private void deleteProduct(String id, long productId) {
        loadingDialog.show();

        try {
            final String route = "shopping-lists/delete-product";

            RequestParams params = new RequestParams();
            params.add("shlid", id);
            params.add("productId", Long.toString(productId));
            WeldavelClient.delete(activity, route, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Toast.makeText(activity, "Ürün alışveriş listenizden silindi.", Toast.LENGTH_SHORT).show();
                    // On success the fragment reloads the lists rather than this method removing
                    // the product locally, so the change appears only after that reload.
                    profileController.loadShoppingLists();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Timber.d(throwable,"deleteProductFromShoppingList get Request for " + route);
                    // errorResponse is checked for null before its text is logged.
                    if(errorResponse != null) Timber.d(throwable,"deleteProductFromShoppingList  get Request for " + route + " errorresponse is %s",errorResponse.toString());
                    Toast.makeText(activity, "Ürün alışveriş listenizden silinirken hata oluştu!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    // onFinish runs after both success and failure, so the dialog closes either
                    // way. The isShowing check skips dismissing a dialog that is already closed.
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                }
            });

        } catch (Exception e) {
            // This catch handles exceptions thrown while building or starting the request, when
            // the handler's onFinish will not close the dialog.
            Timber.d(e,"deleteProductFromShoppingList delete request for shopping-lists/delete-product  params-> shlid: %s  productId: %s",id,String.valueOf(productId));
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }

    /**
     * Posts every product whose getAvailability is "02" with quantity "1", keyed "product_" plus its
     * getProductId value; other products are skipped.
     */
    final void addAllToCart(ArrayList<Product> products) {

        // The dialog stays up until the request's onFinish, or until the catch below when setup
        // fails.
        loadingDialog.show();
        try {

            JSONObject cartObject = new JSONObject();

            for (Product product : products) {
                Timber.d("availability: %s",product.getProductId() + " " + product.getAvailability());
                // Products with a null getAvailability are skipped rather than throwing.
                if (product.getAvailability() != null && product.getAvailability().equals("02"))
                    cartObject.put("product_" + product.getProductId(), "1");
            }

            // The JSON is sent as a UTF-8 string body. For example, eligible products with ids 7
            // and 9 give the keys product_7 and product_9, each with the value "1". When no
            // product is eligible, an empty object is still posted.
            StringEntity cartItems = new StringEntity(cartObject.toString(), "UTF-8");
            final String route = "shopping-carts/items";

            WeldavelClient.postJson(activity, route, cartItems, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Calls the activity's checkBasket before showing the success toast.
                    activity.checkBasket();
                    String message = "Ürünler sepetinize eklendi.";

                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (throwable != null)
                        Timber.d(throwable,"ShoppingList Add To Cart Error post request for " + route);

                    if (errorResponse != null)
                        Timber.d(new Exception(),"ShoppingList Add To Cart Error Response Text %s",errorResponse.toString());

                    String message = "Ürünler sepetinize eklenirken hata oluştu!";
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                }
            });

        } catch (Exception e) {
            Timber.d(e,"addAllToShoppingCart Exception");

            // This catch covers a JSONException from put or an encoding error from StringEntity,
            // both thrown before the request starts, so onFinish never runs and the dialog must be
            // closed here.
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }
}
