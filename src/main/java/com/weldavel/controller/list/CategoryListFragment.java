/*
 * Lists the products of one category, passed in as a serialized CategoryNode. newInstance stores
 * the node in the arguments, and onCreateView builds the parent view first, then reads the node to
 * set the title, analytics name and endpoint. onStart reports a fixed screen name, whatever the
 * category.
 */
package com.weldavel.controller.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldavel.model.CategoryNode;
import com.weldavel.tools.AnalyticsHelper;

public class CategoryListFragment extends ProductListFragment implements View.OnClickListener {

    private CategoryNode category;


    /**
     * The node is stored under the key "Category", which onCreateView reads back with the same
     * key.
     */
    public static CategoryListFragment newInstance(CategoryNode category) {
        CategoryListFragment categoryListFragment = new CategoryListFragment();
        Bundle args = new Bundle();

        args.putSerializable("Category", category);
        categoryListFragment.setArguments(args);

        return categoryListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Without this argument, no title, endpoint or analytics name is set. For example, a
        // category id of 7 gives "categories/7/products".
        if (getArguments() != null && getArguments().containsKey("Category")) {
            category = (CategoryNode) getArguments().getSerializable("Category");
            setTitle(category.getTitle());
            super.setAnalyticsName("category:" + category.getTitle());
            setEndpoint("categories/" + category.getCategoryId() + "/products");
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsHelper.sendScreenView("Kategori Sayfası");
    }

}
