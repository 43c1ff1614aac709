/*
 * Pages through product images, one fit-centered ImageView per Attribute, loaded from its detail
 * image URL. An ItemClickListener set before a page is built makes taps on that page report its
 * position. Each page is tagged with its position and serves as its own key.
 */
package com.weldavel.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weldavel.model.Attribute;
import com.weldavel.tools.EmptyImageListener;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    ArrayList<Attribute> images;
    Context context;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    ItemClickListener itemClickListener;

    /**
     * Only pages instantiated after this call get the tap handler; passing null leaves new pages
     * without one.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public ImagePagerAdapter(Context context, ArrayList<Attribute> images) {
        this.images = images;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        ImageView image = new ImageView(context);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageLoader.displayImage(images.get(position).getDetailImageUrl(), image, new EmptyImageListener());

        if (itemClickListener != null) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the adapter position captured when this page was built.
                    itemClickListener.onItemClick(position);
                }
            });
        }
        // Tagging with the position makes the page findable by position, for example through
        // ViewPager.findViewWithTag.
        image.setTag(position);
        ((ViewPager) container).addView(image, 0);

        return image;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
