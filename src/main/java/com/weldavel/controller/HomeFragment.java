/*
 * Builds the home screen from four separately loaded blocks: a banner pager, a campaign strip, a
 * new-products strip and a grid of up to six product lists, plus a section view bound to the
 * application's root category. onCreateView inflates the layout once and keeps it in rootView,
 * starting the campaign, new-product and list requests at that time; later calls return the same
 * view, detached from its old parent. onActivityCreated reloads the banners on every creation,
 * while onResume only asks the existing adapters to redraw. Each response fills its own views when
 * it arrives, so the blocks can appear in any order.
 */
package com.weldavel.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.weldavel.R;
import com.weldavel.adapter.BannerPagerAdapter;
import com.weldavel.adapter.ProductListAdapter;
import com.weldavel.adapter.ProductAdapter;
import com.weldavel.controller.product.SortActivity;
import com.weldavel.model.NamedEntity;
import com.weldavel.model.Product;
import com.weldavel.model.ProductSummary;
import com.weldavel.network.WeldavelClient;
import com.weldavel.response.BannerResponseHandler;
import com.weldavel.response.ProductsResponseHandler;
import com.weldavel.response.ResponseHandler;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.tools.WeldavelUtils;
import com.weldavel.views.HorizontalLayout;
import com.weldavel.views.PagerCircleStrip;
import com.weldavel.views.SectionView;

