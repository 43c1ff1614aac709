/*
 * Callback that ImagePagerAdapter uses to report the position of a tapped image page.
 */
package com.weldavel.adapter;

public interface ItemClickListener {
    void onItemClick(int position);
}
