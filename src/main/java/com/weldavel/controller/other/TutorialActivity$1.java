/*
 * Keeps the tutorial's recorded page, arrow buttons and indicator dots in step with page changes,
 * and ends the activity when the final page is reached.
 */
package com.weldavel.controller.other;

import android.support.v4.view.ViewPager;
import android.view.View;

class TutorialActivity$1 implements ViewPager.OnPageChangeListener {
    final TutorialActivity activity;

   TutorialActivity$1(TutorialActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageSelected(final int pos) {
        activity.currentPage = pos;
        if (pos == 0) activity.prevButton.setVisibility(View.GONE);
        else activity.prevButton.setVisibility(View.VISIBLE);
        // With N pages, next is hidden one before the final page, e.g. on page 5 of 7, since the
        // final page only closes the tutorial.
        if (pos == activity.viewPager.getAdapter().getCount() - 2) activity.nextButton.setVisibility(View.GONE);
        else activity.nextButton.setVisibility(View.VISIBLE);
        // Reaching the last page closes the tutorial
        if (pos == activity.viewPager.getAdapter().getCount() - 1) {
            activity.finish();
        }
        // This still runs after finish is requested, so the dots and the screen-view report also
        // cover the final page index.
        activity.updateIndicator(pos);
    }

    @Override
    public void onPageScrolled(final int pos, final float posOffset, final int posOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(final int pos) {
    }
}
