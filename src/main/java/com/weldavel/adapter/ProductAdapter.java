/*
 * Binds a list of products to a RecyclerView and picks one of three row kinds from each list
 * entry: a null entry is a loading row, an entry whose product id is -1 is a suggestion row, and
 * anything else is a product card. Product card handlers reach into the host activity, which must
 * be a MainActivity or a DetailActivity. In the main screen they drive its floating cart menu and
 * trail image. In the detail screen they open the tapped product as a recommendation. Binding
 * position 0 records the card size in static fields, and suggestion rows copy that size when they
 * are created.
 */
package com.weldavel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weldavel.R;
import com.weldavel.controller.MainActivity;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.controller.product.DetailActivity;
import com.weldavel.controller.profile.DemandWishActivity;
import com.weldavel.model.IntListener;
import com.weldavel.model.IntNotifier;
import com.weldavel.model.Product;
import com.weldavel.tools.EmptyImageListener;
import com.weldavel.tools.WeldavelUtils;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Shared by every adapter instance and by SuggestionViewHolder. Set only when a product card
     * is bound at position 0, and 0 until then.
     */
    static int itemWidth = 0;
    static int itemHeight = 0;
    /**
     * Held by reference, so getItemCount and every position lookup see later changes to the
     * caller's list.
     */
    private ArrayList<Product> products;
    public boolean recommendedMode = false;

    public ProductAdapter(Context ctx, ArrayList<Product> products) {
        context = ctx;
        this.products = products;
    }

    public ProductAdapter(Context ctx, ArrayList<Product> products, boolean recommendedMode) {
        context = ctx;
        this.products = products;
        this.recommendedMode = recommendedMode;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Type values match getItemViewType: 0 is a product card, 1 a loading row and 2 a
        // suggestion row. Any other type leaves vh null.
        RecyclerView.ViewHolder vh = null;
        View v;
        switch (type) {
            case 0:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.layout_product_list_item, viewGroup, false);
                vh = new ProductItemViewHolder(v);
                break;
            case 1:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_loading, viewGroup, false);
                vh = new LoadingViewHolder(v);
                break;
            case 2:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.product_item_suggestion, viewGroup, false);
                vh = new SuggestionViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Loading rows match neither branch and get no binding.
        if (viewHolder instanceof ProductItemViewHolder) {
            final ProductItemViewHolder holder = (ProductItemViewHolder) viewHolder;
            // Runs first so that a suggestion row created afterwards can copy the recorded size.
            updateItemSize(position, holder);
            final Product product = products.get(position);

            // Click listener for opening product detail page
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In the main screen the touch listener handles taps, so this click acts only
                    // inside DetailActivity. There it reports the recommendation and opens the
                    // detail page for this product.
                    if (context instanceof DetailActivity) {
                        ((DetailActivity) context).sendRecommendationClick(product.getProductId());
                        openProductDetail(holder.itemView, position, true);
                    }
                }
            });

            // Touch listener for displaying nearby cart button
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                // Per-row state kept from ACTION_DOWN to ACTION_UP: the down time, the row's
                // window position and the touch point inside the row.
                long downTime = 0;
                int[] location = new int[2];
                int touchY, touchX;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (!(context instanceof DetailActivity)) {
                                downTime = event.getEventTime();
                                MainActivity ctx = ((MainActivity) context);
                                ViewGroup.MarginLayoutParams coords = (ViewGroup.MarginLayoutParams) ctx.trailImage.getLayoutParams();
                                holder.itemView.getLocationInWindow(location);
                                float density = context.getResources().getDisplayMetrics().density;
                                // Places the trail image at the touch point, moved 15 dp left and
                                // 25 dp up. For example, density 2, a row at (100, 300) and a
                                // touch at (40, 60) give margins of 110 and 310.
                                coords.leftMargin = Math.round(location[0] + event.getX() - 15 * density);
                                coords.topMargin = Math.round(location[1] + event.getY() - 25 * density);
                                touchY = (int) event.getY();
                                touchX = (int) event.getX();
                                ctx.trailImage.setLayoutParams(coords);

                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (!(context instanceof DetailActivity)) {
                                // A press of at most 500 ms opens the product. A longer press
                                // positions the cart button near the touch instead.
                                if (event.getEventTime() - downTime <= 500)
                                    openProductDetail(holder.itemView, position, false);
                                else showBasketTooltip(location, touchY, touchX);

                            }
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the view's own click and
                    // long-click handling still run.
                    return false;
                }
            });

            // Click listener for long click
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // In DetailActivity a long press behaves like a click.
                    if (context instanceof DetailActivity)
                        openProductDetail(holder.itemView, position, true);
                    else {

                        // Simulate menu clickables
                        final MainActivity activity = (MainActivity) context;
                        // Cart mode is on only for availability "02". It selects the add-to-cart
                        // or notice background below.
                        activity.addCartMode = product.getAvailability().equals("02");
                        activity.menuLayout.setVisibility(View.VISIBLE);
                        activity.arcLayout.setClickable(true);
                        activity.arcLayout.setVisibility(View.VISIBLE);
                        activity.trailImage.setVisibility(View.VISIBLE);
                        if (activity.addCartMode)
                            activity.addCartButton.setBackgroundResource(R.drawable.sepete_ekle_static);
                        else
                            activity.addCartButton.setBackgroundResource(R.drawable.notice_static);
                        // Stored on the activity so its menu actions know which product the press
                        // was for and its maximum quantity.
                        activity.pressedProductId = product.getProductId();
                        activity.maxQuantity = product.getMaxQuantity();

                        // Basket Count Listener
                        ((MainActivity) context).cartBadge = new IntNotifier();
                        ((MainActivity) context).cartBadge.setListener(new IntListener() {
                            @Override
                            public void onValue(int value) {
                                // A positive badge value rebinds every row, which refreshes the
                                // basket counts read from the item cache.
                                if (value > 0)
                                    ProductAdapter.this.notifyDataSetChanged();
                            }
                        });
                        // Sends the activity a synthetic ACTION_UP at (0, 0), with an event time
                        // 500 ms after its down time, right after the menu is shown.
                        activity.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 500, MotionEvent.ACTION_UP, 0, 0, 0));

                        activity.pressState = 1;
                    }
                    return false;
                }
            });

            // The first photo's attribute name is used as the image source; with no photos the
            // empty image is shown.
            if (product.getPhotos() != null && product.getPhotos().size() > 0)
                ImageLoader.getInstance().displayImage(product.getPhotos().get(0).getListImageUrl(), holder.image, new EmptyImageListener());
            else holder.image.setImageResource(R.drawable.empty_image);

            // Set Typefaces of the views
            Typeface lightFont = Typeface.createFromAsset(WeldavelApplication.getInstance().getAssets(), "fonts/proximanova_light.otf");
            Typeface boldFont = Typeface.createFromAsset(WeldavelApplication.getInstance().getAssets(), "fonts/proximanova_bold.otf");
            Typeface regularFont = Typeface.createFromAsset(WeldavelApplication.getInstance().getAssets(), "fonts/proximanova.otf");

            holder.name.setText(product.getName());
            holder.brand.setText(product.getBrand());
            holder.name.setTypeface(regularFont);
            // Availability codes "03" to "06" replace the price with a fixed label in orange and
            // the light font. Every other code shows the sold price, formatted with a " TL"
            // suffix, in bold.
            switch (product.getAvailability()) {
                case "03":
                    holder.price.setText("Taze Bitti");
                    holder.price.setTextColor(Color.rgb(249, 127, 64));
                    holder.price.setTypeface(lightFont);
                    break;
                case "04":
                    holder.price.setText("Mevsimi Değil");
                    holder.price.setTextColor(Color.rgb(249, 127, 64));
                    holder.price.setTypeface(lightFont);
                    break;
                case "05":
                    holder.price.setText("Satışta Değil");
                    holder.price.setTextColor(Color.rgb(249, 127, 64));
                    holder.price.setTypeface(lightFont);
                    break;
                case "06":
                    holder.price.setText("Satışta Değil");
                    holder.price.setTextColor(Color.rgb(249, 127, 64));
                    holder.price.setTypeface(lightFont);
                    break;
                default:
                    holder.price.setTextColor(context.getResources().getColor(R.color.product_price));
                    holder.price.setTypeface(boldFont);
                    holder.price.setText(WeldavelUtils.formatPrice(product.getSoldPrice()) + " TL");
                    break;
            }

            // Set basket count visibility and text
            holder.basketCount.setVisibility(View.INVISIBLE);
            // Recycled holders may still show an earlier product's count, so the count is hidden
            // first. It is shown again only when the item cache holds this product with a quantity
            // above zero.
            if (WeldavelApplication.getInstance()
                    .getItemCache().get(product.getProductId()) != null) {
                int quantity = WeldavelApplication.getInstance()
                        .getItemCache().get(product.getProductId())
                        .getQuantity();
                if (quantity > 0) {
                    holder.basketCount.setText(String.valueOf(quantity));
                    holder.basketCount.setVisibility(View.VISIBLE);
                }
            }
        } else if (viewHolder instanceof SuggestionViewHolder) {
            final SuggestionViewHolder holder = (SuggestionViewHolder) viewHolder;
            // Suggestion rows open the wish activity whatever their position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openWishActivity(holder.itemView);
                }
            });
        }
    }

    /**
     * Only position 0 records sizes. The height is the image's layout height plus the
     * product_list_item_content dimension, and the width is the row's layout width. For example, a
     * 300 px image and 48 px of content give 348.
     */
    private void updateItemSize(int position, ProductItemViewHolder holder) {

        if (position == 0) {

            itemHeight = holder.image.getLayoutParams().height
                    + context.getResources().getDimensionPixelOffset(R.dimen.product_list_item_content);
            itemWidth = holder.itemView.getLayoutParams().width;
        }
    }


    /**
     * Opens DemandWishActivity with a scale-up animation from the row's bounds, using request code
     * 901, and only when the host is MainActivity.
     */
    final void openWishActivity(View v) {
        Intent intent = new Intent(v.getContext(), DemandWishActivity.class);
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeScaleUpAnimation(v, v.getLeft(), v.getTop(), v.getWidth(), v.getHeight());
        if (context instanceof MainActivity)
            ((MainActivity) context).startActivityForResult(intent, 901, options.toBundle());
    }


    /**
     * Builds the detail intent with the product at this position. The page extra is added only
     * from MainActivity, and isRecommendedProduct is set to the string "true" only when
     * isLongPress is set.
     */
    private void openProductDetail(View v, int position, boolean isLongPress) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("product", products.get(position));
        if (context instanceof MainActivity)

            intent.putExtra("page", ((MainActivity) context).currentPage);

        if (isLongPress)
            intent.putExtra("isRecommendedProduct", "true");

        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeScaleUpAnimation(v, v.getLeft(), v.getTop(), v.getWidth(), v.getHeight());
        // From MainActivity the detail page opens single-top. From DetailActivity the new detail
        // page starts and the current one finishes, so detail pages replace one another instead of
        // stacking.
        if (context instanceof MainActivity) {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ((MainActivity) context).startActivityForResult(intent, 901, options.toBundle());
        } else if (context instanceof DetailActivity) {
            ((DetailActivity) context).startActivityForResult(intent, 901, options.toBundle());
            ((DetailActivity) context).finish();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The returned values must match the cases in onCreateViewHolder.
        if (products.get(position) == null)
            return 1;
        else if (products.get(position).getProductId() == -1)
            return 2;
        else
            return 0;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Moves the activity's cart button above the touch point, or below it when the touch is within
     * 100 dp of the window top, and then slides it in. For example, with density 2, a row top of
     * 300 and a touch y of 60, the sum 360 is not under 200, so diff is 100 and topMargin is 360 -
     * (200 + 30) = 130.
     */
    private void showBasketTooltip(int[] location, float y, float x) {
        float density = context.getResources().getDisplayMetrics().density;
        final ViewGroup.MarginLayoutParams coords = (ViewGroup.MarginLayoutParams) ((MainActivity) context).addCartButton.getLayoutParams();
        int diff = location[1] + y < 100 * density ? -50 : 100;
        coords.topMargin = Math.round(location[1] + y - ((int) (diff * density) + (int) (15 * density)));
        ((MainActivity) context).addCartButton.setLayoutParams(coords);
        // Converted to pixels for the animation, which starts diff - 40 px below the final spot
        // and moves to it in 100 ms.
        diff = (int) (diff * density);

        TranslateAnimation anim;
        // A row whose left edge is under 100 px slides in from 200 dp to the left. A row whose
        // left edge is past 170 dp slides in from 200 dp to the right. Any other row moves only
        // vertically.
        if (location[0] < 100) {
            anim = new TranslateAnimation(-(int) (200 * density), 0, diff - 40, 0);
        } else if (location[0] > 170 * density) {
            anim = new TranslateAnimation((int) (200 * density), 0, diff - 40, 0);
        } else {
            anim = new TranslateAnimation(0, 0, diff - 40, 0);
        }

        anim.setDuration(100);
        // Keeps the button at the animation's end position after the run.
        anim.setFillAfter(true);
        ((MainActivity) context).addCartButton.startAnimation(anim);
    }


}