import java.util.ArrayList;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept across view recreation, so the fragment reuses its inflated layout and loaded content
     * instead of inflating and requesting again.
     */
    View rootView;
    LinearLayout container;
    /**
     * Cast from getActivity in onCreateView, so the fragment can only be hosted by MainActivity;
     * any other host throws ClassCastException.
     */
    MainActivity activity;
    ViewPager banners;
    PagerCircleStrip bannerStrip;
    SectionView sections;
    TextView campaignsAll;
    HorizontalLayout campaigns;
    TextView newTasteAll;
    HorizontalLayout newTastes;
    LinearLayout tdListContent;
    TextView listsAll;
    ProgressBar listsProgress;

    ProductAdapter campaignAdapter;
    /**
     * Null until the matching response arrives; each is filled from that response's list.
     */
    ArrayList<Product> campaignList;
    ArrayList<Product> newTasteList;
    ProductAdapter newTasteAdapter;

    /**
     * True only when the last onCreateView inflated a fresh layout; onActivityCreated reads it to
     * bind the sections once.
     */
    boolean firstInflate;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main, container, false);
            activity = (MainActivity) getActivity();
            this.container = (LinearLayout) rootView.findViewById(R.id.home_container);
            this.banners = (ViewPager) rootView.findViewById(R.id.home_banners);
            this.bannerStrip = (PagerCircleStrip) rootView.findViewById(R.id.home_banners_circleStrip);
            this.sections = (SectionView) rootView.findViewById(R.id.home_sections);
            initCampaigns(rootView);
            initNewTaste(rootView);
            initLists(rootView);
            firstInflate = true;
        }else {
            // A View can have only one parent and the caller attaches the returned view to a new
            // container, so the reused view is first removed from its old one; adding it while
            // still attached throws IllegalStateException.
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
            firstInflate = false;
        }
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Unlike the other loads, this one runs on every activity creation, so the banners are
        // requested again even for a reused view.
        loadSplashes();
        activity.openBarEditText();
        if(firstInflate) {
            // Sections are bound only on first inflation; a reused view keeps its earlier
            // category, even if the root category has changed since.
            this.sections.setCategory(WeldavelApplication.getInstance().getRootCategory());
        }
    }
    private void initLists(View rootView){
        this.listsAll = (TextView) rootView.findViewById(R.id.home_lists_all);
        this.listsAll.setOnClickListener(this);
        this.tdListContent = (LinearLayout) rootView.findViewById(R.id.home_tdlist_content);
        this.listsProgress = (ProgressBar) rootView.findViewById(R.id.home_lists_pb);
        // The list grid is filled only from this callback, and the spinner is hidden in onFinish
        // rather than in onSmartListsLoaded.
        WeldavelClient.get(activity, "/smartlists-V2", new RequestParams(), new ResponseHandler() {
            @Override
            public void onSmartListsLoaded(final ArrayList<ProductSummary> items) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                LinearLayout tdListRow = null;
                if(items != null && items.size() > 0) {
                    // At most six lists are shown, which gives at most three rows of two; with
                    // five items, indices 0, 2 and 4 open rows and the last row holds a single
                    // half-width item.
                    for (int i = 0; i < 6; i++) {
                        if (items != null && i < items.size()) {
                            // tdListRow carries the current row across iterations, so an odd index
                            // lands in the row opened by the index before it.
                            tdListRow = getRow(tdListRow, i);
                            addItem(inflater, tdListRow, items.get(i));
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                listsProgress.setVisibility(View.GONE);
            }
        });

    }
    // Items are laid out two per row; a new row starts at every even index.
    private LinearLayout getRow(LinearLayout currentRow, int index){
        // Example: index 3 returns the row made for index 2 unchanged, while index 4 builds a new
        // full-width, 170dp-high row and appends it to tdListContent.
        if(index % 2 == 0){
            currentRow = new LinearLayout(activity);
            LinearLayout.LayoutParams props = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WeldavelUtils.dpToPx(170));
            currentRow.setOrientation(LinearLayout.HORIZONTAL);
            currentRow.setLayoutParams(props);
            tdListContent.addView(currentRow);
        }
        return currentRow;
    }
    /**
     * Chooses one of two item layouts by badge, binds title, count and click, sizes the item to
     * half its row and appends it to tdListRow.
     */
    final void addItem(LayoutInflater inflater, LinearLayout tdListRow, final ProductSummary product) {
        View item;
        // The parser gives an empty badge to a list without a type, never null. These three
        // badges use a type icon; all other badges load the product image.
        if(product.getBadge().equals("NEW_PRODUCTS")
                || product.getBadge().equals("BOUGHT_PRODUCTS")
                || product.getBadge().equals("BEST_SELLER_PRODUCTS")){
            item = inflater.inflate(R.layout.tdlist_custom_item_layout, tdListRow, false);
            bindItem(product, item);
            ImageView imageView = (ImageView) item.findViewById(R.id.tdlist_item_image);
            ProductListAdapter.setTypeIcon(imageView, product);
        }else{
            item = inflater.inflate(R.layout.tdlist_item_layout, tdListRow, false);
            bindItem(product, item);
            ImageView imageView = (ImageView) item.findViewById(R.id.tdlist_item_image);
            ProductListAdapter.loadProductImage(imageView, product);
        }
        bindItem(product, item);
        // The inflated item already has LinearLayout params because it was inflated with tdListRow
        // as the parent to take params from, without attaching. Weight 0.5 with zero width makes
        // each item take half the row whatever its content, so a lone item in the last row still
        // fills only half.
        LinearLayout.LayoutParams itemProps = (LinearLayout.LayoutParams)item.getLayoutParams();
            itemProps.weight = 0.5f;
            itemProps.width = 0;
            // 3dp on every side gives 6dp between two neighbouring items and 3dp at the row edges.
            int margin = WeldavelUtils.dpToPx(3);
            itemProps.leftMargin = margin;
            itemProps.rightMargin = margin;
            itemProps.topMargin = margin;
            itemProps.bottomMargin = margin;
            tdListRow.addView(item);
    }
    private void bindItem(final ProductSummary product, View item) {
        // A click opens the list for this summary through the host activity.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openProductList(product);
            }
        });
        TextView tv = (TextView) item.findViewById(R.id.tdlist_item_title_text);
        tv.setText(WeldavelUtils.toTitleCase(product.getName()));

        tv = (TextView) item.findViewById(R.id.tdlist_item_count_text);
        // The count goes through String.valueOf because an int passed straight to setText would be
        // read as a string resource id.
        tv.setText(String.valueOf(product.getProductCount()));
    }
    private void initCampaigns(View rootView){
        campaignsAll = (TextView) rootView.findViewById(R.id.home_campaings_all);
        campaignsAll.setOnClickListener(this);
        campaigns = (HorizontalLayout) rootView.findViewById(R.id.home_campaigns);
        WeldavelUtils.preventParentScrollInterception(campaigns);
        RequestParams  params= new RequestParams();
        // Asks for the first page of 15 products, sorted by the value SortActivity returns for the
        // label Popüler.
        params.add("limit", "15");
        params.add("offset", "0");
        params.add("sort", SortActivity.getSortValue("Popüler"));
        WeldavelClient.get(getActivity(), "/products/campaign-v3", params, new ProductsResponseHandler() {
            @Override
            public void handleProducts(ArrayList<Product> products, int productCount) {
                // The response list becomes the adapter's data directly; onResume later notifies
                // this adapter again through refreshCampaigns.
                campaignList = products;
                campaignAdapter = new ProductAdapter(activity, campaignList);
                campaigns.setAdapter(campaignAdapter, false);
            }

            @Override
            public void handleError(String message, Throwable t) {
                // Failures are only logged; the strip stays empty and no message is shown.
                timber.log.Timber.d(t, "on initCampaigns method get Request for /products/campaign-v3 with Error message: %s", message);
            }
        });
    }
    @Override
    public void onClick(View view) {
        // The three "all" links share this listener, each id opening one MainActivity screen; any
        // other id does nothing.
        switch (view.getId()) {
            case R.id.home_campaings_all:
                activity.openCampaigns();
                break;
            case R.id.home_newtaste_all:
                activity.openNewFlavors();
                break;
            case R.id.home_lists_all:
                activity.openSmartLists();
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        activity.currentPage = "Anasayfa";
        // The adapters stay null until their responses arrive, which the refresh methods check, so
        // a resume before that redraws nothing.
        refreshCampaigns();
        refreshNewTastes();
        activity.hideMenuIcons();
        activity.animateMenuItems();
        activity.homeMenuImage.setVisibility(View.VISIBLE);
        activity.homeMenuText.clearAnimation();
        activity.openBarEditText();
    }
    public void refreshCampaigns() {
        if (campaignAdapter != null) {
            campaignAdapter.notifyDataSetChanged();
        }
    }
    public void refreshNewTastes() {
        if (newTasteAdapter != null) {
            newTasteAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sent on every start, so returning to the fragment counts as a new screen view.
        AnalyticsHelper.sendScreenView("Anasayfa");
    }
    private void initNewTaste(View rootView){
        newTasteAll = (TextView) rootView.findViewById(R.id.home_newtaste_all);
        newTasteAll.setOnClickListener(this);
        newTastes = (HorizontalLayout) rootView.findViewById(R.id.home_selecteds);
        RequestParams  params= new RequestParams();
        params.add("limit", "15");
        params.add("offset", "0");
        params.add("sort", SortActivity.getSortValue("Popüler"));
        // Same paging and sort as the campaign request, against the daily products endpoint.
        WeldavelClient.get(getActivity(), "/products/daily-v3", params, new ProductsResponseHandler() {
            @Override
            public void handleProducts(ArrayList<Product> items, int productCount) {
                newTasteList = items;
                newTasteAdapter = new ProductAdapter(activity, newTasteList);
                newTastes.setAdapter(newTasteAdapter, false);
            }

            @Override
            public void handleError(String message, Throwable t) {
                // Unlike the campaign handler, an error that comes without a throwable is not
                // logged at all.
                if (t != null) {
                    timber.log.Timber.d(t, "on initNewTaste method get Request for /products/daily-v3 with Error message: %s", message);
                }
            }
        });
    }
    private void loadSplashes(){
        // Paging is written into the path itself, so the RequestParams passed is empty.
        WeldavelClient.get(activity, "/splashes?limit=10&offset=0", new RequestParams(), new BannerResponseHandler() {
            @Override
            public void showBanners(ArrayList<NamedEntity> items) {
                BannerPagerAdapter adapter = new BannerPagerAdapter(activity, items);
                // The strip is bound to the pager only once the pager has its new adapter.
                banners.setAdapter(adapter);
                bannerStrip.setViewPager(banners);
            }

            @Override
            public void showError(String message, Throwable t) {
                // The activity kept at first inflation, since getActivity returns null once the
                // fragment is detached before the response arrives.
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
