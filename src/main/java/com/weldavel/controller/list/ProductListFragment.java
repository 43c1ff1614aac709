/*
 * Shows a paged grid of products from a server endpoint, with filter and sort screens, and is
 * extended by fragments that supply the endpoint, title and extra request parameters.
 * reloadProducts builds request parameters from the current filters and sort label, swaps in a new
 * list, adapter and response handler, then fetches the first page. The scroll listener fetches
 * later pages as the end nears, and the handler appends each page and updates the header and the
 * empty-filter text. Pages are asked for 16 at a time and advanced by 15; the extra item only
 * tells whether more exist. The loading and endReached flags keep one request in flight and stop
 * paging after the last page.
 */
package com.weldavel.controller.list;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weldavel.R;
import com.weldavel.adapter.ProductAdapter;
import com.weldavel.controller.MainActivity;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.controller.other.AddTouchTutorialActivity;
import com.weldavel.controller.product.SortActivity;
import com.weldavel.model.LoginRequest;
import com.weldavel.model.Product;
import com.weldavel.network.WeldavelClient;
import com.weldavel.response.ProductsFiltersResponseHandler;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.tools.ScreenUtils;
import com.weldavel.tools.WeldavelUtils;
import com.weldavel.views.LoadingDialog;
import com.weldavel.views.SectionView;

import util.log.Logger;

import java.util.ArrayList;

public class ProductListFragment extends Fragment implements View.OnClickListener {

    protected MainActivity activity;
    protected LoadingDialog loadingDialog;
    protected ImageButton backButton;
    protected TextView sectionsButton;
    protected TextView sectionText;
    protected TextView filterText;
    protected TextView sortText;
    protected TextView emptyFilterText;

    protected RecyclerView recyclerView;
    protected GridLayoutManager layoutManager;
    protected ArrayList<Product> products;
    protected ProductAdapter adapter;
    protected RequestParams requestParams;
    private JsonHttpResponseHandler responseHandler;
    protected ScrollView scrollView;
    protected RelativeLayout sectionLayout;
    protected SectionView sectionView;
    /**
     * Index of the next item to ask for; it is 0 after each reload and grows by 15 per delivered
     * page, the number actually shown from a full 16-item response.
     */
    protected int offset = 0;

    boolean availableFilter = false;
    ArrayList<LoginRequest> filteredBrands = new ArrayList<>();
    ArrayList<LoginRequest> specialDiets = new ArrayList<>();
    ArrayList<LoginRequest> filteredCategories = new ArrayList<>();
    private String endpoint;
    String title;
    private String sortLabel;
    /**
     * Counts pages delivered since the fragment was created and is sent with the paging event;
     * reloadProducts does not reset it.
     */
    int pageNumber = 1;
    String analyticsName = "";

    /**
     * Scroll-impression state: the first visible position last tracked, how many leading items
     * have been reported so far, and whether the first report is still pending.
     */
    int lastFirstVisiblePosition = 0;
    int trackedItemCount = 0;
    boolean firstScroll = true;

