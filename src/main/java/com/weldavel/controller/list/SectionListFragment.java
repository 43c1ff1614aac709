/*
 * Shows the store's sections: a collapsible category picker filled from the root category, and a
 * column of rows made by MainCategoryAdapter and added straight into a LinearLayout. Rows are
 * first added in onActivityCreated and rebuilt on each resume, which also sets the page name and
 * adjusts the main activity's menu bar. Tapping the sections label or its layout opens or closes
 * the picker.
 */
package com.weldavel.controller.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weldavel.R;
import com.weldavel.adapter.MainCategoryAdapter;
import com.weldavel.controller.MainActivity;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.tools.WeldavelUtils;
import com.weldavel.views.SectionView;

public class SectionListFragment extends Fragment implements View.OnClickListener {

    private MainActivity activity;
    private LinearLayout sectionContainer;
    private MainCategoryAdapter adapter;
    private SectionView sectionView;
    private ScrollView scrollView;
    RelativeLayout sectionLayout;
    private TextView sectionsText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sections, container,
                false);
        activity = (MainActivity) getActivity();
        sectionsText = (TextView) view.findViewById(R.id.sections_sections);
        sectionsText.setOnClickListener(this);
        sectionLayout = (RelativeLayout) view.findViewById(R.id.sections_sectionLayout);
        sectionLayout.setOnClickListener(this);
        scrollView = (ScrollView) view.findViewById(R.id.sections_scrollView);
        sectionView = (SectionView) view.findViewById(R.id.sections_sectionView);
        // The category view is filled from the root category at creation, not on resume.
        sectionView.setCategory(WeldavelApplication.getInstance().getRootCategory());
        sectionContainer = (LinearLayout) view.findViewById(R.id.sections_layout);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsHelper.sendScreenView("Reyonlar");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new MainCategoryAdapter(activity);

        // The adapter is used only as a view factory; passing no convertView and no parent gives
        // it nothing to reuse, so each call yields the row for that position on its own.
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, null);
            sectionContainer.addView(v);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.currentPage = "Reyonlar";
        activity.hideMenuIcons();
        activity.animateMenuItems();
        activity.sectionsMenuImage.setVisibility(View.VISIBLE);
        activity.sectionsMenuText.clearAnimation();
        activity.openBarEditText();
        // The container is emptied before re-adding rows, or each resume would append another
        // copy; on the first resume this replaces the rows added in onActivityCreated.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            sectionContainer.removeAllViews();
            View view;
            for (int i = 0; i < adapter.getCount(); i++) {
                view = adapter.getView(i, null, null);
                sectionContainer.addView(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The label and the layout both toggle the picker, so a tap on either closes it after it
        // opens.
        switch (v.getId()) {
            case R.id.sections_sections:
                toggleSections();
                break;
            case R.id.sections_sectionLayout:
                toggleSections();
                break;
        }
    }

    /**
     * Same toggle as the product list: the layout is shown before expanding, and hidden 200 ms
     * after the collapse starts so it stays on screen meanwhile.
     */
    private void toggleSections() {
        if (sectionLayout.getVisibility() == View.GONE) {
            sectionLayout.setVisibility(View.VISIBLE);
            sectionsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
            WeldavelUtils.expandView(scrollView);
        } else {
            sectionsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
            WeldavelUtils.collapseView(scrollView);
            scrollView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    sectionLayout.setVisibility(View.GONE);
                }
            }, 200L);
        }
    }
}
