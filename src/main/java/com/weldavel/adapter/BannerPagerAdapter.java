/*
 * Supplies the home slider's pages: each banner in the list becomes a full-size, center-cropped
 * ImageView loaded from its image URL, and a tap routes on the banner's page type to a screen
 * opened through the MainActivity passed in. Product banners first fetch the product over the
 * network, and the detail screen starts only when the response arrives. The other types open their
 * target directly or parse an id and name out of the banner's description first. After routing,
 * the tap sends a "Slider" analytics event with the banner's URL and image URL.
 */
package com.weldavel.adapter;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.loopj.android.http.RequestParams;
import com.weldavel.controller.MainActivity;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.controller.product.DetailActivity;
import com.weldavel.controller.profile.LoginActivity;
import com.weldavel.model.CategoryNode;
import com.weldavel.model.NamedEntity;
import com.weldavel.model.Product;
import com.weldavel.model.ProductSummary;
import com.weldavel.network.WeldavelClient;
import com.weldavel.response.ProductResponseHandler;
import com.weldavel.tools.AnalyticsHelper;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Home slider; each banner shows the image at its URL and its page type picks what a tap opens.
 */
public class BannerPagerAdapter extends PagerAdapter {

    /**
     * Banners in slider order; page i shows banners.get(i), and the list is held by reference, not
     * copied.
     */
    ArrayList<NamedEntity> banners;
    /**
     * Serves as the Context for new page views and as the target of the navigation calls.
     */
    MainActivity activity;

    public BannerPagerAdapter(MainActivity activity, ArrayList<NamedEntity> banners) {
        this.banners = banners;
        this.activity = activity;
    }

    /**
     * Builds a fresh ImageView per page instead of inflating a layout; the image loader fills it
     * asynchronously, and the view itself is returned as the page key so isViewFromObject can
     * compare by identity.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ImageView image = new ImageView(activity);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(banners.get(position).getImageUrl(), image);
        // Binds this position's banner object now, so the listener keeps that banner even if the
        // list is later changed.
        attachClick(image, banners.get(position));
        ((ViewPager) container).addView(image, 0);

        return image;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view returned by instantiateItem, so an identity check is enough.
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * The destination is chosen only at tap time, from the banner's page type and fields as they
     * are then.
     */
    private void attachClick(View view, final NamedEntity banner) {

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Fields are reused per type: description holds a slug, category id or path,
                // url holds a web URL or an app path.
                switch (banner.getPageType()) {
                    case PRODUCT:
                        // The description is used as the product slug, which openProduct appends
                        // to the products/ path.
                        openProduct(banner.getDescription(), view);
                        break;

                    case WEB:
                        activity.openWebUrl(banner.getUrl());
                        break;

                    case CATEGORY:
                        // Looks the id up in the application's root category tree; an id that is
                        // not found yields null and the tap opens nothing.
                        CategoryNode category = WeldavelApplication.getInstance().getRootCategory().findByCategoryId(banner.getDescription());
                        if (category != null) {
                            activity.openCategory(category);
                        }
                        break;

                    case BRAND:
                        try {
                            // Expects a path with id and name in segments 2 and 3, e.g.
                            // "/brand/12/Name" gives id 12. Too few segments throw
                            // ArrayIndexOutOfBoundsException, and the tap does nothing.
                            String[] params = banner.getDescription().split("/");
                            String id = params[2];
                            String name = params[3];
                            // A non-numeric id segment throws NumberFormatException, which is
                            // caught below, so the tap only logs.
                            activity.openBrandProducts(Integer.parseInt(id), name);
                        }catch (NumberFormatException e){
                            Timber.d(e,"HomeBannerAdapter openBanner Method NumberFormatException");
                        }catch (ArrayIndexOutOfBoundsException e){
                            Timber.d(e,"HomeBannerAdapter openBanner Method ArrayIndexOutOfBoundsException");
                        }
                        break;


                    case REFERRAL:
                        // Logged-in users go straight to referral; others start the login screen
                        // for a result with request code 102 and the RedirectedReferral extra set
                        // to 802.
                        if (WeldavelApplication.getInstance().getSession().isLoggedIn()) {
                            activity.openReferral();
                        }else{
                            Intent referral = new Intent(activity, LoginActivity.class);
                            referral.putExtra("RedirectedReferral", 802);
                            activity.startActivityForResult(referral, 102);
                        }
                        break;

                    case SEARCH:
                        // Search banners with this code open the campaigns, all others the new flavours.
                        if(banner.getUrl().contains("sizin-icin-sectiklerimiz")){
                            activity.openCampaigns();
                        }else{
                            activity.openNewFlavors();
                        }
                        break;

                    case REGISTER:
                        activity.openRegister();
                        break;

                    case SMARTLIST:
                        // The summary is opened in both outcomes, filled from the description or
                        // left as the fallback set in the catch block.
                        ProductSummary summary = new ProductSummary();
                        try {
                            // The id sits between the first two slashes, the name after the last one
                            int firstSlashIndex = banner.getDescription().indexOf("/");
                            int secondSlashIndex = banner.getDescription().indexOf("/", firstSlashIndex +1);
                            // Example: "/34/some-name" has slashes at 0 and 3, so id is "34"; the
                            // last slash is also at 3, so name is "some-name".
                            String id = banner.getDescription().substring(firstSlashIndex+1, secondSlashIndex);
                            int lastSlashIndex = banner.getDescription().lastIndexOf("/");
                            String name = banner.getDescription().substring(lastSlashIndex+1, banner.getDescription().length());
                            summary.setId(Integer.parseInt(id));
                            summary.setName(name);
                        }catch (Exception e){
                            // Any failure, such as a missing second slash making substring throw
                            // or a non-numeric id, gives id -1 and an empty name.
                            summary.setName("");
                            summary.setId(-1);
                        }

                        activity.openProductList(summary);
                        break;
                }

                // Runs after the switch, so taps that open nothing, such as an unknown category id
                // or a malformed brand path, are still reported.
                AnalyticsHelper.sendEvent(
                        "Slider",
                        banner.getUrl(),
                        banner.getImageUrl(),
                        null,
                        null
                );
            }
        });
    }

    /**
     * Requests products/<slug> with no parameters; nothing opens until handleProduct receives a
     * product, so a failed request leaves the tap without a visible result.
     */
    private void openProduct(String slug, final View view) {
        String url = "products/" + slug;
        WeldavelClient.get(activity, url, new RequestParams(), new ProductResponseHandler() {

            @Override
            public void handleProduct(Product product) {
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("product", product);
                // The product travels whole as an extra, with page set to "Banner" alongside it.
                intent.putExtra("page", "Banner");

                // Scales up from the tapped view's position and size as read when the response
                // arrives, not when the tap happened.
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeScaleUpAnimation(view,
                                view.getLeft(),
                                view.getTop(),
                                view.getWidth(),
                                view.getHeight());

                // Started for a result with request code 901, carrying the animation options as a
                // bundle.
                activity.startActivityForResult(
                        intent
                        , 901
                        , options.toBundle());
            }
        });
    }

}
