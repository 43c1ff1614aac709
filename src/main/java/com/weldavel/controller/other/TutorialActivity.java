/*
 * Shows a full-screen paged tutorial with previous, next and close buttons and a row of six
 * indicator dots. A page change listener records the current page, toggles the arrow buttons and
 * calls updateIndicator, which highlights one dot and reports a screen view for that page. The
 * arrow buttons move the pager relative to the recorded page. Session state can hide the sixth
 * dot, and the activity reports resume and pause to the Adjust SDK.
 */
package com.weldavel.controller.other;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.adjust.sdk.Adjust;
import com.weldavel.R;
import com.weldavel.adapter.TutorialPagerAdapter;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.tools.AnalyticsHelper;

public class TutorialActivity extends Activity implements View.OnClickListener {

    /**
     * These fields are package-visible so the page change listener can read the pager, buttons and
     * currentPage directly.
     */
    ViewPager            viewPager;
    private ImageButton  closeButton;
    private ImageView    dot1, dot2, dot3, dot4, dot5, dot6;
    ImageButton prevButton, nextButton;
    /**
     * Starts at 0 and is updated only by the page change listener. The prev and next buttons step
     * from this value.
     */
    int currentPage;


    @Override
    protected void onCreate ( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_tutorial );

        // Copies the current window attributes and changes only width and height to MATCH_PARENT,
        // so every other attribute is kept.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom( getWindow().getAttributes() );
        params.width  = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes( params );

        closeButton = ( ImageButton ) findViewById( R.id.tutorial_close );
        closeButton.setOnClickListener( this );

        viewPager = ( ViewPager ) findViewById( R.id.tutorial_viewpager );

        final TutorialPagerAdapter adapter = new TutorialPagerAdapter( this );
        viewPager.setAdapter( adapter );

        dot1 = ( ImageView ) findViewById( R.id.tutorial_dot1 );
        dot2 = ( ImageView ) findViewById( R.id.tutorial_dot2 );
        dot3 = ( ImageView ) findViewById( R.id.tutorial_dot3 );
        dot4 = ( ImageView ) findViewById( R.id.tutorial_dot4 );
        dot5 = ( ImageView ) findViewById( R.id.tutorial_dot5 );
        dot6 = ( ImageView ) findViewById( R.id.tutorial_dot6 );
        // Only the sixth dot is hidden here, and the adapter still decides how many pages the
        // pager has.
        if ( WeldavelApplication.getInstance().getSession().isLastTutorialPageHidden() )
            dot6.setVisibility( View.GONE );

        // The listener reads prevButton and nextButton only when a page is selected, not at
        // registration, so looking them up below is early enough.
        viewPager.setOnPageChangeListener( new TutorialActivity$1( this ) );

        prevButton = ( ImageButton ) findViewById( R.id.tutorial_prev );
        prevButton.setOnClickListener( this );
        nextButton = ( ImageButton ) findViewById( R.id.tutorial_next );
        nextButton.setOnClickListener( this );

    }

    @Override
    public void onClick ( View v ) {

        switch ( v.getId() ) {
            case R.id.tutorial_prev: {
                // The target comes from currentPage, which the listener updates as soon as the new
                // page is selected.
                viewPager.setCurrentItem( currentPage - 1, true );
                break;
            }
            case R.id.tutorial_next: {
                viewPager.setCurrentItem( currentPage + 1, true );
                break;
            }
            case R.id.tutorial_close: {
                finish();
                break;
            }
            default:
                break;
        }

    }

    /**
     * Resets all six dots to white, then blackens the dot for pageIndex and reports that page's
     * screen view. An index outside 0 to 5 leaves every dot white and sends nothing. For example,
     * index 2 blackens dot3 and sends the third page's name.
     */
    final void updateIndicator ( final int pageIndex ) {

        dot1.setImageResource( R.drawable.tutorial_indicator_white );
        dot2.setImageResource( R.drawable.tutorial_indicator_white );
        dot3.setImageResource( R.drawable.tutorial_indicator_white );
        dot4.setImageResource( R.drawable.tutorial_indicator_white );
        dot5.setImageResource( R.drawable.tutorial_indicator_white );
        dot6.setImageResource( R.drawable.tutorial_indicator_white );

        switch ( pageIndex ) {
            case 0: {
                dot1.setImageResource( R.drawable.tutorial_indicator_black );
                AnalyticsHelper.sendScreenView( "Taze Beslenin, İyi Yaşayın" );
                break;
            }
            case 1: {
                dot2.setImageResource( R.drawable.tutorial_indicator_black );
                AnalyticsHelper.sendScreenView( "Kırmızı Ette İddialıyız" );
                break;
            }
            case 2: {
                dot3.setImageResource( R.drawable.tutorial_indicator_black );
                AnalyticsHelper.sendScreenView( "Mevsiminde, Organik Meyve Sebze" );
                break;
            }
            case 3: {
                dot4.setImageResource( R.drawable.tutorial_indicator_black );
                AnalyticsHelper.sendScreenView( "Tüm Alışverişleriniz Tek Yerden" );
                break;
            }
            case 4: {
                dot5.setImageResource( R.drawable.tutorial_indicator_black );
                AnalyticsHelper.sendScreenView( "Siparişiniz Bize Emanet" );
                break;
            }
            case 5: {
                dot6.setImageResource( R.drawable.tutorial_indicator_black );
                AnalyticsHelper.sendScreenView( "Gelin Tanışalım" );
                break;
            }
        }

    }

    @Override
    protected void onResume () {

        super.onResume();
        // Pairs with Adjust.onPause below, so the SDK is told each time the activity enters and
        // leaves the foreground.
        Adjust.onResume();

    }

    @Override
    protected void onPause () {

        super.onPause();
        Adjust.onPause();

    }

}
