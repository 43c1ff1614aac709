/*
 * Full-screen filter screen. It receives an availability flag and three lists of LoginRequest
 * options as intent extras, shows a header and one checkbox per option, and on apply writes each
 * checkbox state back into its option object. The same lists are returned as result extras under
 * the same keys. setupSections must run before apply, because copyCheckedState pairs option i with
 * checkbox i and both lists are filled in the same order. Closing returns no data.
 */
package com.weldavel.controller.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.adjust.sdk.Adjust;
import com.weldavel.R;
import com.weldavel.model.LoginRequest;
import com.weldavel.views.CustomTextView;
import com.weldavel.views.SwipeLinearLayout;

import java.util.ArrayList;

public class FilterActivity extends Activity {

    ImageButton closeButton;

    LinearLayout filterLayout;
    SwipeLinearLayout swipeLayout;
    ScrollView scrollView;

    CheckBox availableCheckBox;

    /**
     * Each checkbox list is index-aligned with its option list, or left empty when that section
     * has no options.
     */
    ArrayList<CheckBox> specialDietCheckBoxes;
    ArrayList<CheckBox> brandCheckBoxes;
    ArrayList<CheckBox> categoryCheckBoxes;

    Button clearButton;
    Button applyButton;

    /**
     * These option lists are received from the caller and later mutated in place when the user
     * applies.
     */
    ArrayList<LoginRequest> specialDiets;
    ArrayList<LoginRequest> brands;
    ArrayList<LoginRequest> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        // pencere tam ekran
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copies the current window attributes so that only the width and height change.
        params.copyFrom(getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        closeButton = (ImageButton) findViewById(R.id.filter_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED, the platform
                // default.
                FilterActivity.this.finish();
            }
        });

        filterLayout = (LinearLayout) findViewById(R.id.filter_layout);

        swipeLayout = (SwipeLinearLayout) findViewById(R.id.filter_swipe_layout);
        scrollView = (ScrollView) findViewById(R.id.filter_scroll_view);
        swipeLayout.setScrollView(scrollView);

        availableCheckBox = (CheckBox) findViewById(R.id.filter_available_cbx);

        applyButton = (Button) findViewById(R.id.filter_apply);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();

                // mevcut urunler
                data.putExtra("available-filter", availableCheckBox.isChecked());

                // ozel beslenme tercihleri
                putFilterExtra(data, specialDiets, specialDietCheckBoxes, "ozel-beslenme");

                // markalar
                putFilterExtra(data, brands, brandCheckBoxes, "filtered-brands");

                // kategoriler
                putFilterExtra(data, categories, categoryCheckBoxes, "filtered-categories");

                // The result uses the same keys as the incoming extras, so the caller can pass it
                // straight back the next time the screen opens.
                setResult(RESULT_OK, data);
                FilterActivity.this.finish();
            }


        });

        clearButton = (Button) findViewById(R.id.filter_clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilters();
            }
        });

        // The "available-filter" extra marks that the caller supplied filter data. If it is
        // missing, the activity finishes at once and no sections are built.
        if (getIntent() != null && getIntent().hasExtra("available-filter")) {
            availableCheckBox.setChecked(getIntent().getBooleanExtra("available-filter", false));
            specialDiets = (ArrayList<LoginRequest>) getIntent().getSerializableExtra("ozel-beslenme");
            categories = (ArrayList<LoginRequest>) getIntent().getSerializableExtra("filtered-categories");
            brands = (ArrayList<LoginRequest>) getIntent().getSerializableExtra("filtered-brands");

            setupSections();

            // The clear button's visibility depends only on the incoming data, not on live
            // checkbox changes, so checking a box later does not reveal the button.
            if (!hasActiveFilter()) {
                clearButton.setVisibility(View.GONE);
            }
        } else {
            finish();
        }

    }

    /**
     * Overwrites each option's checked flag with its checkbox state, then puts that same list
     * object into the intent.
     */
    final void putFilterExtra(Intent intent, ArrayList<LoginRequest> options, ArrayList<CheckBox> checkBoxes,
                              String key) {
        copyCheckedState(options, checkBoxes);
        intent.putExtra(key, options);
    }

    /**
     * Availability is read from the original intent extra, and the lists from each option's
     * isChecked flag.
     */
    private boolean hasActiveFilter() {
        return getIntent().getBooleanExtra("available-filter", false)
                || hasCheckedOption(brands)
                || hasCheckedOption(specialDiets)
                || hasCheckedOption(categories);
    }

    /**
     * An option counts as selected when isChecked is true; null or empty lists give false.
     */
    private boolean hasCheckedOption(ArrayList<LoginRequest> options) {
        if (options == null || options.size() == 0) {
            return false;
        }

        for (LoginRequest option : options) {
            if (option.isChecked()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Resets only the checkboxes; the option objects stay unchanged until apply copies the states
     * over. If the user closes afterwards, nothing is returned.
     */
    final void clearFilters() {
        availableCheckBox.setChecked(false);
        uncheckAll(brandCheckBoxes);
        uncheckAll(specialDietCheckBoxes);
        uncheckAll(categoryCheckBoxes);
    }

    /**
     * setupSections allocates all three lists before the screen is shown, so a section with no
     * options is iterated as empty rather than null.
     */
    private void uncheckAll(ArrayList<CheckBox> checkBoxes) {
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setChecked(false);
        }
    }

    /**
     * The calls below decide the on-screen order: diets, then categories, then brands.
     */
    public void setupSections() {
        specialDietCheckBoxes = new ArrayList<>();
        categoryCheckBoxes = new ArrayList<>();
        brandCheckBoxes = new ArrayList<>();

        addSection("Özel Beslenme", specialDiets, specialDietCheckBoxes);
        addSection("Kategoriler", categories, categoryCheckBoxes);
        addSection("Markalar", brands, brandCheckBoxes);
    }

    /**
     * A null or empty list produces no header and no checkboxes. Checkboxes are appended in option
     * order, which keeps the index pairing that copyCheckedState relies on.
     */
    private void addSection(String title, ArrayList<LoginRequest> dataList, ArrayList<CheckBox> checkboxes) {
        if (dataList != null && dataList.size() > 0) {
            int textColor = getResources().getColor(R.color.text_dark);

            CustomTextView header = createHeader(title, textColor);

            filterLayout.addView(header);

            for (LoginRequest option : dataList) {
                CheckBox checkBox = createCheckBox(textColor, option);
                checkboxes.add(checkBox);
                filterLayout.addView(checkBox);
            }
        }
    }

    private CustomTextView createHeader(String title, int textColor) {
        CustomTextView header = new CustomTextView(this);
        header.setTextColor(textColor);
        header.setTextSize(15);
        header.setPadding(10, 32, 0, 10);
        header.setType(2);
        header.setText(title);
        return header;
    }

    private CheckBox createCheckBox(int textColor, LoginRequest option) {
        CheckBox checkBox = new CheckBox(this);
        // For example, label "A" and value "5" render as "A (5)".
        checkBox.setText(option.getLabel() + " (" + option.getValue() + ")");
        checkBox.setTextColor(textColor);
        checkBox.setTextSize(14);
        checkBox.setChecked(option.isChecked());
        return checkBox;
    }

    /**
     * If the checkbox list is empty because the section was skipped, the options, which may be
     * null, are not touched. Only the first checkBoxes.size() options are updated.
     */
    private void copyCheckedState(ArrayList<LoginRequest> options,
                                  ArrayList<CheckBox> checkBoxes) {
        if (checkBoxes != null && checkBoxes.size() > 0) {
            for (int i = 0; i < checkBoxes.size(); i++) {
                LoginRequest option = options.get(i);
                option.setChecked(checkBoxes.get(i).isChecked());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adjust session tracking is paired with the lifecycle: onResume here and onPause below.
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }
}
