/*
 * Runs the app's main screen: a left drawer menu, a top bar that holds either a search field or a
 * title, a basket badge, and the main_frame container where screens are swapped in as fragments.
 * onCreate sends the user to SplashActivity unless the application already holds a root category.
 * Otherwise it wires the views, observes the user session, adds the home fragment, checks the
 * basket and current orders, and acts on the launching intent's "action" extra. Network requests
 * go through WeldavelClient, and their callbacks update views and shared fields such as lastOrder,
 * orderStatus and basketMerging. dispatchTouchEvent finishes drag gestures that are driven by the
 * public pressState and pressedProductId fields, which this class only reads or resets to zero.
 */
package com.weldavel.controller;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.LongSparseArray;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.weldavel.R;
import com.weldavel.adapter.SearchAdapter;
import com.weldavel.controller.list.BrandListFragment;
import com.weldavel.controller.list.CampaignListFragment;
import com.weldavel.controller.list.CategoryListFragment;
import com.weldavel.controller.list.ListsFragment;
import com.weldavel.controller.list.NewFlavorsFragment;
import com.weldavel.controller.list.SearchProductListFragment;
import com.weldavel.controller.list.SectionListFragment;
import com.weldavel.controller.list.SmartListFragment;
import com.weldavel.controller.other.HelpFragment;
import com.weldavel.controller.other.InviteFragment;
import com.weldavel.controller.other.NotificationCenterFragment;
import com.weldavel.controller.other.OrderOnRoadFragment;
import com.weldavel.controller.other.PreviousPurchasesFragment;
import com.weldavel.controller.other.RegisterActivity;
import com.weldavel.controller.other.SplashActivity;
import com.weldavel.controller.other.TutorialActivity;
import com.weldavel.controller.other.WebActivity;
import com.weldavel.controller.product.BasketActivity;
import com.weldavel.controller.product.DetailActivity;
import com.weldavel.controller.product.SortActivity;
import com.weldavel.controller.profile.CurrentOrdersFragment;
import com.weldavel.controller.profile.LoginActivity;
import com.weldavel.controller.profile.OrderPreparingFragment;
import com.weldavel.controller.profile.ProfileFragment;
import com.weldavel.controller.profile.ShoppingListsFragment;
import com.weldavel.model.CartLine;
import com.weldavel.model.CategoryNode;
import com.weldavel.model.IntNotifier;
import com.weldavel.model.LoginRequest;
import com.weldavel.model.Order;
import com.weldavel.model.Product;
import com.weldavel.model.ProductSummary;
import com.weldavel.model.UserSession;
import com.weldavel.network.WeldavelClient;
import com.weldavel.response.CartResponseHandler;
import com.weldavel.response.CurrentPurchasesResponseHandler;
import com.weldavel.response.LogoutResponseHandler;
import com.weldavel.response.NotificationCenterResponseHandler;
import com.weldavel.response.ProductAvailabilityResponseHandler;
import com.weldavel.response.ProductsFiltersResponseHandler;
import com.weldavel.response.WeldavelResponseHandler;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.tools.NotificationType;
import com.weldavel.tools.PushRegistration;
import com.weldavel.tools.WeldavelUtils;
import com.weldavel.views.LoadingDialog;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener, Observer {
	/**
	 * Set to true in onStart and false in onStop. fetchLastNotifications checks it before touching
	 * views, because its response can arrive after the activity has stopped. Being static, it is
	 * shared by every instance of this activity.
	 */
	static boolean isVisibleActivity = false;
	
	/**
	 * Milliseconds the text must stay unchanged before searchRunnable fires. Each qualifying
	 * change removes the pending run and posts it again. So typing "su" and then "t" 400 ms later
	 * moves the request to 1000 ms after the "t".
	 */
	private static final int SEARCH_DELAY = 1000;
	
	/**
	 * Assigned in onResume, not onCreate. onActivityResult and logoutFacebook therefore depend on
	 * onResume having run, which is why onActivityResult wraps its use in a try block.
	 */
	public SimpleFacebook facebookHelper;
	public SimpleFacebook facebookSession; // the same helper, as ProfileFragment$10 names it
	
	DrawerLayout drawerLayout;
	LinearLayout container;
	RelativeLayout menuDrawer;
	public FrameLayout menuLayout;
	public RelativeLayout arcLayout;
	
	public TextView helpMenuText;
	public TextView profileMenuText;
	public TextView notificationMenuText;
	public TextView inviteMenuText;
	public TextView pastOrdersMenuText;
	public TextView shoppingListsMenuText;
	public TextView sectionsMenuText;
	public TextView orderMenuText;
	TextView homeMenuText;
	TextView loginMenuText;
	TextView logoutMenuText;
	TextView tutorialMenuText;
	
	ImageView tdMoneyLineImage;
	ImageView loginMenuImage;
	ImageView logoutMenuImage;
	ImageButton facebookButton;
	ImageButton twitterButton;
	ImageButton googlePlusButton;
	ImageButton menuButton;
	ImageButton instagramButton;
	ImageButton pinterestButton;
	ImageButton youtubeButton;
	
	RelativeLayout basketLayout;
	RelativeLayout searchBoxLayout;
	RelativeLayout searchLayout;
	
	ProgressBar searchProgressBar;
	
	TextView barTextView;
	TextView basketInfo;
	EditText searchEditText;
	TextView searchHintText;
	public TextView tipContent;
	public TextView hamburgerInfo;
	public TextView tdPointFooter;
	public TextView drawerNotificationInfo;
	
	public ImageView profileMenuImage;
	public ImageView pastOrdersMenuImage;
	public ImageView notificationMenuImage;
	public ImageView inviteMenuImage;
	public ImageView orderMenuImage;
	ImageView homeMenuImage;
	public ImageView helpMenuImage;
	public ImageView sectionsMenuImage;
	ImageView tutorialMenuImage;
	
	public ImageView shoppingListsMenuImage;
	public ImageView trailImage;
	
	public ImageButton addressTipButton;
	public ImageButton addCartButton;
	
	ListView searchList;
	/**
	 * Created while the activity is being constructed, so it posts to the main thread's looper.
	 * That lets searchRunnable touch views directly.
	 */
	Handler searchHandler = new Handler();
	Button clearSearchButton;
	
	private LinearLayout tdMoneyWrapper;
	public LinearLayout tooltipLayout;
	
	public FrameLayout closeTooltipLayout;
	// The tip's button, text and overlay again, under the names ProfileFragment$13 and $36 use.
	public View tooltipArrow, tooltipContainer;
	public TextView tooltipText;
	
	HomeFragment homeFragment;
	ProfileFragment profileFragment;
	HelpFragment helpFragment;
	InviteFragment referralFragment;
	NotificationCenterFragment notificationFragment;
	CurrentOrdersFragment orderTrackingFragment;
	PreviousPurchasesFragment pastOrdersFragment;
	OrderOnRoadFragment onTheWayFragment;
	OrderPreparingFragment preparingFragment;
	CampaignListFragment campaignsFragment;
	NewFlavorsFragment newFlavorsFragment;
	ListsFragment smartListsFragment;
	SectionListFragment sectionsFragment;
	ShoppingListsFragment shoppingListsFragment;
	
	public IntNotifier cartBadge;
	/**
	 * Analytics label for the current screen. It starts as "Anasayfa", openCategory and
	 * openProductList overwrite it, and addToCart and sendProductReminder report it. Opening other
	 * screens does not reset it.
	 */
	public String currentPage = "Anasayfa";
	
	/**
	 * Holds the line most recently cached by a successful addToCart.
	 */
	public CartLine cartLine;
	/**
	 * Id of the product under an active drag. dispatchTouchEvent builds the request product from
	 * it, and addToCart uses it to look up the cached line.
	 */
	public long pressedProductId;
	/**
	 * Upper bound that addToCart enforces when it increases an already cached line.
	 */
	public int maxQuantity;
	/**
	 * When true, a drop on the button adds to the cart and uses the sepete_ekle drawables. When
	 * false, it sends a product reminder and uses the notice drawables.
	 */
	public boolean addCartMode=true;
	/**
	 * Zero means no drag is in progress. dispatchTouchEvent acts on a release only when this is 1,
	 * and then resets it to zero.
	 */
	public int pressState = 0;
	/**
	 * Result of the hit test made at the last qualifying release.
	 */
	public boolean isOverButton = false;
	
	ArrayList<Product> searchResults;
	PushRegistration pushRegistration;
	LoadingDialog loadingDialog;
	/**
	 * Loaded lazily on the first hover in isOverAddButton and reused afterwards.
	 */
	Animation buttonAnimation;
	/**
	 * One animation instance is shared by every dimmed drawer entry.
	 */
	AlphaAnimation dimAnimation;
	
	/**
	 * Used only before Honeycomb: the X position where the next slide animation starts, so each
	 * step continues from where the previous one left the content.
	 */
	float translationOffset =0;
	/**
	 * Event time of the last ACTION_DOWN. ACTION_UP compares against it to require a hold longer
	 * than 500 ms.
	 */
	long pressTime = 0;
	/**
	 * Set by the fetchCurrentOrders callbacks: 1 means on the way, 2 means preparing, and 0 means
	 * the order list. openOrderTracking uses it to pick the screen.
	 */
	int orderStatus = 0;
	
	/**
	 * Stops every move event from restarting the hover animation while the finger stays over the
	 * button.
	 */
	boolean buttonHovered=false;
	boolean orderOnTheWay=false;
	boolean basketMerging=false;
	
	/**
	 * The order handed to the on-the-way and preparing fragments when they are opened.
	 */
	public Order lastOrder=null;
	public Order selectedOrder; // picked in the current-orders list (CurrentOrdersFragment$1)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		/*
		   *  For SplashActivity check
		   */
		
		if(WeldavelApplication.getInstance()!=null && WeldavelApplication.getInstance().getRootCategory()!=null){
			// Only reached when the application already holds a root category. Otherwise the else
			// branch starts SplashActivity and finishes, leaving every view field here unset.
			drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
			container = (LinearLayout) findViewById(R.id.main_container);
			menuDrawer = (RelativeLayout) findViewById(R.id.main_menu_layout);
			// Opening the drawer refreshes current orders for a logged-in user without opening any
			// screen, and logs a screen view. Sliding shifts the content to the right to follow
			// the drawer.
			drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener(){
				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					if(WeldavelApplication.getInstance().getSession().isLoggedIn())
					fetchCurrentOrders(false);
					AnalyticsHelper.sendScreenView("Sol Menü");
				}
				
				@SuppressLint("NewApi")
				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
					// The offset is the drawer width times the open fraction. For example, a 300
					// px drawer that is half open (0.5) shifts the content by 150 px.
					float moveFactor = (menuDrawer.getWidth() * slideOffset);
						// From API 11 translationX moves the view itself. Older versions fake it
						// with a zero-length, fill-after animation from the previous offset to the
						// new one.
						if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.HONEYCOMB){
							container.setTranslationX(moveFactor);
						}
						else{
							TranslateAnimation anim = new TranslateAnimation(translationOffset, moveFactor, 0.0f, 0.0f);
							anim.setDuration(0);
							anim.setFillAfter(true);
							container.startAnimation(anim);
							translationOffset = moveFactor;
						}
					}
			});
			trailImage=(ImageView) findViewById(R.id.trail);
			menuLayout = (FrameLayout) findViewById(R.id.menu_layout);
			addCartButton=(ImageButton) findViewById(R.id.common_add_cart);
			closeTooltipLayout=(FrameLayout) findViewById(R.id.close_tooltip);
			addressTipButton=(ImageButton) findViewById(R.id.open_address_tip_after);
			// Tapping the dimmed overlay hides the tooltip and its content together.
			closeTooltipLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						closeTooltipLayout.setVisibility(View.GONE);
				}
			});
			tooltipLayout=(LinearLayout) findViewById(R.id.tooltip_linear);
			arcLayout=(RelativeLayout) findViewById(R.id.arc_layout);
			// Must run before showLoggedInMenu or showLoggedOutMenu, which use the menu views it
			// looks up. It also builds dimAnimation, which those methods apply.
			initDrawerMenu();
			tdMoneyWrapper=(LinearLayout) findViewById(R.id.td_money_wrapper);
			tdMoneyLineImage=(ImageView) findViewById(R.id.td_money_line_img);
			tdPointFooter=(TextView) findViewById(R.id.menu_left_profile_td_point_footer);
			// The money views are looked up just above because showLoggedOutMenu hides them. Both
			// menu methods clear the back stack, and showLoggedInMenu also requests the basket.
			if(WeldavelApplication.getInstance().getSession().isLoggedIn())
				showLoggedInMenu();
			else 
				showLoggedOutMenu();
			barTextView = (TextView) findViewById(R.id.main_activityBarText);
			// Sets up the search field's three listeners; the overlay and list they use are looked
			// up below before any input can arrive.
			initSearchBar();
			// From here on, until onDestroy, every session change calls update, which rebuilds the
			// menu and clears the back stack.
			WeldavelApplication.getInstance().getSession().addObserver(this);
			basketLayout = (RelativeLayout) findViewById(R.id.main_basket);
			basketLayout.setOnClickListener(this);
			basketInfo = (TextView) findViewById(R.id.main_basketInfo);
			searchBoxLayout = (RelativeLayout) findViewById(R.id.main_searchBox);
			searchBoxLayout.setOnClickListener(this);
			searchList = (ListView) findViewById(R.id.main_searchList);
			tipContent=(TextView) findViewById(R.id.tip_content);
			tooltipArrow=addressTipButton;
			tooltipText=tipContent;
			tooltipContainer=closeTooltipLayout;
			// Created here and again in onResume when onPause has released it.
			loadingDialog = new LoadingDialog(this);
			// On recreation the fragment manager restores the existing fragments, so adding home
			// again would stack a second copy. In that case homeFragment stays null until openHome
			// or updateBasketIcon creates one.
			if (savedInstanceState == null) {
				homeFragment= new HomeFragment();
				getSupportFragmentManager().beginTransaction().add(R.id.main_frame, homeFragment).commit();
			}
			checkBasket();
			if(WeldavelApplication.getInstance().getSession().isLoggedIn())
				fetchCurrentOrders(true);
			showTutorialOnce();
			pushRegistration = new PushRegistration(this);
			pushRegistration.register();
			// Referral and announcement actions are handled here. Delivery actions wait for the
			// order response above so that lastOrder is set first.
			handleIntentAction();
		} else {
			startActivity(new Intent(this, SplashActivity.class));
			finish();
		}
	}
	
	/**
	 * The flag is written before the tutorial starts, so leaving it early still counts as seen.
	 * Request code 312 is shared with the drawer entry, and a result of 312 leads onActivityResult
	 * to open registration.
	 */
	private void showTutorialOnce() {
		SharedPreferences pref = getSharedPreferences("tutorial", Context.MODE_PRIVATE);
        if(!pref.getBoolean("seen", false)){
        	pref.edit().putBoolean("seen", true).commit();
        	Intent intent = new Intent(this, TutorialActivity.class);
        	startActivityForResult(intent, 312);
        }
	}
	
	/**
	 * Wires the field so that the keyboard's search action opens full results, typing schedules a
	 * short suggestion list, and focus changes move the hint and show or hide the overlay.
	 */
	private void initSearchBar(){
		searchLayout= (RelativeLayout) findViewById(R.id.main_search_layout);
		searchHintText = (TextView) findViewById(R.id.main_search_hint); 	
		searchEditText = (EditText) findViewById(R.id.main_search);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	// Cancelling the pending suggestion request stops it from refilling the list
		        	// after the full results screen has replaced it. Clearing the text then hides
		        	// the clear button through the watcher.
		        	searchHandler.removeCallbacks(searchRunnable); 
		        	if(searchBoxLayout.getVisibility() == View.VISIBLE)
		        			searchBoxLayout.setVisibility(View.GONE);
		        	openSearchResults(searchEditText.getText().toString());
		        	searchEditText.setText("");
		        	searchEditText.clearFocus();
		            handled = true;
		        }
		        return handled;
		    }
		});
		searchEditText.addTextChangedListener(new TextWatcher() 
		{
		    @Override
		    public void afterTextChanged(Editable s) {
		    	// The clear button appears from one character and suggestions from two. For
		    	// example, "s" only shows the button, while "su" also schedules a request and
		    	// shows the overlay and list.
		    	if(s != null && s.length() > 0)
		        	clearSearchButton.setVisibility(View.VISIBLE);
		        else 
		        	clearSearchButton.setVisibility(View.GONE);
		    	if(s != null && s.length() > 1)
		        {
		        	// Removing before posting debounces the search: only the last change within
		        	// SEARCH_DELAY leads to a request.
		        	searchHandler.removeCallbacks(searchRunnable);
		        	searchHandler.postDelayed(searchRunnable, SEARCH_DELAY);
		        	searchBoxLayout.setVisibility(View.VISIBLE);
		        	searchList.setVisibility(View.VISIBLE);
		        }
				else
					searchList.setVisibility(View.GONE);
		    }
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Fresh hint parameters are built on each change, 34 dp tall with a 5 dp left
				// margin, so rules from the other state do not carry over.
				RelativeLayout.LayoutParams paramsHint = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, WeldavelUtils.dpToPx(34));
				paramsHint.setMargins(WeldavelUtils.dpToPx(5), 0, 0 ,0);
				RelativeLayout.LayoutParams paramsEdit = (RelativeLayout.LayoutParams) searchEditText.getLayoutParams();
				// With focus the hint is emptied and pinned left, the field sits to its right with
				// left gravity, and the overlay is shown.
				if(hasFocus) {
					searchHintText.setText("");
					paramsHint.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					paramsHint.addRule(RelativeLayout.CENTER_VERTICAL);
					searchHintText.setLayoutParams(paramsHint);
					paramsEdit.addRule(RelativeLayout.RIGHT_OF, R.id.main_search_hint);
					searchEditText.setLayoutParams(paramsEdit);
					searchEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					searchBoxLayout.setVisibility(View.VISIBLE);
				}else {
					searchHintText.setText("Ara");
					paramsHint.addRule(RelativeLayout.CENTER_IN_PARENT);
					searchHintText.setLayoutParams(paramsHint);
					// An anchor of 0 removes the RIGHT_OF rule, so the field is no longer placed
					// after the hint and can centre its text again.
					paramsEdit.addRule(RelativeLayout.RIGHT_OF, 0);
					searchEditText.setGravity(Gravity.CENTER);
					searchEditText.setLayoutParams(paramsEdit);
					searchBoxLayout.setVisibility(View.GONE);
				}
			}
		});
		searchProgressBar=(ProgressBar) findViewById(R.id.main_search_pb);
		clearSearchButton = (Button) findViewById(R.id.clearable_button_clear);
		// Only the text is emptied. The watcher then hides this button and the suggestion list.
		clearSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
			}
		});
}
	
	/**
	 * A new fragment is created for every query and added to the back stack, so back returns to
	 * the previous screen.
	 */
	public void openSearchResults(String query){
		SearchProductListFragment searchProductListFragment=SearchProductListFragment.newInstance(query);
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, searchProductListFragment).addToBackStack(null).commit();
	}
	
	/**
	 * Looks up every drawer entry, icon and social button, and sends their clicks to onClick.
	 */
	private void initDrawerMenu(){
		hamburgerInfo=(TextView) findViewById(R.id.main_hamburger_info);
		drawerNotificationInfo=(TextView) findViewById(R.id.main_drawer_notification_info);
		orderMenuText=(TextView) findViewById(R.id.menu_left_order);
		orderMenuText.setOnClickListener(this);
		homeMenuText=(TextView) findViewById(R.id.menu_left_home);
		homeMenuText.setOnClickListener(this);
		sectionsMenuText=(TextView) findViewById(R.id.menu_left_sections);
		sectionsMenuText.setOnClickListener(this);
		profileMenuText=(TextView) findViewById(R.id.menu_left_profile);
		profileMenuText.setOnClickListener(this);
		shoppingListsMenuText=(TextView) findViewById(R.id.menu_left_shopping_lists);
		shoppingListsMenuText.setOnClickListener(this);
		notificationMenuText=(TextView) findViewById(R.id.menu_left_notification_center);
		notificationMenuText.setOnClickListener(this);
		inviteMenuText=(TextView) findViewById(R.id.menu_left_invite);
		inviteMenuText.setOnClickListener(this);
		pastOrdersMenuText=(TextView) findViewById(R.id.menu_left_pastOrders);
		pastOrdersMenuText.setOnClickListener(this);
		helpMenuText=(TextView) findViewById(R.id.menu_left_help);
		helpMenuText.setOnClickListener(this);
		tutorialMenuText=(TextView)findViewById(R.id.menu_left_tutorial);
        tutorialMenuText.setOnClickListener(this);
		loginMenuText=(TextView) findViewById(R.id.menu_left_login);
		loginMenuText.setOnClickListener(this);
		logoutMenuText=(TextView) findViewById(R.id.menu_left_logout);
		logoutMenuText.setOnClickListener(this);
		orderMenuImage=(ImageView) findViewById(R.id.menu_left_orderimg);
		homeMenuImage=(ImageView) findViewById(R.id.menu_left_homeimg);
		sectionsMenuImage=(ImageView) findViewById(R.id.menu_left_sectionsimg);
		profileMenuImage=(ImageView) findViewById(R.id.menu_left_profileimg);
		inviteMenuImage=(ImageView) findViewById(R.id.menu_left_inviteimg);
		pastOrdersMenuImage=(ImageView) findViewById(R.id.menu_left_pastOrdersimg);
		helpMenuImage=(ImageView) findViewById(R.id.menu_left_helpimg);
		tutorialMenuImage=(ImageView) findViewById(R.id.menu_left_tutorialimg);
		shoppingListsMenuImage=(ImageView) findViewById(R.id.menu_left_shopping_lists_img);
		notificationMenuImage=(ImageView) findViewById(R.id.menu_left_notificationimg);
		loginMenuImage=(ImageView) findViewById(R.id.menu_left_loginimg);
		logoutMenuImage=(ImageView) findViewById(R.id.menu_left_logoutimg);
		facebookButton=(ImageButton) findViewById(R.id.menu_fb);
		facebookButton.setOnClickListener(this);
		twitterButton=(ImageButton) findViewById(R.id.menu_tw);
		twitterButton.setOnClickListener(this);
		googlePlusButton=(ImageButton) findViewById(R.id.menu_gp);
		googlePlusButton.setOnClickListener(this);
		instagramButton=(ImageButton) findViewById(R.id.menu_instagram);
		instagramButton.setOnClickListener(this);
		pinterestButton=(ImageButton) findViewById(R.id.menu_pinterest);
		pinterestButton.setOnClickListener(this);
		youtubeButton=(ImageButton) findViewById(R.id.menu_youtube);
		youtubeButton.setOnClickListener(this);
		menuButton= (ImageButton) findViewById(R.id.main_menu);
		menuButton.setOnClickListener(this);
		// From and to are both 0.6 with zero duration and fill-after, so this
		// just holds the views at 60% alpha. clearAnimation restores full opacity, which is how
		// the home entry is highlighted.
		dimAnimation= new AlphaAnimation(0.6f, 0.6f);
		dimAnimation.setDuration(0);
		dimAnimation.setFillAfter(true);
		// Dims each entry that is visible at this point, and the next line restores home to full
		// opacity so it stands out.
		animateMenuItems();
		homeMenuText.clearAnimation();
	}
	
	/**
	 * The response handler calls one of four callbacks. Purchases on the way set status 1, those
	 * being prepared set status 2, an active-purchase flag sets status 0 (the list screen), and no
	 * purchases hides the entry. Only onCreate passes openFragment as true.
	 */
	protected void fetchCurrentOrders(final boolean openFragment) { 
		try {
			WeldavelClient.get(this, "purchases/current", null, new CurrentPurchasesResponseHandler(){
				 
				@Override
				public void showPurchase(Order order) {
					orderMenuText.setText("SİPARİŞİNİZ YOLDA");
					orderMenuText.setVisibility(View.VISIBLE);
					// Dims the newly shown entry to match the other drawer items.
					orderMenuText.startAnimation(dimAnimation);
					lastOrder=order;
					orderStatus=1;
					orderOnTheWay=true;
					// handleDeliveryIntent opens tracking only when the launching intent's action
					// is PURCHASE_DELIVERY.
					if(lastOrder!=null && openFragment)
						handleDeliveryIntent();
				}
				@Override
				public void showSecondTypePurchase(Order order) {
					orderMenuText.setText("SİPARİŞİNİZ HAZIRLANIYOR");
					orderMenuText.setVisibility(View.VISIBLE);
					orderMenuText.startAnimation(dimAnimation);
					lastOrder=order;
					orderStatus=2;
					orderOnTheWay=false;
					if(lastOrder!=null && openFragment)
						handleDeliveryIntent();
				}
				@Override
				public void showNoPurchases() {
					orderMenuText.setVisibility(View.GONE);
					orderMenuText.clearAnimation();
				}
				@Override
				public void showHasActivePurchase(boolean hasActivePurchase) {
					orderOnTheWay=hasActivePurchase;
					if(hasActivePurchase){
						orderMenuText.setText("SİPARİŞİNİZ YOLDA");
					} else {
						orderMenuText.setText("SİPARİŞİNİZ HAZIRLANIYOR");
					}
					orderMenuText.setVisibility(View.VISIBLE);
					orderMenuText.startAnimation(dimAnimation);
					orderStatus=0;
					if(openFragment)
						handleDeliveryIntent();
				}
				@Override
				public void showError(String error) {
					timber.log.Timber.w("get request for purchases/current with error message: %s", error);
				}
			});
		} catch (Exception ex){
			timber.log.Timber.d(ex, "checkCurrentOrders Client Exception");
		}
	}
	
	/**
	 * Reads the field when it runs, so the query is whatever the field holds once the delay
	 * expires. It asks for the first 5 products at offset 0, using the sort value that
	 * SortActivity maps from "En İlgili".
	 */
	Runnable searchRunnable= new Runnable() {
		@Override
		public void run() {
			try {
				RequestParams params=new RequestParams();
				params.add("query", searchEditText.getText().toString());
				params.add("limit", "5");
				params.add("offset", "0");
				params.add("sort", SortActivity.getSortValue("En İlgili"));
				WeldavelClient.get(MainActivity.this, "products", params, new ProductsFiltersResponseHandler() {
					
					@Override
					public void handleFilteredProducts(ArrayList<Product> products, int sortId, boolean canOrder, 
							ArrayList<LoginRequest> brands, ArrayList<LoginRequest> categories, ArrayList<LoginRequest> allergens
							) { 
							// A non-empty result replaces the adapter and click listener. A null
							// or empty result hides the whole overlay instead of showing an empty
							// list.
							if(products != null && products.size() > 0) {
								searchResults=products;
								SearchAdapter searchAdapter= new SearchAdapter(MainActivity.this, searchResults);
								searchList.setAdapter(searchAdapter);
								searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
				    			{
				    				@Override
				    				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				    					Intent i = new Intent(MainActivity.this, DetailActivity.class);
				                        i.putExtra("page", "Arama");
				    					// Reads the field at click time. It matches the adapter
				    					// because both are set in the same callback. Details open
				    					// with request code 901 and page "Arama".
				    					i.putExtra("product", searchResults.get(position));
				    					startActivityForResult(i, 901);
				    				}
				    			});
							} else {
								searchBoxLayout.setVisibility(View.GONE);
							}
					}
					@Override
					public void handleError(String error) { 
						timber.log.Timber.w("get Request for products with error Message: %s", error);
					}
					@Override
					public void onStart() {
						// The list is made INVISIBLE rather than GONE, so it keeps its space while
						// the spinner shows.
						searchProgressBar.setVisibility(View.VISIBLE);
						searchList.setVisibility(View.INVISIBLE);
					}
					@Override
					public void onFinish() { 
						searchProgressBar.setVisibility(View.GONE);
						searchList.setVisibility(View.VISIBLE);
					}
				});
			} catch (Exception ex){
				timber.log.Timber.d(ex, "Weldavel Client Exception");
				// Mirrors onFinish so that a request that could not be built does not leave the
				// spinner showing.
				searchProgressBar.setVisibility(View.GONE);
				searchList.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.main_menu:
				// An open search overlay is dismissed before the drawer or basket takes over.
				if(searchBoxLayout.getVisibility() == View.VISIBLE)
					hideSearch();
				
				//Hide keyboard when open hamburger
				try{
					// Hiding the keyboard is wrapped so that any failure is only logged and the
					// drawer still opens.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				} catch(Exception ex){
					timber.log.Timber.d(ex,"InputMethodManager hideSoftInputFromWindow exception");
				}
				
				drawerLayout.openDrawer(Gravity.LEFT);
				break;
			case R.id.main_basket:
				if(searchBoxLayout.getVisibility() == View.VISIBLE)
					hideSearch();
				openBasket();
				break;
			// Tapping the dimmed overlay outside the field cancels the search.
			case R.id.main_searchBox:
				hideSearch();
				break;
			//#Navigation Drawer Menu Items
			case R.id.menu_left_order:
				// Which screen this opens depends on orderStatus, as last set by
				// fetchCurrentOrders.
				openOrderTracking();
				drawerLayout.closeDrawers();
				
				break;
			case R.id.menu_left_home:
				AnalyticsHelper.sendEvent("Hamburger İkonu", "Anasayfa", null, null, null);
				openHome();
				drawerLayout.closeDrawers();
				break;
			case R.id.menu_left_invite:
				openReferral();
				drawerLayout.closeDrawers();
				break;
			case R.id.menu_left_sections:
				AnalyticsHelper.sendEvent("Hamburger İkonu", "Reyonlar", null, null, null);
				openSections();
				drawerLayout.closeDrawers();
				break;
			case R.id.menu_left_profile:
				AnalyticsHelper.sendEvent("Hamburger İkonu", "Profil", null, null, null);
				openProfile();
				drawerLayout.closeDrawers();
				break;
			case R.id.menu_left_notification_center:
				AnalyticsHelper.sendEvent("Hamburger İkonu", "Bildirim Merkezi", null, null, null);
				openNotificationCenter();
				drawerLayout.closeDrawers();
				break;
			case R.id.menu_left_shopping_lists:
				AnalyticsHelper.sendEvent("Hamburger İkonu", "Alışveriş Listelerim", null, null, null);
				openShoppingLists();
				drawerLayout.closeDrawers();
				break;
			case R.id.menu_left_pastOrders:
				AnalyticsHelper.sendEvent("Hamburger İkonu", "Önceki Siparişlerim", null, null, null);
				openPastOrders();
				drawerLayout.closeDrawers();
				break;
			case R.id.menu_left_help:
				AnalyticsHelper.sendEvent("Hamburger İkonu", "Yardım/SSS", null, null, null);
				openHelp();
				drawerLayout.closeDrawers();
				break;
			case R.id.menu_left_tutorial:
				// Uses the same request code 312 as the first-run tutorial, so its result is
				// handled the same way.
				Intent intent = new Intent(this, TutorialActivity.class);
            	startActivityForResult(intent, 312);
            	drawerLayout.closeDrawers();
				break;
			case R.id.menu_left_login:
				AnalyticsHelper.sendEvent("Hamburger İkonu", "Giriş Yap", null, null, null);
				openLogin();
				drawerLayout.closeDrawers();
				break;
			case R.id.menu_left_logout:
				AnalyticsHelper.sendEvent("Hamburger İkonu", "Çıkış", null, null, null);
				// Only asks for confirmation; the logout itself happens on the positive button.
				confirmLogout();
				drawerLayout.closeDrawers();
				break;
			//Social Menu Items
			case R.id.menu_fb:
				drawerLayout.closeDrawers();
				AnalyticsHelper.sendEvent("Hamburger İkonu", "Facebook", null, null, null);
				WeldavelUtils.openFacebook(MainActivity.this);
				break;
			case R.id.menu_tw:
				drawerLayout.closeDrawers();
				AnalyticsHelper.sendEvent("Hamburger İkonu", "Twitter", null, null, null);
				WeldavelUtils.openTwitter(this);
				break;
			case R.id.menu_gp:
				drawerLayout.closeDrawers();
				AnalyticsHelper.sendEvent("Hamburger İkonu", "Google+", null, null, null);
				WeldavelUtils.openGooglePlus(this);
				break;
			case R.id.menu_pinterest:
				drawerLayout.closeDrawers();
				AnalyticsHelper.sendEvent("Hamburger İkonu", "Pinterest", null, null, null);
				WeldavelUtils.openPinterest(MainActivity.this);
				break;
			case R.id.menu_instagram:
				drawerLayout.closeDrawers();
				AnalyticsHelper.sendEvent("Hamburger İkonu", "Instagram", null, null, null);
				WeldavelUtils.openInstagram(MainActivity.this);
				break;
			case R.id.menu_youtube:
				drawerLayout.closeDrawers();
				AnalyticsHelper.sendEvent("Hamburger İkonu", "Youtube", null, null, null);
				WeldavelUtils.openYoutube(MainActivity.this); 
				break;
		}
	}

	/**
	 * Fragments are kept in fields and reused. If this one is already showing, detach followed by
	 * attach rebuilds its view in place; otherwise it replaces main_frame. Both paths add a back
	 * stack entry, so back returns to the previous screen.
	 */
	public void openShoppingLists() {  
		if(shoppingListsFragment==null)
			shoppingListsFragment = new ShoppingListsFragment();
		if(shoppingListsFragment.isVisible())
		getSupportFragmentManager().beginTransaction().detach(shoppingListsFragment).attach(shoppingListsFragment).addToBackStack(null).commit();
		else
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, shoppingListsFragment).addToBackStack(null).commit();
	}
	
	/**
	 * Also opened for referral intents, a pending invite, and a login result of 802.
	 */
	public void openReferral() {
		if(referralFragment==null)
			referralFragment = new InviteFragment();
		if(referralFragment.isVisible())
		getSupportFragmentManager().beginTransaction().detach(referralFragment).attach(referralFragment).addToBackStack(null).commit();
		else
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, referralFragment).addToBackStack(null).commit();
	}

	/**
	 * The target URL travels to WebActivity under the "WebUrl" extra.
	 */
	public void openWebUrl(String webUrl) {
		Intent openWebIntent = new Intent(this, WebActivity.class);
		openWebIntent.putExtra("WebUrl", webUrl);
		startActivity(openWebIntent);
	}
	
	/**
	 * One listener serves both buttons and switches on which button was pressed.
	 */
	private void confirmLogout() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case DialogInterface.BUTTON_POSITIVE:
					// The logout request and the push unregistration start together; neither waits
					// for the other.
					sendLogout();
					unregisterPushNotifications();
					AnalyticsHelper.sendScreenView("Çıkış yapmak istediğinizden emin misiniz?");
					dialog.dismiss();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
				break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Çıkış yapmak istediğinizden emin misiniz?")
		.setPositiveButton("Evet", listener)
		.setNegativeButton("Hayır", listener).show();
	}
	
	/**
	 * Sends a PUT to push-notifications/ followed by the device's ANDROID_ID, with empty
	 * parameters, and ignores the response.
	 */
	final void unregisterPushNotifications() {
		String apiMethod = "push-notifications/"+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		WeldavelClient.put(this, apiMethod, new RequestParams(), new WeldavelResponseHandler() {});
	}
	
	/**
	 * On success it logs out of Facebook, clears the back stack, clears the tracker's user id,
	 * opens home and re-checks the basket. onFinish dismisses the dialog after either outcome.
	 */
	final void sendLogout() {
		try {
			loadingDialog.show();
			WeldavelClient.get(this, "logout", new RequestParams(), new LogoutResponseHandler() {
				@Override
				public void onLogoutSuccess() {
					logoutFacebook();
					Toast.makeText(MainActivity.this, "Çıkış yapıldı.", Toast.LENGTH_SHORT).show();
					removeAllBackStack();
					WeldavelApplication.getInstance().clearTrackerUserId();
					openHome();
					checkBasket();
				}
				
				@Override
				public void handleError(String error, Throwable throwable){
					Toast.makeText(MainActivity.this, "Çıkış yapılamadı!", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					if(loadingDialog != null && loadingDialog.isShowing())
						loadingDialog.dismiss();
				}
			});
		} catch (Exception e) {
			timber.log.Timber.d(e, "sendLogout method Weldavel Client Exception");
			if(loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		}
	}
	
	/**
	 * Uses the helper assigned in onResume; the listener only logs the success.
	 */
	public void logoutFacebook() {
		 facebookHelper.logout(new OnLogoutListener() {
             @Override
             public void onLogout() {
                 Log.i("facebook logout", "success"); 
             }
         });
	}

	/**
	 * Same reuse pattern as openShoppingLists: refresh if the screen is already showing, otherwise
	 * replace it.
	 */
	private void openPastOrders() {
		if(pastOrdersFragment==null)
			pastOrdersFragment = new PreviousPurchasesFragment();
		if(pastOrdersFragment.isVisible())
		getSupportFragmentManager().beginTransaction().detach(pastOrdersFragment).attach(pastOrdersFragment).addToBackStack(null).commit();
		else
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, pastOrdersFragment).addToBackStack(null).commit();
	}
	
	/**
	 * Also opened from an ANNOUNCEMENT launch intent for a logged-in user.
	 */
	private void openNotificationCenter() {
		if(notificationFragment==null)
			notificationFragment = new NotificationCenterFragment();
		if(notificationFragment.isVisible())
		getSupportFragmentManager().beginTransaction().detach(notificationFragment).attach(notificationFragment).addToBackStack(null).commit();
		else
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, notificationFragment).addToBackStack(null).commit();
	}
	
	/**
	 * Same reuse-or-refresh pattern as openShoppingLists.
	 */
	private void openProfile() {
		if(profileFragment==null)
			profileFragment = new ProfileFragment();
		if(profileFragment.isVisible())
		getSupportFragmentManager().beginTransaction().detach(profileFragment).attach(profileFragment).addToBackStack(null).commit();
		else
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, profileFragment).addToBackStack(null).commit();
	}
	
	/**
	 * For example, after a response that set status 2, the drawer entry opens the preparing screen
	 * for lastOrder. Status 0 opens the order list using the same reuse pattern as the other
	 * screens.
	 */
	final void openOrderTracking() {
		if(orderStatus==1)
			openOnTheWay();
		else if(orderStatus==2)
			openPreparing();
		else{
			if(orderTrackingFragment==null)
				orderTrackingFragment=new CurrentOrdersFragment();
			if(orderTrackingFragment.isVisible())
			getSupportFragmentManager().beginTransaction().detach(orderTrackingFragment).attach(orderTrackingFragment).addToBackStack(null).commit();
			else
			getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, orderTrackingFragment).addToBackStack(null).commit();
		}
	}
	
	/**
	 * The order is updated on every call, but the fragment is replaced in only when it is not
	 * already visible. The analytics event is sent only when navigation happens.
	 */
	public void openOnTheWay() {
		if(onTheWayFragment==null)
			onTheWayFragment=new OrderOnRoadFragment();
		onTheWayFragment.purchase=lastOrder;
		if(!onTheWayFragment.isVisible()){
			AnalyticsHelper.sendEvent("Hamburger İkonu", "Siparişiniz Yolda", null, null, null);
			getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, onTheWayFragment).addToBackStack(null).commit();
		}
	}
	
	/**
	 * Opens the on-the-way or preparing screen for selectedOrder.
	 */
	public void handleFirstShippingStatus() {
		// openOnTheWay reads lastOrder, so the selection is copied there first. It also becomes
		// the order the drawer entry shows later.
		lastOrder=selectedOrder;
		openOnTheWay();
	}

	public void handleSecondShippingStatus() {
		// As above: openPreparing reads lastOrder, so the selected order is stored there first.
		lastOrder=selectedOrder;
		openPreparing();
	}

	/**
	 * Mirrors openOnTheWay, handing lastOrder to the fragment's order field.
	 */
	public void openPreparing() {
		if(preparingFragment==null)
			preparingFragment=new OrderPreparingFragment();
		preparingFragment.order=lastOrder;
		if(!preparingFragment.isVisible()){
			AnalyticsHelper.sendEvent("Hamburger İkonu", "Siparişiniz Hazırlanıyor", null, null, null);
			getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, preparingFragment).addToBackStack(null).commit();
		}
	}
	
	/**
	 * Dims only the entries that are visible; hidden entries keep whatever animation state they
	 * had.
	 */
	public void animateMenuItems(){
		if(orderMenuText.getVisibility()==View.VISIBLE)
			orderMenuText.startAnimation(dimAnimation);
		if(homeMenuText.getVisibility()==View.VISIBLE)
			homeMenuText.startAnimation(dimAnimation);
		if(sectionsMenuText.getVisibility()==View.VISIBLE)
			sectionsMenuText.startAnimation(dimAnimation);
		if(profileMenuText.getVisibility()==View.VISIBLE)
			profileMenuText.startAnimation(dimAnimation);
		if(notificationMenuText.getVisibility()==View.VISIBLE)
			notificationMenuText.startAnimation(dimAnimation);
		if(inviteMenuText.getVisibility()==View.VISIBLE)
			inviteMenuText.startAnimation(dimAnimation);
		if(shoppingListsMenuText.getVisibility()==View.VISIBLE)
			shoppingListsMenuText.startAnimation(dimAnimation);
		if(pastOrdersMenuText.getVisibility()==View.VISIBLE)
			pastOrdersMenuText.startAnimation(dimAnimation);
		if(helpMenuText.getVisibility()==View.VISIBLE)
			helpMenuText.startAnimation(dimAnimation);
		if(tutorialMenuText.getVisibility()==View.VISIBLE)
			tutorialMenuText.startAnimation(dimAnimation);
		if(loginMenuText.getVisibility()==View.VISIBLE)
			loginMenuText.startAnimation(dimAnimation);
		if(logoutMenuText.getVisibility()==View.VISIBLE)
			logoutMenuText.startAnimation(dimAnimation);
	}

	/**
	 * Hides each drawer icon that is currently visible; nothing here shows them again.
	 */
	public void hideMenuIcons() {
		if(orderMenuImage.getVisibility()==View.VISIBLE)
			orderMenuImage.setVisibility(View.GONE);
		if(homeMenuImage.getVisibility()==View.VISIBLE)
			homeMenuImage.setVisibility(View.GONE);
		if(sectionsMenuImage.getVisibility()==View.VISIBLE)
			sectionsMenuImage.setVisibility(View.GONE);
		if(profileMenuImage.getVisibility()==View.VISIBLE)
			profileMenuImage.setVisibility(View.GONE);
		if(shoppingListsMenuImage.getVisibility()==View.VISIBLE)
			shoppingListsMenuImage.setVisibility(View.GONE);
		if(inviteMenuImage.getVisibility()==View.VISIBLE)
			inviteMenuImage.setVisibility(View.GONE);
		if(pastOrdersMenuImage.getVisibility()==View.VISIBLE)
			pastOrdersMenuImage.setVisibility(View.GONE);
		if(helpMenuImage.getVisibility()==View.VISIBLE)
			helpMenuImage.setVisibility(View.GONE);
		if(notificationMenuImage.getVisibility()==View.VISIBLE)
			notificationMenuImage.setVisibility(View.GONE);
		if(loginMenuImage.getVisibility()==View.VISIBLE)
			loginMenuImage.setVisibility(View.GONE);
		if(logoutMenuImage.getVisibility()==View.VISIBLE)
			logoutMenuImage.setVisibility(View.GONE);
	}

	/**
	 * Same reuse-or-refresh pattern as the other drawer screens.
	 */
	private void openHelp() {
		if(helpFragment==null)
			helpFragment = new HelpFragment();
		if(helpFragment.isVisible())
		getSupportFragmentManager().beginTransaction().detach(helpFragment).attach(helpFragment).addToBackStack(null).commit();
		else
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, helpFragment).addToBackStack(null).commit();
	}
	
	/**
	 * Request code 300. onActivityResult returns to home when the basket finishes with result 304.
	 */
	private void openBasket(){
		Intent basketIntent = new Intent(this, BasketActivity.class);
		startActivityForResult(basketIntent, 300);
	}
	
	/**
	 * Request code 102. RESULT_OK reopens the basket when a checkout is waiting for login, and
	 * result 802 opens the referral screen.
	 */
	private void openLogin() {
		Intent loginIntent = new Intent(this, LoginActivity.class);
		startActivityForResult(loginIntent, 102);
	}
	
	/**
	 * Request code 101. onActivityResult has no branch for it, so its result reaches only the
	 * pending-invite and brand checks.
	 */
	public void openRegister() {
		Intent registerIntent = new Intent(this, RegisterActivity.class);
		startActivityForResult(registerIntent, 101);
	}
	
	/**
	 * Public so that other screens can reach the campaign list; it uses the same reuse-or-refresh
	 * pattern.
	 */
	public void openCampaigns() {
		if(campaignsFragment==null)
			campaignsFragment = new CampaignListFragment();
		if(campaignsFragment.isVisible())
		getSupportFragmentManager().beginTransaction().detach(campaignsFragment).attach(campaignsFragment).addToBackStack(null).commit();
		else
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, campaignsFragment).addToBackStack(null).commit();
	}
	
	public void openNewFlavors() {
		if(newFlavorsFragment==null)
			newFlavorsFragment = new NewFlavorsFragment();
		if(newFlavorsFragment.isVisible())
		getSupportFragmentManager().beginTransaction().detach(newFlavorsFragment).attach(newFlavorsFragment).addToBackStack(null).commit();
		else
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, newFlavorsFragment).addToBackStack(null).commit();
	}
	
	public void openSmartLists() {
		if(smartListsFragment==null)
			smartListsFragment = new ListsFragment();
		if(smartListsFragment.isVisible())
		getSupportFragmentManager().beginTransaction().detach(smartListsFragment).attach(smartListsFragment).addToBackStack(null).commit();
		else
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, smartListsFragment).addToBackStack(null).commit();
	}
	
	private void openSections() {
		if(sectionsFragment==null)
			sectionsFragment = new SectionListFragment();
		if(sectionsFragment.isVisible())
		getSupportFragmentManager().beginTransaction().detach(sectionsFragment).attach(sectionsFragment).addToBackStack(null).commit();
		else
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, sectionsFragment).addToBackStack(null).commit();
	}

	/**
	 * On a first launch the field holds the fragment added in onCreate, so a visible home is
	 * refreshed in place. After recreation the field is null and a new instance replaces the
	 * frame.
	 */
	public void openHome() {
		if(homeFragment==null)
			homeFragment = new HomeFragment();
		if(homeFragment.isVisible())
		getSupportFragmentManager().beginTransaction().detach(homeFragment).attach(homeFragment).addToBackStack(null).commit();
		else
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, homeFragment).addToBackStack(null).commit();
	}

	public void openCategory(CategoryNode categoryNode) {
		 // Set before the event, so later drag-to-cart events are labelled as coming from the
		 // category page. The event carries the category title and its URL path.
		 currentPage="Kategori Sayfası";
		String name = categoryNode.getUrlPath();
		 AnalyticsHelper.sendEvent("Anasayfa Kategoriler",categoryNode.getTitle(), name, null, null);
		CategoryListFragment categoryFragment = CategoryListFragment.newInstance(categoryNode);
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, categoryFragment).addToBackStack(null).commit();
	}
	
	public void openProductList(ProductSummary productlist) {
		// Later add-to-cart and reminder events are labelled with this page name; a new list
		// fragment is created every time.
		currentPage="Weldavel Listeleri";
		SmartListFragment smartListFragment = SmartListFragment.newInstance(productlist);
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, smartListFragment).addToBackStack(null).commit();
	}

	@Override
	public void onBackPressed(){
		// Search is cleared first in every case. An open drawer is then only closed, otherwise one
		// fragment is popped, and with an empty back stack the activity handles back itself.
		hideSearch();
		if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
		    drawerLayout.closeDrawers();
		}
		else {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
			} else {
		        super.onBackPressed();
			}
	     }
	}
	
	/**
	 * Closes the drawer or pops one screen, then empties the back stack, leaving the frame on
	 * whatever was committed without a back stack entry, such as the home fragment added in
	 * onCreate.
	 */
	public void backAndClear() {
		onBackPressed();
		removeAllBackStack();
	}

	final void removeAllBackStack() {
		try {
			// Popping with a null name and INCLUSIVE removes every entry. After the state has been
			// saved this call throws, which is caught and logged, leaving the stack as it was.
			getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} catch (Exception e) {
			timber.log.Timber.d("removeAllBackStack method getSupportFragmentManager Exception App may lost Activity state");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The dialog is released in onPause, so it has to be available again here
		if(loadingDialog == null)
			loadingDialog = new LoadingDialog(this);
		// Both fields point to the same instance, refreshed on every resume.
		facebookHelper = SimpleFacebook.getInstance(this);
		facebookSession = facebookHelper;
		updateBasketIcon();
		Adjust.onResume();
    	WeldavelApplication.getInstance().resume();
		// Registered only while resumed, since onPause unregisters it, so notification alerts
		// appear only in the foreground.
		LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("NotificationReceiver"));
		if(WeldavelApplication.getInstance().getSession().isLoggedIn()){
			fetchLastNotifications();
			fetchCurrentOrders(false);
		}
		// The money row is shown only here when the balance is positive. A zero balance leaves it
		// as it was, and showLoggedOutMenu hides it.
		if(WeldavelApplication.getInstance().getSession().getAvailableCoins()>0){
			tdMoneyWrapper.setVisibility(View.VISIBLE);
			tdMoneyLineImage.setVisibility(View.VISIBLE);
			tdPointFooter.setText(WeldavelUtils.formatPrice(WeldavelApplication.getInstance().getSession().getAvailableCoins()));
		}
	}

	/**
	 * Requests the five newest notifications at offset 0 through the application context. The
	 * handler changes views only while the activity is started.
	 */
	public void fetchLastNotifications() {
		try {
			WeldavelClient.get(getApplicationContext(), "/push-notifications?limit=5&offset=0", null, new NotificationCenterResponseHandler(){
				@Override
				public void handleNotifications(int totalCount, JSONArray resultsArray) { 
					if(isVisibleActivity){
						// The total count goes to both badges, so a total of 3 shows "3" on the
						// hamburger and on the drawer entry. A count of 0 leaves the badges as
						// they were.
						if(totalCount>0){
							hamburgerInfo.setVisibility(View.VISIBLE);
							hamburgerInfo.setText(String.valueOf(totalCount));
							drawerNotificationInfo.setVisibility(View.VISIBLE);
							drawerNotificationInfo.setText(String.valueOf(totalCount));
						}
						// Any returned notification makes the notification centre entry visible
						// and dimmed.
						if(resultsArray.length()>0){
							notificationMenuText.setVisibility(View.VISIBLE);
							notificationMenuText.setAnimation(dimAnimation);
						}
					}
				} 
				@Override
				public void handleError(String error) {
					timber.log.Timber.w("getLastNotifications method get request for notificationCenter with errorMessage %s", error);
				}
				@Override
				public void onFinish() { 
					super.onFinish();
				}
			});
		} catch (Exception ex) {
			timber.log.Timber.d(ex, "getLastNotifications method Client Exception");
		}
	}
	
	final void updateBasketIcon(){
		try {
			WeldavelApplication application = (WeldavelApplication)getApplication();
			// The badge shows the number of cached lines, not the sum of quantities. For example,
			// two milks and one bread show "2".
			if(application.getItemCache() != null && application.getItemCache().size() > 0){
				basketInfo.setText(String.valueOf(application.getItemCache().size()));
				basketInfo.setVisibility(View.VISIBLE);
			} else {
				basketInfo.setVisibility(View.GONE);
			}
			// A new, unattached fragment is never visible, so creating one here only skips the
			// refresh. A visible home reloads campaigns and new flavours.
			if(homeFragment == null)
				homeFragment = new HomeFragment();
			if(homeFragment.isVisible()){
				homeFragment.refreshCampaigns();
				homeFragment.refreshNewTastes();
			}
		} catch (Exception e) {
			timber.log.Timber.d(e, "updateBasketIcon method Layout Exception");
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Observer callback. Only UserSession changes are handled, and each one rebuilds the menu
		// for the new login state.
		if(observable instanceof UserSession){
			UserSession session = (UserSession)observable;
			if(session.isLoggedIn())
				showLoggedInMenu();
			else 
				showLoggedOutMenu();
		}
	}

	/**
	 * Shows the account entries, with invite left at full opacity to stand out. It then clears the
	 * back stack and re-checks the basket, which may start a merge.
	 */
	public void showLoggedInMenu() {
		loginMenuText.setVisibility(View.GONE);
		loginMenuText.clearAnimation();
		profileMenuText.setVisibility(View.VISIBLE);
		profileMenuText.setAnimation(dimAnimation);
		pastOrdersMenuText.setVisibility(View.VISIBLE);
		pastOrdersMenuText.setAnimation(dimAnimation);
		logoutMenuText.setVisibility(View.VISIBLE);
		logoutMenuText.setAnimation(dimAnimation);
		inviteMenuText.setVisibility(View.VISIBLE);
		shoppingListsMenuText.setVisibility(View.VISIBLE);
		shoppingListsMenuText.setAnimation(dimAnimation);
		inviteMenuText.clearAnimation();
		removeAllBackStack();
		checkBasket();
	}
	
	/**
	 * Hides every account entry, the money row and both notification badges, then shows login and
	 * clears the back stack.
	 */
	public void showLoggedOutMenu() {
		orderMenuText.setVisibility(View.GONE);
		orderMenuText.clearAnimation();
		profileMenuText.setVisibility(View.GONE);
		profileMenuText.clearAnimation();
		tdMoneyWrapper.setVisibility(View.GONE);
		tdMoneyLineImage.setVisibility(View.GONE);
		pastOrdersMenuText.setVisibility(View.GONE);
		pastOrdersMenuText.clearAnimation();
		logoutMenuText.setVisibility(View.GONE);
		logoutMenuText.clearAnimation();
		shoppingListsMenuText.setVisibility(View.GONE);
		shoppingListsMenuText.clearAnimation();
		notificationMenuText.setVisibility(View.GONE);
		notificationMenuText.clearAnimation();
		loginMenuText.setVisibility(View.VISIBLE);
		loginMenuText.setAnimation(dimAnimation);
		inviteMenuText.setVisibility(View.GONE);
		inviteMenuText.clearAnimation();
		hamburgerInfo.setVisibility(View.GONE);
		drawerNotificationInfo.setVisibility(View.GONE);
		removeAllBackStack();
	}
	
	/**
	 * Receives local broadcasts named "NotificationReceiver". The title defaults to "Weldavel",
	 * the text to empty, and the action to INVALID when the extras are missing.
	 */
	protected BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) { 
			String title = "Weldavel";
			if(intent.getExtras() != null && intent.hasExtra("title"))
				title = intent.getStringExtra("title");
			String alert = "";
			if(intent.getExtras() != null && intent.hasExtra("alert"))
				alert = intent.getStringExtra("alert");
			showAlert(title, alert, getIntentAction(intent));
		}
		
		private void showAlert(String title, String alert, final String action) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setTitle(title);
			builder.setMessage(alert);
			// A delivery notification gets a button that opens tracking through orderStatus. Every
			// other action gets a single dismiss button.
			if(NotificationType.PURCHASE_DELIVERY.name().equals(action)) {
				builder.setPositiveButton("Siparişe Git", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openOrderTracking();
					}
				});
				builder.setNegativeButton("Kapat", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			} else {
				builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
			builder.show();
		}
	};
	
	/**
	 * Looks up the bar views when the fields are still null, then shows the message in place of
	 * the search layout. Failures are only logged.
	 */
	public void openBarTextView(String message) {
		try {
			if(barTextView==null)
				barTextView = (TextView) findViewById(R.id.main_activityBarText);
			if(searchLayout==null)
				searchLayout= (RelativeLayout) findViewById(R.id.main_search_layout);
			barTextView.setText(message);
			barTextView.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			timber.log.Timber.d(e,"openBarTextView method layout Exception");
		}
	}

	/**
	 * Reverses openBarTextView without looking views up. It logs which fields are null, and any
	 * resulting exception is caught and logged.
	 */
	public void openBarEditText() {
		try {
			timber.log.Timber.d("MainActivity openBarEditText method barTextView status: %s and layoutMainSearch: %s", String.valueOf(barTextView == null), String.valueOf(searchLayout == null));
			barTextView.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			timber.log.Timber.d(e,"openBarEditText method Layout exception");
		}
	}
	
	public void openBrandProducts(int brandId, String brandName){
		BrandListFragment brandListFragment = BrandListFragment.newInstance(brandName, brandId);
		// The application's selection is reset before the brand list is shown.
		WeldavelApplication.getInstance().resetSelection();
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, brandListFragment).addToBackStack(null).commit();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Facebook gets the result first, whatever the request code. A failure here, such as a
			// missing helper, is only logged.
			facebookHelper.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			timber.log.Timber.d(e, "onActivityResult mSimpleFacebook exception with paremeters requestCode: %s and resultCode %s", String.valueOf(requestCode), String.valueOf(resultCode));
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Order matters: a pending invite overrides every request code except basket 300/304
		// and is cleared once consumed. The brand fallback runs only when no earlier branch
		// matched and a selected brand id other than -1 exists.
		if(requestCode == 300 && resultCode == 304)
			openHome();
		else if(WeldavelApplication.getInstance().isInvitePending()){
			WeldavelApplication.getInstance().setInvitePending(false);
			openReferral();
		} else if(requestCode == 666 && resultCode == RESULT_OK){
			checkBasket();
		} else if(requestCode == 102 && resultCode == RESULT_OK && WeldavelApplication.getInstance().isCheckoutAfterLogin()){
			openBasket();
		} else if(requestCode == 102 && resultCode == 802){
			openReferral();
		} else if(requestCode == 312 && resultCode == 312){
			openRegister();
		} else if(WeldavelApplication.getInstance().getSelectedBrandId() != -1){
			openBrandProducts(WeldavelApplication.getInstance().getSelectedBrandId(), WeldavelApplication.getInstance().getSelectedBrandName());
		}
	}
	
	/**
	 * Emptying the text also hides the clear button and list through the watcher. If the field had
	 * focus, clearing it restores the centred hint.
	 */
	public void hideSearch(){
		searchEditText.setText("");
    	searchEditText.clearFocus();
    	searchBoxLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Fetches the server cart; the merge decision and the badge update happen only when that
	 * response arrives.
	 */
	public void checkBasket() {
		try {
			WeldavelClient.get(this, "shopping-carts/items", null, new CartResponseHandler() {
				@Override
				public void handleCart(LongSparseArray<CartLine> items) {
					// Merging runs only when the server and local caches differ, no checkout waits on a
					// login, and no merge is already running. basketMerging is cleared in
					// checkMergingProcess's onFinish or catch, so a merge cannot start twice at
					// once.
					if(!WeldavelApplication.getInstance().isCheckoutAfterLogin() && WeldavelUtils.hasBasketChanged(WeldavelApplication.getInstance().getItemCacheAtLogin(), WeldavelApplication.getInstance().getItemCache()) && !basketMerging){
						basketMerging = true;
						checkMergingProcess();
					}
					// The badge is refreshed whether or not a merge started.
					updateBasketIcon();
				}
				@Override
				public void handleError(String error) {
					timber.log.Timber.w("checkBasket method get request for shopping-carts/items with message %s", error);
				}
			});
		} catch (Exception ex) {
			timber.log.Timber.d(ex, "checkBasket method Client Exception");
		}
	}

	/**
	 * Asks the server which cart products are unavailable and shows the basket update dialog with
	 * the answer. onFinish or the catch block clears basketMerging.
	 */
	public void checkMergingProcess() {
		try {
			WeldavelClient.get(this, "/shopping-carts/check-unavailable-products", null, new ProductAvailabilityResponseHandler() {
				@Override
				public void handleError(String error) {
					timber.log.Timber.w("checkMergingProcess method get request for shopping-carts/items with message %s", error);
				}
				@Override
				public void handleAvailability(boolean allProductsAreAvailable, String unavailableProductName, int availableQuantity) {
					WeldavelUtils.showBasketUpdateDialog(MainActivity.this, allProductsAreAvailable, unavailableProductName, availableQuantity, 0);
				}
				@Override
				public void onFinish() {
					super.onFinish();
					basketMerging = false;
				}
			});
		} catch (Exception ex) {
			basketMerging = false;
			timber.log.Timber.d(ex, "checkMergingProcess method Client Exception");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		WeldavelApplication.getInstance().pause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
		Adjust.onPause();
		// Only a showing dialog is dismissed and released; onResume creates a new one. A dialog
		// that is not showing is kept for reuse.
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	final void handleDeliveryIntent(){
		// Reads the launching intent, so the same action is seen by every call made during this
		// activity's life.
		String action = getIntentAction(getIntent());
		if(NotificationType.PURCHASE_DELIVERY.toString().equals(action)) {
			openOrderTracking();
		}
	}
	
	private void handleIntentAction(){
		String action = getIntentAction(getIntent());
		// Both actions apply only to a logged-in user; otherwise the intent is ignored.
		if(NotificationType.REFERRAL.toString().equals(action) && WeldavelApplication.getInstance().getSession().isLoggedIn()) {
			openReferral();
		}else if(NotificationType.ANNOUNCEMENT.toString().equals(action) && WeldavelApplication.getInstance().getSession().isLoggedIn()) {
			openNotificationCenter();
		}
	}
	
	private String getIntentAction(Intent intent){
		// Defaults to INVALID's name, so callers always compare against a non-null string.
		String action = NotificationType.INVALID.name();
		if(intent.getExtras() != null && intent.hasExtra("action"))
			action = intent.getStringExtra("action");
		return action;
	}
	
	/**
	 * Posts a single {"product_<id>": "<quantity>"} body. The id comes from getProductId, which
	 * dispatchTouchEvent filled with pressedProductId. The local cache is only changed after the
	 * server reports success.
	 */
	private void addToCart(final Product product, int quantity) {
		try {
			loadingDialog.show();
			JSONObject products= new JSONObject();
			products.put("product_" + product.getProductId(), String.valueOf(quantity));
			final String productId = "product_" + product.getProductId();
			final String countParam = String.valueOf(quantity);
			WeldavelClient.postJson(this, "shopping-carts/items", new StringEntity(products.toString(), "UTF-8"), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						AnalyticsHelper.sendEvent("Sepete Ekleme Yeri ","Drag & drop",currentPage,null,null);
						AnalyticsHelper.sendProductDetailView(currentPage, product, "add");
						int orderCount;
						// An existing line grows by one, capped at maxQuantity. For example, a
						// cached 3 with a maximum of 3 gives 4, which triggers the toast and falls
						// back to 3. A product not yet cached starts at 1.
						if(WeldavelApplication.getInstance().getItemCache().get(pressedProductId) != null) {
							orderCount = WeldavelApplication.getInstance().getItemCache().get(pressedProductId).getQuantity() + 1;
							if(maxQuantity < orderCount){
								Toast.makeText(getApplicationContext(), "Bu üründen maksimum " + maxQuantity + " adet alabilirsiniz", Toast.LENGTH_LONG).show();
								orderCount--;
							}
							WeldavelApplication.getInstance().getItemCache().get(pressedProductId).setQuantity(orderCount);
						} else {
							orderCount = 1;
						}
						cartLine=new CartLine(product, orderCount);
						((WeldavelApplication)getApplication()).cacheItem(cartLine);
						updateBasketCount();
						cartBadge.notifyValue(1);
					} catch (Exception e) {
						timber.log.Timber.w("MainActivity add method Add cart error", e);
						Toast.makeText(getApplicationContext(), "Sepete eklenirken hata oluştu",Toast.LENGTH_LONG).show(); 
					}
					// Runs after the try block whether or not the cache update succeeded.
					AnalyticsHelper.sendEvent("Sepet", "Eklendi", product.getName(), "add", product); 
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					if(throwable != null)
						timber.log.Timber.d(throwable, "Add to Cart method post request for shopping-carts/items with param productId: %s countParam: %s", productId, countParam);
					if(errorResponse != null)
						timber.log.Timber.w("Add to Cart method post request for shopping-carts/items with messages", errorResponse.toString()); 
					Toast.makeText(MainActivity.this, "Ürünü sepete ekleme sırasında hata oluştu!", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onFinish() {
					if(loadingDialog != null && loadingDialog.isShowing())
						loadingDialog.dismiss();
				}
			});
		} catch (Exception ex) {
			timber.log.Timber.d(ex, "Add to Cart method WeldavelClient Exception");
			if(loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		}
	}
	
	/**
	 * The id is sent through getProductId, matching how dispatchTouchEvent stores it. Any failure is
	 * reported to the user as a request to log in.
	 */
	public void sendProductReminder(Product product){
		JSONObject product_reminder = new JSONObject();
		try{
			product_reminder.put("productId", product.getProductId());
			WeldavelClient.postJson(MainActivity.this, "/product-reminder",
					new StringEntity(product_reminder.toString(),"UTF-8"),
					new JsonHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Toast.makeText(MainActivity.this.getApplicationContext(), "Gelince size haber vereceğiz!", Toast.LENGTH_LONG).show();
							AnalyticsHelper.sendEvent("Gelince haber ver eventi", "Drag & drop", currentPage, null, null);
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Toast.makeText(MainActivity.this.getApplicationContext(), "Lütfen Giriş Yapınız", Toast.LENGTH_LONG).show();
						}
				});
		}catch(Exception ex){ 
			timber.log.Timber.d(ex, "sendProductReminderRequest WeldavelClient Exception");
		}
	}

	
	/**
	 * Same badge rule as updateBasketIcon, but without refreshing home.
	 */
	final void updateBasketCount(){
        if(WeldavelApplication.getInstance().getItemCache() != null && WeldavelApplication.getInstance().getItemCache().size() > 0){
        	basketInfo.setText(String.valueOf(WeldavelApplication.getInstance().getItemCache().size()));
        	basketInfo.setVisibility(View.VISIBLE);
        } else {
        	basketInfo.setVisibility(View.GONE);
        }
	}

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
		// Sees every touch before the views do. ACTION_MOVE updates the button's hover look, and
		// ACTION_UP completes a drag. The event is always passed on to super, so views still
		// receive it.
		final float densityScale = getApplicationContext().getResources().getDisplayMetrics().density;
		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				pressTime=event.getEventTime();
				break;
			case MotionEvent.ACTION_UP:
				// The hold must exceed 500 ms. For example, down at 1000 ms and up at 1400 ms
				// gives 400, so nothing happens and the overlays stay. A nonzero pressState other
				// than 1 also does nothing.
				if(pressState !=0 && event.getEventTime()-pressTime>500){
					if(pressState ==1){
						// A bare Product carries only the pressed id, which is stored through
						// setProductId; addToCart and sendProductReminder read it back through
						// getProductId to build their request, so both calls must go through the same
						// field.
						Product product= new Product();
						product.setProductId(pressedProductId);
						isOverButton=isOverAddButton(event.getX(),event.getY());
						if(addCartMode && isOverButton){
							addCartButton.setBackgroundResource(R.drawable.sepete_ekle_static);
							addToCart(product,1);
						}
						else if (!addCartMode && isOverButton){
							sendProductReminder(product);
							addCartButton.setBackgroundResource(R.drawable.notice_static);
						}
						// Converts dp to pixels with +0.5 rounding. At density 2.0 this gives 320
						// by 106 px, the same size the hover-out branch restores.
						addCartButton.getLayoutParams().width = (int) (160 * densityScale + 0.5f);
						addCartButton.getLayoutParams().height = (int) (53 * densityScale + 0.5f);
						addCartButton.requestLayout();
						arcLayout.setVisibility(View.GONE);
						trailImage.setVisibility(View.GONE);
						menuLayout.setVisibility(View.GONE);
						pressState =0;
					}
				}   
				break;
			case MotionEvent.ACTION_MOVE:
				isOverAddButton(event.getX(),event.getY());
				break;
		}
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * Compares the event's window coordinates with the button's window position. The hit area runs
	 * from 10 px left of and above the button's corner to 150 dp right and 50 dp down. At density
	 * 2 with the button at x 100, x 95 is inside (-5) and x 400 is outside (300 is not less than
	 * 300).
	 */
	public boolean isOverAddButton(float x, float y) { 
		int[] xy = new int[2];
		addCartButton.getLocationInWindow(xy);
		boolean isOverAddButton = true;
		final float densityScale = getApplicationContext().getResources().getDisplayMetrics().density;
		if(Math.round(x) - xy[0] > -10 && Math.round(x) - xy[0] < 150 * densityScale && Math.round(y) - xy[1] > -10 && Math.round(y) - xy[1] < 50 * densityScale) {
			if(addCartMode)
				addCartButton.setBackgroundResource(R.drawable.sepete_ekle_static_hover);
			else
				addCartButton.setBackgroundResource(R.drawable.notice_static_hover);
			if(buttonAnimation == null){
				buttonAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_anim);
			}
			// && binds tighter than ||, so the animation starts on the first hover, or on re-entry
			// once it has ended, but only while buttonHovered is false.
			if(!buttonAnimation.hasStarted() && !buttonHovered || !buttonHovered && buttonAnimation.hasEnded()){
				addCartButton.setAnimation(buttonAnimation);
				buttonAnimation.start();
				buttonHovered = true;
			}
			addCartButton.requestLayout();
		}
		else{
			// Leaving the area restores the static drawable, cancels the animation and resets the
			// size, so the next entry can animate again.
			if(addCartMode)
				addCartButton.setBackgroundResource(R.drawable.sepete_ekle_static);
			else
				addCartButton.setBackgroundResource(R.drawable.notice_static);
			if(buttonAnimation != null)
				buttonAnimation.cancel();
			addCartButton.getLayoutParams().width = (int) (160 * densityScale + 0.5f);
			addCartButton.getLayoutParams().height = (int) (53 * densityScale + 0.5f);
			addCartButton.requestLayout();
			buttonHovered = false;
			isOverAddButton = false;
		}
		return isOverAddButton;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Marks the activity as visible for notification responses until onStop.
		isVisibleActivity = true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isVisibleActivity = false;
	}

	@Override
	protected void onDestroy() {
		// The session outlives this activity, so it must stop calling update on it.
		WeldavelApplication.getInstance().getSession().deleteObserver(this);
		super.onDestroy();
	}

}
