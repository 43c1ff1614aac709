/*
 * Shows a product passed in the launching intent and lets the user add it to a shopping list. The
 * user can pick an existing list in a spinner or type a name to create a new list that gets the
 * product. In onCreate the product is read, the spinner is filled with a placeholder-only list,
 * and then the user's lists are fetched from the server. The two add paths post the same JSON body
 * and differ only in endpoint and query parameter. All three requests share one loading dialog,
 * which each request's onFinish or catch block dismisses. On success the activity finishes with
 * RESULT_OK, and on close with RESULT_CANCELED.
 */
package com.weldavel.controller.product;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import timber.log.Timber;

import com.adjust.sdk.Adjust;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.weldavel.R;
import com.weldavel.adapter.ShoppingListSpinnerAdapter;
import com.weldavel.model.Collection;
import com.weldavel.model.Product;
import com.weldavel.network.WeldavelClient;
import com.weldavel.response.ListResponseHandler;
import com.weldavel.tools.EmptyImageListener;
import com.weldavel.views.LoadingDialog;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Handles clicks on its own three buttons through onClick, so every listener set in onCreate
 * points at this instance.
 */
public class AddToListActivity extends Activity implements View.OnClickListener {

    ImageButton closeButton;
    ImageView productImage;
    TextView nameText;
    TextView brandText;
    TextView listsLabel;
    Spinner listsSpinner;
    Button addToListButton;
    EditText listNameInput;
    Button createNewListButton;

    /**
     * Set only in onCreate from the "product" extra; both posting methods read its id, so they
     * rely on onCreate having found the extra.
     */
    Product product;
    /**
     * Backs the spinner adapter: spinner positions index straight into this list, with position 0
     * always the placeholder added by populateLists.
     */
    ArrayList<Collection> lists;

