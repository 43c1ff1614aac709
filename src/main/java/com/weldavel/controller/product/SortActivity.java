/*
 * Lets the user pick one sort option and returns its display label to the caller. The caller
 * passes the current label in the "selected" extra and may set "isSearch" to add the first option.
 * Apply returns the checked label, or the incoming one if nothing is checked, in the "selected"
 * result extra. Callers turn a label into its server value through getSortValue, so the list
 * labels must match the map keys exactly.
 */
package com.weldavel.controller.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.adjust.sdk.Adjust;
import com.weldavel.R;
import com.weldavel.views.SwipeLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SortActivity extends Activity {

    /**
     * Maps display labels to server sort values; filled once when the class loads.
     */
    private static Map<String, String> sortOptions;

    String selectedOption;

    ImageButton closeButton;
    ListView sortList;
    Button applyButton;
    SwipeLinearLayout swipeLayout;

    static {
        sortOptions = new HashMap<String, String>();
        sortOptions.put("En \u0130lgili", "akilli");
        sortOptions.put("Pop\u00fcler", "popular");
        sortOptions.put("Fiyata G\u00f6re Azalan", "fiyata-gore-azalan");
        sortOptions.put("Fiyata G\u00f6re Artan", "fiyata-gore-artan");
        sortOptions.put("\u0130sme G\u00f6re (A-Z)", "isme-gore-az");
        sortOptions.put("\u0130sme G\u00f6re (Z-A)", "isme-gore-za");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort);

        // Copies the current window attributes and overrides only width and height, so the window
        // fills the screen and keeps its other settings.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(layoutParams);

        closeButton = (ImageButton) findViewById(R.id.sort_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sortList = (ListView) findViewById(R.id.sort_list);
        sortList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        swipeLayout = (SwipeLinearLayout) findViewById(R.id.sort_swipe_layout);

        applyButton = (Button) findViewById(R.id.sort_apply);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked, the label the screen was opened with is returned
                // unchanged.
                int checkedPosition = sortList.getCheckedItemPosition();
                if (checkedPosition != ListView.INVALID_POSITION)
                    selectedOption = (String) sortList.getItemAtPosition(checkedPosition);

                Intent intent = new Intent();
                intent.putExtra("selected", selectedOption);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Without the "selected" extra the screen closes before any list is built; the close
        // button likewise finishes without a result, so the caller gets RESULT_CANCELED.
        if (getIntent() == null || !getIntent().hasExtra("selected")) {
            finish();
            return;
        }

        selectedOption = getIntent().getStringExtra("selected");

        List<String> sortItems = new ArrayList<String>();
        // The first option is offered only for searches, which shifts every later index by one:
        // "Popüler" is at 1 when isSearch is true and at 0 otherwise.
        if (getIntent().getBooleanExtra("isSearch", false))
            sortItems.add("En \u0130lgili");
        sortItems.add("Pop\u00fcler");
        sortItems.add("Fiyata G\u00f6re Azalan");
        sortItems.add("Fiyata G\u00f6re Artan");
        sortItems.add("\u0130sme G\u00f6re (A-Z)");
        sortItems.add("\u0130sme G\u00f6re (Z-A)");

        int listPosition = ListView.INVALID_POSITION;
        for (int i = 0; i < sortItems.size(); i++) {
            if (sortItems.get(i).equals(selectedOption)) {
                listPosition = i;
                break;
            }
        }

        String[] sortArray = new String[sortItems.size()];
        sortArray = sortItems.toArray(sortArray);

        ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(this, R.layout.sort_item, R.id.sort_item_text, sortArray);
        sortList.setAdapter(sortAdapter);

        // A label not in the list, such as the search-only one when isSearch is false, leaves no
        // row checked.
        if (listPosition != ListView.INVALID_POSITION)
            sortList.setItemChecked(listPosition, true);
    }

    public static String getSortValue(String optionName) {
        // Returns null for a label that is not a key in the map.
        return sortOptions.get(optionName);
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
