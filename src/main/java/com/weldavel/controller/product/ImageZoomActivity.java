/*
 * Shows a product's photos full screen in a pager with a circle indicator, inside a panel that can
 * be dragged down to close. The product and an optional start position come from the intent; with
 * no photos the pager gets one placeholder page. The swipe listener moves the panel through
 * setTopMargin and, on release, either springs it back with animateBack or closes it, using the
 * same third-of-display rule as the basket.
 */
package com.weldavel.controller.product;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.weldavel.R;
import com.weldavel.adapter.ZoomImagePagerAdapter;
import com.weldavel.model.Attribute;
import com.weldavel.model.Product;
import com.weldavel.tools.SwipeLayout;
import com.weldavel.views.PagerCircleStrip;
import com.weldavel.views.Swipeable;

import java.util.ArrayList;

public class ImageZoomActivity extends Activity {
    private Product product;
    private ViewPager viewPager;
    private PagerCircleStrip circleStrip;
    private ZoomImagePagerAdapter adapter;
    private RelativeLayout titleLayout;
    Display display;
    SwipeLayout swipeLayout;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(params);

        swipeLayout = (SwipeLayout) findViewById(R.id.image_zoom_layout);
        // The listener reads display only on release, so assigning display after it is set here
        // still works.
        swipeLayout.setSwipeListener(new Swipeable() {
            @Override
            public void onRelease() {
                // With a display height of 1920, a release above margin 640 springs back and one
                // at 640 or more closes the screen.
                if(((FrameLayout.LayoutParams)swipeLayout.getLayoutParams()).topMargin < display.getHeight() / 3) {
                    animateBack();
                } else {
                    closeActivity();
                }
            }

            @Override
            public boolean onDrag(float margin) {
                setTopMargin(margin);
                return false;
            }
        });

        display = getWindowManager().getDefaultDisplay();

        titleLayout = (RelativeLayout) findViewById(R.id.image_zoom_title);
        titleLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        backButton = (ImageButton) titleLayout.findViewById(R.id.header_addressImage);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Closes with the zoom-out animation, unlike a swipe, which slides down.
                overridePendingTransition(0, R.anim.zoom_out);
            }
        });

        viewPager = (ViewPager) findViewById(R.id.image_zoom_pager);
        circleStrip = (PagerCircleStrip) findViewById(R.id.image_zoom_circleStrip);
        // Without a "product" extra, the pager gets no adapter and stays empty.
        if (getIntent().hasExtra("product")) {
            product = (Product) getIntent().getSerializableExtra("product");
            // With no photos, a single placeholder attribute is added so the pager shows one
            // page and the circle strip has something to display.
            if (product.getPhotos() == null || product.getPhotos().size() == 0) {
                ArrayList<Attribute> variants = new ArrayList<>();
                Attribute dummyAttr = new Attribute();
                dummyAttr.setDetailImageUrl("dummy");
                dummyAttr.setListImageUrl("dummy");
                dummyAttr.setOriginalImageUrl("dummy");
                variants.add(dummyAttr);
                adapter = new ZoomImagePagerAdapter(this, variants);
            } else {
                adapter = new ZoomImagePagerAdapter(this, product.getPhotos());
            }
            viewPager.setAdapter(adapter);
            circleStrip.setViewPager(viewPager);
            if (getIntent().hasExtra("imagePosition")) {
                // The position defaults to 0, the first photo, if the extra holds no int.
                viewPager.setCurrentItem(getIntent().getIntExtra("imagePosition", 0));
            }
        }

    }

    /**
     * Moves the panel down while it is dragged.
     */
    public void setTopMargin(float margin) {
        // Negative margins are ignored, so the panel cannot be dragged above the top.
        if(margin >= 0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) swipeLayout.getLayoutParams();
            params.topMargin = (int)margin;
            swipeLayout.setLayoutParams(params);
        }
    }

    public void animateBack() {
        // Runs from the current top margin back to 0 over 500 ms, each frame through setTopMargin.
        ValueAnimator anim = ValueAnimator.ofFloat(((FrameLayout.LayoutParams)swipeLayout.getLayoutParams()).topMargin, 0f);
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                setTopMargin((float)valueAnimator.getAnimatedValue());
            }
        });
        anim.start();
    }

    final void closeActivity() {
        finish();
        overridePendingTransition(0, R.anim.detail_slide_down);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle to the Adjust SDK, paired with onPause.
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }
}
