/*
 * Pages through a list of image attributes in a ViewPager, with one zoomable TouchImageView per
 * page loading the attribute's original image URL. Each page's view is also the key returned to
 * the pager. So isViewFromObject is an identity check, and destroyItem removes that same view. If
 * a click listener is set before a page is created, clicks on that page report its position.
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
import com.weldavel.views.TouchImageView;

import java.util.ArrayList;

public class ZoomImagePagerAdapter extends PagerAdapter {

    ArrayList<Attribute> images;
    Context context;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    ZoomImageClickListener itemClickListener;

    public ZoomImagePagerAdapter(Context context, ArrayList<Attribute> images) {
        this.images = images;
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (object);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        // Created in code to fill the pager and fit-centered; no layout is inflated.
        TouchImageView imageView = new TouchImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageLoader.displayImage(images.get(position).getOriginalImageUrl(), imageView, new EmptyImageListener());
        // The listener is read when the page is built, so a listener set later reaches only pages
        // created after that.
        if (itemClickListener != null)
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(position);
                }
            });
        imageView.setTag(position);
        ((ViewPager) container).addView(imageView, 0);
        // Returned as the page key that isViewFromObject compares against.
        return imageView;
    }

}
