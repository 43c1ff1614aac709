/*
 * Runs a three-step, full-screen tutorial for adding a product to the cart by touch, driven by a
 * ViewPager. onCreate sizes the window, wires the views and plays the first step's halo and hand
 * fade-in. The page-change listener then swaps the instruction text for each selected page, resets
 * and repositions the hand and cart images, and moves the dots through updateIndicators. Selecting
 * page index 3 finishes the activity with a rotate transition, as does tapping the close button.
 */
package com.weldavel.controller.other;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.weldavel.R;

import android.support.v4.view.ViewPager.OnPageChangeListener;

public class AddTouchTutorialActivity extends Activity implements View.OnClickListener{
	
	/* Public fields */
	public TextView instructionText;
	/* Private fields */
	private ImageButton closeButton;
	private ViewPager viewPager;
	private ImageView indicator1,indicator2,indicator3;
	
	
	//hand view 
	ImageView hand;
	ImageView addCartStatic;
	//dynamic button
	ImageView addCartDynamic;
	//halo view
	ImageView halo;
	//rootview
	RelativeLayout parentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_page_add_touch);
		
		// Copies the current window attributes so that only width and height change, which
		// stretches the window to fill the screen.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(getWindow().getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		instructionText = (TextView) findViewById(R.id.textView3);
		hand = (ImageView) findViewById(R.id.hand);
		addCartDynamic = (ImageView) findViewById(R.id.add_cart_dynamic);
		addCartStatic = (ImageView) findViewById(R.id.add_cart_static);
		closeButton = (ImageButton) findViewById(R.id.tutorial_close);
		closeButton.setOnClickListener(this);
		halo = (ImageView) findViewById(R.id.tutorial_halka);
		parentLayout = (RelativeLayout) findViewById(R.id.tutorial_parent_layout);
		
		
		viewPager = (ViewPager) findViewById(R.id.tutorial_viewpager_touch);
		AddTouchTutorialPagerAdapter adapter = new AddTouchTutorialPagerAdapter(AddTouchTutorialActivity.this);
		viewPager.setAdapter(adapter);
		indicator1 = (ImageView) findViewById(R.id.tutorial_dot1);
		indicator2 = (ImageView) findViewById(R.id.tutorial_dot2);
		indicator3 = (ImageView) findViewById(R.id.tutorial_dot3);
		// One HTML string per step, indexed by page positions 0 to 2; Html.fromHtml renders the
		// bold tag in the second step.
		final String[] instructions= {"Sepete eklemek istediğiniz ürünün üstüne parmağınızı basılı tutun.","Parmağınızı basılı tutmaya devam ederek <b> \"Sepete Ekle\" </b> butonuna doğru sürükleyin.","Butonun rengi değiştiğinde parmağınızı kaldırabilirsiniz. Ürün sepete eklendi."};
		final Animation handAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hand);
		final Animation handFadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hand_fade_in);
		final Animation haloAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.halka_anim);
		// Pixels per density-independent pixel, used to turn the dp offsets below into pixels.
		final float scale = getResources().getDisplayMetrics().density;
		final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) hand.getLayoutParams();
		addCartDynamic.setVisibility(View.INVISIBLE);
		addCartStatic.setVisibility(View.INVISIBLE);
		halo.startAnimation(haloAnim);
		// Edits the hand's own layout params object in place, so the value takes effect on its
		// next layout.
		layoutParams.leftMargin = 0;
		hand.startAnimation(handFadeInAnim);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				// This is the same params object the hand holds, so margins carry over between
				// pages unless overwritten: the page 1 right margin is never reset, and page 0
				// changes only the left margin.
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) hand.getLayoutParams();
				// Index 3 comes after the last instruction page, so swiping onto it closes the
				// tutorial instead of indexing past the end of instructions.
				if(position == 3)
				{
					overridePendingTransition(R.anim.rotate_in,R.anim.rotate_out);
					AddTouchTutorialActivity.this.finish();
				}
				else
				{
					instructionText.setText(Html.fromHtml(instructions[position]));
				
				switch(position)
				{
				
					case 0:
					// Each page first clears running animations so one started on an earlier page
					// does not continue over the new layout.
					hand.clearAnimation();addCartDynamic.clearAnimation();
					addCartDynamic.setVisibility(View.INVISIBLE);
					addCartStatic.setVisibility(View.INVISIBLE);
					halo.startAnimation(haloAnim);
					// Unlike the other pages, this margin is 40 raw pixels and is not scaled by
					// density.
					layoutParams.leftMargin = 40;
					hand.startAnimation(handFadeInAnim);
						break;
					case 1:
						hand.clearAnimation();;addCartDynamic.clearAnimation();
						// The cast applies after the multiplication, so a density of 2.625 gives
						// 78 for 30, not 60.
						layoutParams.rightMargin = (int)(scale*30);
						layoutParams.leftMargin = 0;
						// At density 2.0 this gives a top margin of 140 pixels, with a right
						// margin of 60.
						layoutParams.topMargin = (int)(scale*70);
						hand.setLayoutParams(layoutParams);
						hand.setVisibility(View.VISIBLE);
						addCartStatic.setVisibility(View.VISIBLE);
						addCartDynamic.setVisibility(View.INVISIBLE);
						hand.startAnimation(handAnim);
						break;
					case 2:
						hand.clearAnimation();addCartDynamic.clearAnimation();
						hand.setVisibility(View.VISIBLE);
						ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) hand.getLayoutParams();
						// The cast truncates before negation: density 2.625 gives 131.25, then
						// 131, then -131, shifting the hand left.
						layoutParams2.leftMargin = -(int)(scale*50);
						layoutParams2.topMargin=(int)(scale*30);
						hand.setLayoutParams(layoutParams2);
						addCartStatic.setVisibility(View.INVISIBLE);
						addCartDynamic.setVisibility(View.VISIBLE);
						break;
					default:break;
				}
				updateIndicators(position);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.tutorial_close:
				finish();
				break;
		}
	}
	/**
	 * Resets all three dots to white, then blackens the one for position; a position outside 0 to
	 * 2 leaves all three white.
	 */
	final void updateIndicators(int position){
		indicator1.setImageResource(R.drawable.tutorial_indicator_white);
		indicator2.setImageResource(R.drawable.tutorial_indicator_white);
		indicator3.setImageResource(R.drawable.tutorial_indicator_white);
		switch (position){
		case 0:indicator1.setImageResource(R.drawable.tutorial_indicator_black);break;
		case 1:indicator2.setImageResource(R.drawable.tutorial_indicator_black);break;
		case 2:indicator3.setImageResource(R.drawable.tutorial_indicator_black);break;
		}
	}
	@Override
    protected void onResume() {
	    super.onResume();
	    // Forwards resume and pause to the Adjust SDK for session tracking.
	    Adjust.onResume();
	    overridePendingTransition(R.anim.rotate_in,R.anim.rotate_out);
	}

	@Override
    protected void onPause() {
	    super.onPause();
	    Adjust.onPause();
	}
	@Override
	protected void onStop() {
	    super.onStop();
	}
}