    /**
     * loading keeps a second request from starting while one is in flight; endReached stops the
     * scroll listener once a response held fewer than 16 items.
     */
    boolean loading;
    boolean endReached;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_product_list,
                container, false);

        // The flag is written before the tutorial starts, so the tutorial is shown only the first
        // time this screen is created with the flag unset.
        SharedPreferences pref = getActivity().getSharedPreferences("tutorial", 0);
        if (!pref.getBoolean("isTouchTutorialShowed", false)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("isTouchTutorialShowed", true);
            editor.apply();
            Intent intent = new Intent(getActivity(), AddTouchTutorialActivity.class);
            startActivity(intent);
        }

        loadingDialog = new LoadingDialog(activity);

        backButton = (ImageButton) view.findViewById(R.id.product_list_back);
        backButton.setOnClickListener(this);
        sectionsButton = (TextView) view.findViewById(R.id.product_list_sections);
        sectionsButton.setOnClickListener(this);
        sectionLayout = (RelativeLayout) view.findViewById(R.id.product_list_sectionLayout);
        sectionLayout.setOnClickListener(this);
        sectionText = (TextView) view.findViewById(R.id.product_list_section_text);
        filterText = (TextView) view.findViewById(R.id.product_list_filter_text);
        filterText.setOnClickListener(this);
        sortText = (TextView) view.findViewById(R.id.product_list_sort_text);
        sortText.setOnClickListener(this);
        emptyFilterText = (TextView) view.findViewById(R.id.product_list_base_empty_filter_text);

        recyclerView = (RecyclerView) view.findViewById(R.id.product_list_recycler);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(activity, R.dimen.product_list_item_offset));

        // Tablets get three columns and phones two; the lookup reads the adapter field at call
        // time, so it always consults the adapter made by the latest reload.
        final int spanCount = ScreenUtils.isTablet(activity) ? 3 : 2;
        layoutManager = new GridLayoutManager(activity, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 1 spans the whole row
                return adapter.getItemViewType(position) == 1 ? spanCount : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                Log.d("visibleItemCount", String.valueOf(visibleItemCount));
                Log.d("totalItemCount", String.valueOf(totalItemCount));
                Log.d("pastVisiblesItems", String.valueOf(pastVisiblesItems));

                // The first callback reports items 0 to visibleItemCount; later calls report only
                // when the first visible position moves forward, from the last reported count to
                // the current bottom, e.g. with 6 visible, moving the first visible item to 2
                // reports items 6 to 8.
                if (firstScroll) {
                    AnalyticsHelper.sendProductsImpression(activity.currentPage, products, 0, visibleItemCount);
                    firstScroll = false;
                    trackedItemCount = visibleItemCount;
                }
                if (pastVisiblesItems > lastFirstVisiblePosition) {
                    // Scrolling list down, track from last scroll position to current position in view
                    AnalyticsHelper.sendProductsImpression(activity.currentPage, products, trackedItemCount, pastVisiblesItems + visibleItemCount);
                    trackedItemCount = pastVisiblesItems + visibleItemCount;
                    lastFirstVisiblePosition = pastVisiblesItems;
                }
                if (!endReached) {
                    if (!loading) {
                        // Starts the next page when the last visible item is within three of the
                        // end, e.g. 15 items, first visible 8 and 4 visible gives 12 >= 12; the
                        // loading row is added before the request so it sits after the current
                        // items.
                        if ((visibleItemCount + pastVisiblesItems) >= (totalItemCount - 3)) {
                            loading = true;
                            addLoadingItem();
                            loadNextPage();
                        }
                    }
                }
            }
        });
        initResponseHandler();

        scrollView = (ScrollView) view.findViewById(R.id.product_list_scrollView);
        sectionView = (SectionView) view.findViewById(R.id.product_list_sectionView);
        return view;
    }

    protected void setAnalyticsName(String name) {
        analyticsName = name;
    }

    /**
     * Each call makes a new handler object and stores it in responseHandler; each handler compares
     * itself with that field, so only the newest one changes the list.
     */
    private void initResponseHandler() {
        responseHandler = new ProductsFiltersResponseHandler() {
            @Override
            public void handleFilteredProducts(ArrayList<Product> items, int totalCount, boolean availableFilter,
                                               ArrayList<LoginRequest> brandList, ArrayList<LoginRequest> dietList, ArrayList<LoginRequest> categoryList) {
                // A page asked for before the last reload belongs to the old list.
                if (responseHandler != this) return;
                AnalyticsHelper.sendEvent("Paging", analyticsName, String.valueOf(pageNumber), null, null);
                pageNumber++;

                // Returned filter lists replace the current ones only when non-empty, so an empty
                // or missing list in a response keeps the user's selection for later requests and
                // for the filter screen.
                ProductListFragment.this.availableFilter = availableFilter;
                if (brandList != null && !brandList.isEmpty()) {
                    filteredBrands = brandList;
                }
                if (dietList != null && !dietList.isEmpty()) {
                    specialDiets = dietList;
                }
                if (categoryList != null && !categoryList.isEmpty()) {
                    filteredCategories = categoryList;
                }

                // The empty-filter message appears only when a filtered query returns no items; an
                // empty page without filters still shows the list, which then holds just the end
                // marker.
                if (hasActiveFilters() && items.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyFilterText.setVisibility(View.VISIBLE);

                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyFilterText.setVisibility(View.GONE);
                }

                // The offset moves by 15 whether or not the page was full; it only matters while
                // more pages remain, since endReached stops further requests.
                offset += 15;
                // Example: offset 0 with limit 16 returning 16 items shows items 0 to 14, and the
                // next request starts at 15, where the dropped item is fetched again.
                if (items.size() == 16) {
                    // Response contains one more item than displayed, so more pages exist
                    items.remove(15);

                } else {
                    // This is end of list for current filters
                    endReached = true;
                    // Add a single item with price -1 as end-of-list marker
                    Product finishItem = new Product();
                    // The marker is told apart by its product id of -1 rather than by being null,
                    // so removeLoadingItem, which strips only a trailing null, leaves it in place.
                    finishItem.setProductId(-1L);
                    items.add(finishItem);
                }
                // The loading row goes before the page is appended, so new items take its place
                // and no null is left mid-list; notifyDataSetChanged then covers both changes.
                removeLoadingItem();
                products.addAll(items);
                adapter.notifyDataSetChanged();

                // The header shows the title with the server's total count, not the number of
                // items loaded so far.
                sectionText.setText(title + " (" + totalCount + " Ürün)");

                recyclerView.post(new Runnable() {

                    @Override
                    public void run() {
                        // The flag is cleared in a posted runnable rather than inline, so it stays
                        // set until the UI thread has finished the current message, including the
                        // data-change notification above.
                        loading = false;
                        try {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                            Logger.error(e, "initFilterProductResponseHandler method loadingDialog Exception");
                        }
                    }
                });
            }

            @Override
            public void handleError(String error) {
                // Errors for a replaced handler are ignored too, so they neither show a toast nor
                // clear the loading flag of the newer request.
                if (responseHandler != this) return;
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                recyclerView.post(new Runnable() {

                    @Override
                    public void run() {
                        loading = false;
                        // The removal is notified at the loading row's own index, and only when
                        // there was a loading row to remove.
                        if (removeLoadingItem()) adapter.notifyItemRemoved(adapter.getItemCount());
                        try {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                            Logger.error(e, "onFailureResult method loadingDialog Exception");
                        }
                    }
                });
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The section picker gets the root category only when it is visible in this layout; the
        // first load then uses the default sort label.
        if (sectionView.getVisibility() == View.VISIBLE) {
            sectionView.setCategory(WeldavelApplication.getInstance().getRootCategory());
        }
        sortLabel = "Popüler";
        reloadProducts();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.hideMenuIcons();
        activity.animateMenuItems();
        activity.sectionsMenuImage.setVisibility(View.VISIBLE);
        activity.sectionsMenuText.clearAnimation();
        activity.openBarEditText();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 253 is the filter screen's request code; its result replaces all four filter values and
        // refetches from the start, and a list missing from the result becomes null, which
        // isListEmpty treats as no filter.
        if (requestCode == 253) {
            if (resultCode == Activity.RESULT_OK && data != null) {

                availableFilter = data.getBooleanExtra("available-filter", false);
                specialDiets = (ArrayList<LoginRequest>) data.getSerializableExtra("ozel-beslenme");
                filteredBrands = (ArrayList<LoginRequest>) data.getSerializableExtra("filtered-brands");
                filteredCategories = (ArrayList<LoginRequest>) data.getSerializableExtra("filtered-categories");
                reloadProducts();
            }

        } else if (requestCode == 254 && resultCode == Activity.RESULT_OK) {
            // 254 is the sort screen's code; a result without a selection keeps the previous
            // label, and the event and reload still happen.
            if (data.getStringExtra("selected") != null) {
                sortLabel = data.getStringExtra("selected");
            }
            AnalyticsHelper.sendEvent("Sıralama", title, sortLabel, null, null);
            reloadProducts();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_list_back:
                activity.onBackPressed();
                break;
            case R.id.product_list_sections:
                toggleSections();
                break;
            case R.id.product_list_filter_text:
                openFilter();
                break;
            case R.id.product_list_sort_text:
                openSort();
                break;
            case R.id.product_list_sectionLayout:
                toggleSections();
                break;
        }
    }

    /**
     * Only non-empty filter lists are passed as extras, under the same keys onActivityResult reads
     * back when code 253 returns.
     */
    private void openFilter() {
        Intent intent = new Intent(activity, FilterActivity.class);
        intent.putExtra("available-filter", availableFilter);
        if (!isListEmpty(specialDiets)) {
            intent.putExtra("ozel-beslenme", specialDiets);
        }
        if (!isListEmpty(filteredBrands)) {
            intent.putExtra("filtered-brands", filteredBrands);
        }
        if (!isListEmpty(filteredCategories)) {
            intent.putExtra("filtered-categories", filteredCategories);
        }
        startActivityForResult(intent, 253);
    }

    private void openSort() {
        // The current label is sent under the same selected key that is read back from the result
        // under code 254.
        Intent intent = new Intent(activity, SortActivity.class);
        intent.putExtra("selected", sortLabel);
        startActivityForResult(intent, 254);
    }

    /**
     * Opening shows the layout and then expands the scroll view; closing collapses first and hides
     * the layout 200 ms later, so it stays on screen while the collapse runs.
     */
    private void toggleSections() {
        if (sectionLayout.getVisibility() == View.GONE) {
            sectionLayout.setVisibility(View.VISIBLE);
            sectionsButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
            WeldavelUtils.expandView(scrollView);
        } else {
            sectionsButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
            WeldavelUtils.collapseView(scrollView);
            scrollView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    sectionLayout.setVisibility(View.GONE);
                }
            }, 200L);
        }
    }

    /**
     * This resets paging and replaces the list, the adapter and the response handler, so a page
     * still in flight is dropped by its own handler. Filters and sort must already be set because
     * buildRequestParams reads them.
     */
    private void reloadProducts() {
        loadingDialog.show();
        loading = true;
        endReached = false;
        offset = 0;
        buildRequestParams();
        // A fresh list and adapter drop every row of the previous query, including any loading row
        // or end marker.
        products = new ArrayList<>();
        adapter = new ProductAdapter(activity, products);
        recyclerView.setAdapter(adapter);
        initResponseHandler();
        loadNextPage();
    }

    /**
     * Builds parameters from the current sort label and filters; empty filter lists add nothing,
     * and subclasses add their own after calling this.
     */
    protected void buildRequestParams() {
        requestParams = new RequestParams();
        requestParams.add("limit", String.valueOf(16)); // Take 1 extra items to decide if list is finished or not
        requestParams.add("offset", String.valueOf(offset));
        requestParams.add("sort", SortActivity.getSortValue(sortLabel));
        requestParams.add("available-filter", availableFilter ? "true" : "false");
        if (!isListEmpty(specialDiets)) {
            WeldavelUtils.addFilterParams(requestParams, "ozel-beslenme", specialDiets);
        }
        if (!isListEmpty(filteredBrands)) {
            WeldavelUtils.addFilterParams(requestParams, "filtered-brands", filteredBrands);
        }
        if (!isListEmpty(filteredCategories)) {
            WeldavelUtils.addFilterParams(requestParams, "filtered-categories", filteredCategories);
        }
    }

    /**
     * Sends one request for the page at the current offset, with the response going to whichever
     * handler is current at call time.
     */
    final void loadNextPage() {
        loading = true;
        try {
            // RequestParams.add appends another value for a key, so the old offset is removed
            // first to send only the current one.
            requestParams.remove("offset");
            requestParams.add("offset", String.valueOf(offset));
            WeldavelClient.get(activity, endpoint, requestParams, responseHandler);
        } catch (Exception e) {
            Logger.error(e, "getNextPage method WeldavelClient Exception");
            loading = false;
            if (removeLoadingItem()) adapter.notifyItemRemoved(adapter.getItemCount());
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    final void addLoadingItem() {
        // A null entry is the loading row; removeLoadingItem looks for exactly this trailing null.
        products.add(null);
        adapter.notifyItemInserted(products.size() - 1);
    }

    final boolean removeLoadingItem() {
        // Only a trailing null is removed, so calling this with no loading row does nothing and
        // answers false.
        if (products != null && !products.isEmpty() && products.get(products.size() - 1) == null) {
            products.remove(products.size() - 1);
            return true;
        }
        return false;
    }

    protected void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    protected void setTitle(String title) {
        this.title = title;
    }

    /**
     * True when any filter list has a selection, as judged by WeldavelUtils.hasSelectedFilter, or
     * when the availability filter is on; it chooses between the empty-filter message and the
     * list.
     */
    final boolean hasActiveFilters() {
        boolean hasSelectedBrand = WeldavelUtils.hasSelectedFilter(filteredBrands);
        boolean hasSelectedSpecialDiets = WeldavelUtils.hasSelectedFilter(specialDiets);
        boolean hasSelectedCategories = WeldavelUtils.hasSelectedFilter(filteredCategories);
        return hasSelectedBrand || hasSelectedSpecialDiets || hasSelectedCategories || availableFilter;
    }

    private boolean isListEmpty(ArrayList<LoginRequest> list) {
        return list == null || list.isEmpty();
    }
}
