package com.weldavel.views;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldavel.R;

import java.util.ArrayList;

/**
 * Row of dot indicators, one per pager page, with the selected page's dot drawn differently.
 */
public class PagerCircleStrip extends LinearLayout
{
	ViewPager viewPager;

	public PagerCircleStrip(Context context)
	{
		this(context, null);
	}

	int selectedPosition = -1;
	final int dotSize;

	public PagerCircleStrip(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Get resources from context
		Resources r = context.getResources();
		float density = r.getDisplayMetrics().density;
		setOrientation(HORIZONTAL);
		// Dots are 8 dp square, with half a dot of margin on each side; at density 2.0 that is 16
		// px dots spaced 16 px apart.
		dotSize = (int) (8 * density);
	}

	ArrayList<ImageView> indicators;

	/**
	 * Returns without changing the dots when the pager or its adapter is null, so the adapter must
	 * be set first. Each call adds another page listener to the pager.
	 */
	public void setViewPager(ViewPager vp)
	{
		viewPager = vp;
		if (viewPager == null)
		{
			return;
		}
		PagerAdapter adapter = vp.getAdapter();
		if (adapter == null)
		{
			return;
		}
		int count = adapter.getCount();

		// Remove all previous views and create a new set
		removeAllViews();

		// The dot list is rebuilt to match the adapter count at this moment; later changes to the
		// count are not followed.
		indicators = new ArrayList<ImageView>();

		// Create n number of circles
		for (int i = 0; i < count; i++)
		{
			// Create number of new ImageViews to represent our circles
			ImageView dot = new ImageView(getContext());
			if (i == 0)
			{
				dot.setImageResource(R.drawable.indicator_selected);
			} else
			{
				dot.setImageResource(R.drawable.indicator_unselected);
			}

			LayoutParams p = new LayoutParams(dotSize, dotSize);
			// Add spacing to our layout parameters
			p.leftMargin = dotSize / 2;
			p.rightMargin = dotSize / 2;
			// Apply parameters to our java object
			dot.setLayoutParams(p);
			// Add ImageView to dots
			indicators.add(dot);

			// Add our ImageViews to view
			addView(dot);

		}

		// Set default selected
		selectedPosition = 0;

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			// Once selected update selected position
			@Override
			public void onPageSelected(int position)
			{
				// The previously selected dot is reset before the new one is marked, so exactly
				// one dot stays selected; position must be below the dot count.
				indicators.get(selectedPosition).setImageResource(R.drawable.indicator_unselected);
				indicators.get(selectedPosition).requestLayout();
				selectedPosition = position;
				indicators.get(selectedPosition).setImageResource(R.drawable.indicator_selected);
				indicators.get(selectedPosition).requestLayout();
				

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});
	}

}
