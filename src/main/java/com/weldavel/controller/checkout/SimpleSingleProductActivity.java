/*
 * Loads a page of campaign products from the server path the caller passes and lists them as plain
 * text rows. A tap on a row opens that product's detail screen. loadProducts shows the loading
 * dialog and sends a GET through WeldavelClient. On success the handler replaces the products
 * field and builds rows from it in the same order, so a list position picks the same Product in
 * both. Failures are logged and shown as a toast, and the dialog is closed in onFinish.
 */
package com.weldavel.controller.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.weldavel.R;
import com.weldavel.controller.product.DetailActivity;
import com.weldavel.model.Product;
import com.weldavel.network.WeldavelClient;
import com.weldavel.response.ProductsResponseHandler;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.views.LoadingDialog;

import util.log.Logger;

import java.util.ArrayList;

/**
 * Lists the products of an exclusive campaign, loaded from the relative URL in the extra
 * PRODUCT_REQUEST_URL ("discountproducts?campaignId=N", a {count, productInfos} page). A tap
 * opens the product's detail screen, where it can be added to the basket.
 */
public class SimpleSingleProductActivity extends Activity {

    ListView productList;
    /**
     * Starts empty, and each successful load replaces it instead of adding to it. The adapter rows
     * come from this same list, which keeps positions aligned.
     */
    ArrayList<Product> products = new ArrayList<>();
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_single_product);
        loadingDialog = new LoadingDialog(this);

        TextView title = (TextView) findViewById(R.id.simple_single_product_header).findViewById(R.id.title_Id);
        title.setText("KAMPANYA ÜRÜNLERİ");

        ImageButton backButton = (ImageButton) findViewById(R.id.simple_single_product_header).findViewById(R.id.back_icon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        productList = (ListView) findViewById(R.id.simple_single_product_list);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SimpleSingleProductActivity.this, DetailActivity.class);
                // position indexes products directly, which holds because the rows were built from
                // products one to one and in order.
                intent.putExtra("product", products.get(position));
                intent.putExtra("page", "Kampanya Ürünleri");
                startActivity(intent);
            }
        });

        // The path is used as given; if the extra is missing, null is passed to
        // WeldavelClient.get.
        loadProducts(getIntent().getStringExtra("PRODUCT_REQUEST_URL"));
    }

    final void loadProducts(String path) {
        loadingDialog.show();
        WeldavelClient.get(this, path, null, new ProductsResponseHandler() {
            @Override
            public void handleProducts(ArrayList<Product> productsList, int productListCount) {
                products = productsList;
                // Each row reads "name, brand", as in the search suggestions.
                ArrayList<String> rows = new ArrayList<>();
                for (Product product : products) {
                    rows.add(product.getName() + ", " + product.getBrand());
                }
                // Each successful load sets a new adapter instead of changing the old one, so the
                // list always matches the current products field.
                productList.setAdapter(new ArrayAdapter<>(SimpleSingleProductActivity.this,
                        android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void handleError(String errorMessage, Throwable error) {
                // The throwable may be null, so it is logged only when present; the toast shows
                // the handler's message either way.
                if (error != null) {
                    Logger.error(error, "loadProducts method get request failure");
                }
                Toast.makeText(SimpleSingleProductActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the dialog that loadProducts opened once the request ends; the null and
                // isShowing checks make this do nothing when the dialog is already gone.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent on every start, so coming back from the detail screen counts as another view.
        AnalyticsHelper.sendScreenView("Kampanya Ürünleri");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }
}
