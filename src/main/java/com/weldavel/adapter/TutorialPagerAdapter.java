/*
 * Builds the tutorial pager from two parallel lists of drawable ids, one for each page's text
 * image and one for its picture, inflating a tutorial_page layout per page. Logged-out users get
 * an extra sixth page whose button and link let them leave the tutorial. Both lists end with a 0
 * entry for a final page with no drawables and a transparent background. The session is read in
 * the constructor and again per page, so a login change after construction alters button
 * visibility but not the page count.
 */
package com.weldavel.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldavel.R;
import com.weldavel.controller.WeldavelApplication;

import java.util.ArrayList;

public class TutorialPagerAdapter extends PagerAdapter {
    /**
     * Null when the context is not an Activity, in which case the button and link do nothing.
     */
    Activity activity;
    LayoutInflater inflater;
    /**
     * Parallel to imageIds: index i of both lists is page i, and this list's size is the page
     * count.
     */
    ArrayList<Integer> textImageIds;
    ArrayList<Integer> imageIds;


    public TutorialPagerAdapter(Context context) {

        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        textImageIds = new ArrayList<Integer>();
        textImageIds.add(R.drawable.tutorial_1_text);
        textImageIds.add(R.drawable.tutorial_2_text);
        textImageIds.add(R.drawable.tutorial_3_text);
        textImageIds.add(R.drawable.tutorial_4_text);
        textImageIds.add(R.drawable.tutorial_5_text);
        // Logged out, both lists get six drawables plus the 0 entry, so getCount is 7; logged in,
        // it is 6.
        if (!WeldavelApplication.getInstance().getSession().isLoggedIn()) {
            textImageIds.add(R.drawable.tutorial_6_text);
        }
        // setImageResource(0) shows no image, so this entry yields the empty final page.
        textImageIds.add(0);
        imageIds = new ArrayList<Integer>();
        imageIds.add(R.drawable.tutorial_1_image);
        imageIds.add(R.drawable.tutorial_2_image);
        imageIds.add(R.drawable.tutorial_3_image);
        imageIds.add(R.drawable.tutorial_4_image);
        imageIds.add(R.drawable.tutorial_5_image);
        // Must match the check above so the two lists stay the same length.
        if (!WeldavelApplication.getInstance().getSession().isLoggedIn()) {
            imageIds.add(R.drawable.tutorial_6_image);
        }
        imageIds.add(0);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with a null parent, so the root's layout params from the XML are not applied
        // before addView.
        View itemView = inflater.inflate(R.layout.tutorial_page, null);
        ImageView textImage = (ImageView) itemView.findViewById(R.id.tutorial_text);
        textImage.setImageResource(textImageIds.get(position));
        ImageView image = (ImageView) itemView.findViewById(R.id.tutorial_image);
        image.setImageResource(imageIds.get(position));
        Button tutorialButton = (Button) itemView.findViewById(R.id.tutorial_button);
        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    // Finishes with result code 312, while the link below finishes without setting
                    // a result.
                    activity.setResult(312);
                    activity.finish();
                }

            }
        });
        TextView tutorialLink = (TextView) itemView.findViewById(R.id.tutorial_link);
        tutorialLink.setPaintFlags(tutorialLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tutorialLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    activity.finish();
                }

            }
        });


        // Logged out, getCount() - 2 is 5, the sixth of seven pages and the last with drawables;
        // only there are the button and link shown.
        if(position == (getCount() - 2) && !WeldavelApplication.getInstance().getSession().isLoggedIn()){
            tutorialButton.setVisibility(View.VISIBLE);
            tutorialLink.setVisibility(View.VISIBLE);
        } else {
            tutorialButton.setVisibility(View.GONE);
            tutorialLink.setVisibility(View.GONE);
        }

        View layout = itemView.findViewById(R.id.tutorial_layout);
        // Only the empty final page, e.g. position 6 of 7 when logged out, gets a transparent
        // background; all others are white.
        if (position == getCount() - 1) {
            layout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            layout.setBackgroundColor(Color.WHITE);
        }
        container.addView(itemView);
        return itemView;


    }

    @Override
    public int getCount() {
        return textImageIds.size();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