    /**
     * Shared by the list fetch and both add requests; each path dismisses it only if it is still
     * showing, so overlapping dismissals do no harm.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_list);

        loadingDialog = new LoadingDialog(this);

        closeButton = (ImageButton) findViewById(R.id.addToList_close);
        closeButton.setOnClickListener(this);

        productImage = (ImageView) findViewById(R.id.addToList_image);
        nameText = (TextView) findViewById(R.id.addToList_name);
        brandText = (TextView) findViewById(R.id.addToList_brand);
        listsLabel = (TextView) findViewById(R.id.addToList_lists_label);
        listsSpinner = (Spinner) findViewById(R.id.addToList_lists);
        addToListButton = (Button) findViewById(R.id.addToList_addToList);
        addToListButton.setOnClickListener(this);

        listNameInput = (EditText) findViewById(R.id.addToList_listName);
        createNewListButton = (Button) findViewById(R.id.addToList_createNewList);
        createNewListButton.setOnClickListener(this);

        // Without the extra there is nothing to add, so the activity finishes with RESULT_CANCELED
        // before any request is made.
        if(getIntent().hasExtra("product")) {
            product = (Product) getIntent().getSerializableExtra("product");
            // The first photo's getListImageUrl() is used as the image source. When there are
            // no photos, or the photos are null, the bundled empty image is shown instead.
            if(product.getPhotos() != null && product.getPhotos().size() > 0) {
                ImageLoader.getInstance().displayImage(product.getPhotos().get(0).getListImageUrl(), productImage, new EmptyImageListener());
            }
            else {
                productImage.setImageResource(R.drawable.empty_image);
            }

            nameText.setText(product.getName());
            brandText.setText(product.getBrand());

            // Fills the spinner with just the placeholder so that lists is non-null and the
            // spinner is usable before the network reply arrives.
            populateLists(new ArrayList<Collection>());
            loadShoppingLists();
        }
        else {
            setResult(RESULT_CANCELED);
            finish();
        }

    }

    @Override
    public void onClick(View view) {

        switch(view.getId()) {
            case R.id.addToList_close:
                // Closing sets RESULT_CANCELED, so the caller can tell a dismissal apart from a
                // successful add.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.addToList_addToList:
                addToExistingList();
                break;
            case R.id.addToList_createNewList:
                createAndAddToNewList();
                break;
            default:
                break;
        }
    }

    /***
     *  addToExistingList  : add the product to selected shopping list
     */
    private void addToExistingList() {
        // Reads the id of the entry at the selected spinner position. The placeholder at position
        // 0 is created by populateLists without an id, and the null check below is the only thing
        // that keeps it from being submitted.
        String listId = lists.get(listsSpinner.getSelectedItemPosition()).getShoppingListId();
        if(listId == null) {
            Toast.makeText(this, "L\u00fctfen \u00fcr\u00fcn\u00fc eklemek istedi\u011finiz listeyi se\u00e7iniz.", Toast.LENGTH_SHORT).show();
        }
        else {
            loadingDialog.show();

            try {

                JSONObject jsonParams = new JSONObject();
                // The body is a single key built from getProductId() with the quantity "1". For
                // example, 42 gives {"product_42":"1"}.
                jsonParams.put("product_" + product.getProductId(), "1");

                StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");

                // The list id goes in the query string as shlid, not URL-encoded, while the
                // product and quantity travel in the JSON body.
                WeldavelClient.postJson(this, "shopping-lists/add-product?shlid=" + listId, entity,
                        new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        String message = "\u00dcr\u00fcn al\u0131\u015fveri\u015f listenize eklendi.";
                        // A "result" string from the server replaces the built-in success text;
                        // optString falls back to that same text if the value is missing.
                        if(response != null && response.has("result")) {
                            message = response.optString("result","\u00dcr\u00fcn al\u0131\u015fveri\u015f listenize eklendi.");
                        }

                        Toast.makeText(AddToListActivity.this, message, Toast.LENGTH_SHORT).show();
                        // RESULT_OK is set only here, after the server has accepted the add.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, t, errorResponse);

                        String message = "\u00dcr\u00fcn al\u0131\u015fveri\u015f listenize eklenirken hata olu\u015ftu.";
                        if(errorResponse != null && errorResponse.has("result")) {
                            message = errorResponse.optString("result","\u00dcr\u00fcn al\u0131\u015fveri\u015f listenize eklenirken hata olu\u015ftu.");
                        }

                        Toast.makeText(AddToListActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after either success or failure, so the dialog is
                        // dismissed in both cases.
                        super.onFinish();
                        if(loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            } catch (Exception e) {
                Timber.d(e, "addToList Weldavel Client Exception");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

        }
    }

    /***
     * createAndAddToNewList: Create new shopping list with name from EditText and add the product to it
     */
    private void createAndAddToNewList() {

        String listName = listNameInput.getText().toString();
        // Clears any error left from an earlier attempt before validating again.
        listNameInput.setError(null);
        // An empty name is rejected locally with an error on the field and no request is sent.
        if(listName == null || listName.length() == 0) {
            listNameInput.setError("L\u00fctfen listenize bir isim giriniz.");
            listNameInput.requestFocus();
        }
        else {
            // create and add to new list sequence
            loadingDialog.show();

            try {

                JSONObject jsonParams = new JSONObject();
                jsonParams.put("product_" + product.getProductId(), "1");

                StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");

                // URLEncoder does form encoding and turns spaces into "+", so they are replaced
                // with %20 for the query. For example, "Yaz Listesi" encodes to "Yaz+Listesi" and
                // becomes "Yaz%20Listesi". A typed "+" encodes as "%2B", so the replace does not
                // touch it.
                WeldavelClient.postJson(this, "shopping-lists/create-and-add-product-to-list?shlname=" + URLEncoder.encode(listName, "UTF-8").replace("+", "%20"),
                        entity, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);

                                String message = "\u00dcr\u00fcn al\u0131\u015fveri\u015f listenize eklendi.";
                                if(response != null && response.has("result")) {
                                    message = response.optString("result","\u00dcr\u00fcn al\u0131\u015fveri\u015f listenize eklendi.");
                                }

                                Toast.makeText(AddToListActivity.this, message, Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, t, errorResponse);
                                String message = "\u00dcr\u00fcn al\u0131\u015fveri\u015f listenize eklenirken hata olu\u015ftu.";
                                if(errorResponse != null && errorResponse.has("result")) {
                                    message = errorResponse.optString("result","\u00dcr\u00fcn al\u0131\u015fveri\u015f listenize eklenirken hata olu\u015ftu.");
                                }

                                Toast.makeText(AddToListActivity.this, message, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                if(loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
            } catch (Exception e) {
                // Reached if encoding the name or building the body throws before the request is
                // sent, so the dialog is dismissed here instead of in onFinish.
                Timber.d(e, "createNewList  Exception");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    /***
     * loadShoppingLists : gets shopping lists of user and populates in listsSpinner
     */
    public void loadShoppingLists() {

        // The dialog shown here is dismissed in onFinish or in the catch block below.
        loadingDialog.show();
        try {
            WeldavelClient.get(this, "shopping-lists/get-lists", null, new ListResponseHandler() {

                @Override
                public void onShoppingListsLoaded(ArrayList<Collection> shoppingLists) {
                    // An empty or null reply leaves the placeholder-only adapter from onCreate in
                    // place, and the list controls stay as the layout set them.
                    if (shoppingLists != null && shoppingLists.size() > 0) {
                        // The label, spinner and add button are made visible only when at least
                        // one list exists, before the spinner is refilled.
                        showListControls();
                        populateLists(shoppingLists);
                    }
                }

                @Override
                public void onError(String message) {
                    // On error the spinner is reset to just the placeholder, so picking and adding
                    // from the existing-list path is refused by the null id check.
                    populateLists(new ArrayList<Collection>());
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            Timber.d(e, "loadShoppingLists method Weldavel Client Exception");
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /***
     * showListControls : shows lists label, list spinner and add to list button
     */
    protected void showListControls() {
        listsLabel.setVisibility(View.VISIBLE);
        listsSpinner.setVisibility(View.VISIBLE);
        addToListButton.setVisibility(View.VISIBLE);
    }

    /***
     * populateLists : populates spinner with collections given, preceded by a default entry
     * @param collectionList : Shopping lists to show
     */
    protected void populateLists(ArrayList<Collection> collectionList) {
        // Adopts the given list rather than copying it. The placeholder is inserted into the
        // caller's list itself. For example, a reply of [A, B] becomes [placeholder, A, B], and
        // spinner position 2 maps to B.
        lists = collectionList;

        Collection defaultCollection = new Collection();
        // The placeholder's name is set and its id is left unset, which is how addToExistingList
        // tells it apart from a real list.
        defaultCollection.setName("Se\u00e7iniz");
        lists.add(0,defaultCollection);
        // A new adapter is built on each call instead of updating the old one, so the spinner
        // always matches the current lists field.
        ShoppingListSpinnerAdapter shoppingListSpinnerAdapter = new ShoppingListSpinnerAdapter(this, R.layout.spinner_form, lists);
        listsSpinner.setAdapter(shoppingListSpinnerAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adjust.onResume here is paired with Adjust.onPause in onPause, so the SDK's resume and
        // pause calls follow this activity's lifecycle.
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }
}
