/*
 * Builds the help screen, whose three tappable rows each open a separate activity for contact,
 * frequently asked questions or the process center, and reports a screen view each time the
 * fragment starts. On resume it reaches into the hosting MainActivity to reset the menu icons and
 * set the top bar title. It therefore depends on that activity's public fields and methods, and on
 * being attached to it.
 */
package com.weldavel.controller.other;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.weldavel.R;
import com.weldavel.controller.MainActivity;
import com.weldavel.tools.AnalyticsHelper;

public class HelpFragment extends Fragment implements View.OnClickListener {

    LinearLayout contactButton;
    LinearLayout faqButton;
    LinearLayout processCenterButton;

    MainActivity mainActivity;

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        final View view = inflater.inflate( R.layout.fragment_help, container, false );

        // The cast throws ClassCastException if any other activity hosts the fragment. The
        // reference is kept so onResume can use it.
        mainActivity = ( MainActivity ) getActivity();

        contactButton = ( LinearLayout ) view.findViewById( R.id.help_contact );
        contactButton.setOnClickListener( this );
        faqButton = ( LinearLayout ) view.findViewById( R.id.help_faq );
        faqButton.setOnClickListener( this );
        processCenterButton = ( LinearLayout ) view.findViewById( R.id.process_center );
        processCenterButton.setOnClickListener( this );

        return view;

    }

    @Override
    public void onStart () {

        super.onStart();
        AnalyticsHelper.sendScreenView( "Yardım" );

    }

    @Override
    public void onClick ( View v ) {

        // Dispatches on the view id, so one listener serves all three rows. Clicks from any other
        // view fall through to default and do nothing.
        switch ( v.getId() ) {
            case R.id.help_contact: {
                startActivity( new Intent( getActivity(), ContactActivity.class ) );
                break;
            }
            case R.id.help_faq: {
                startActivity( new Intent( getActivity(), FaqActivity.class ) );
                break;
            }
            case R.id.process_center: {
                startActivity( new Intent( getActivity(), ProcessCenterActivity.class ) );
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onResume () {

        super.onResume();

        // The menu icons are hidden and animated first. The help icon is then made visible and its
        // label's animation is cleared, so the help entry ends up shown and static whatever
        // animateMenuItems did to it.
        mainActivity.hideMenuIcons();
        mainActivity.animateMenuItems();

        mainActivity.helpMenuImage.setVisibility( View.VISIBLE);
        mainActivity.helpMenuText.clearAnimation();
        mainActivity.openBarTextView( "SSS & İletişim" );

    }
}
