/*
 * Serves the three checkout steps, address, schedule and payment, as pager pages in that order.
 * Each step's fragment is created once with the adapter, getItem hands back that same instance for
 * its position, and getStep2Fragment exposes the schedule instance to callers.
 */
package com.weldavel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.weldavel.controller.checkout.CheckoutAddressFragment;
import com.weldavel.controller.checkout.CheckoutPaymentFragment;
import com.weldavel.controller.checkout.CheckoutScheduleFragment;

public class CheckoutPagerAdapter extends FragmentStatePagerAdapter {
    private CheckoutAddressFragment step1Fragment = new CheckoutAddressFragment();
    private CheckoutScheduleFragment step2Fragment = new CheckoutScheduleFragment();
    private CheckoutPaymentFragment step3Fragment = new CheckoutPaymentFragment();

    public CheckoutPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 2 leave f null; getCount limits the pager to those three
        // positions.
        Fragment f = null;
        switch (position) {
            case 0:
                f = step1Fragment;
                break;
            case 1:
                f = step2Fragment;
                break;
            case 2:
                f = step3Fragment;
                break;
        }
        return f;
    }

    @Override
    public int getCount() {
        return 3;
    }

    public CheckoutScheduleFragment getStep2Fragment() {
        return step2Fragment;
    }
}
