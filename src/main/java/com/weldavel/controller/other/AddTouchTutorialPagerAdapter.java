/*
 * Supplies a ViewPager with four tutorial pages. Each page is a fresh inflation of the same
 * layout. A page is added to the pager when it is created and removed when the pager destroys it.
 * The page view itself is the key object handed back to the pager.
 */
package com.weldavel.controller.other;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldavel.R;

public class AddTouchTutorialPagerAdapter extends PagerAdapter {

    Activity activity;
    LayoutInflater inflater;

    public AddTouchTutorialPagerAdapter(Context context) {
        // A non-Activity context leaves activity null; building pages needs only the inflater.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = inflater.inflate(R.layout.activity_add_touch_tutorial, null);
        ViewPager pager = (ViewPager) container;
        pager.addView(view);

        return view;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public void destroyItem(View container, int position, Object view) {
        ((ViewPager) container).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
