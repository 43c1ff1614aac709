package com.weldavel.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.LongSparseArray;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.weldavel.R;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.controller.other.FaqActivity;
import com.weldavel.controller.other.WebActivity;
import com.weldavel.controller.product.BasketActivity;
import com.weldavel.model.CartLine;
import com.weldavel.model.LoginRequest;
import com.weldavel.views.HorizontalLayout;
import com.weldavel.views.StyledText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;
import java.util.WeakHashMap;

/**
 * Shared helpers: price and text formatting, clickable texts, expand/collapse animations, device
 * checks, and the dialogs and outside pages several screens open.
 */
public final class WeldavelUtils {
    /**
     * Turkish casing maps "I" to "ı" and "i" to "İ"; the default locale would give wrong letters
     * for Turkish words.
     */
    private static final Locale TURKISH = new Locale("tr", "TR");

    /**
     * Duration of expandView/collapseView; callers that hide a surrounding layout after a collapse
     * wait this long.
     */
    private static final int TOGGLE_DURATION = 200;

    private static final String FACEBOOK_URL = "https://www.facebook.com/weldavel";
    private static final String TWITTER_URL = "https://twitter.com/weldavel";
    private static final String GOOGLE_PLUS_URL = "https://plus.google.com/+weldavel";
    private static final String PINTEREST_URL = "https://www.pinterest.com/weldavel/";
    private static final String INSTAGRAM_URL = "https://www.instagram.com/weldavel/";
    private static final String YOUTUBE_URL = "https://www.youtube.com/user/weldavel";

    /**
     * The running expand or collapse of each view, so a new toggle can stop the one before it.
     */
    private static final WeakHashMap<View, ValueAnimator> toggleAnimations = new WeakHashMap<>();

    private WeldavelUtils() {
    }

    // region Prices and text

    /**
     * Kuruş to the displayed amount without the currency, e.g. 1250 gives "12,50".
     */
    public static String formatPrice(int price) {
        // No grouping separator and always two decimals: 5 gives "0,05" and 123456 gives
        // "1234,56".
        return toLira(price).toPlainString().replace('.', ',');
    }

    /**
     * Kuruş to lira, e.g. 1250 gives 12.50.
     */
    public static BigDecimal toLira(int price) {
        // Scale 2 reads the int as hundredths, exactly and without float rounding.
        return BigDecimal.valueOf(price, 2);
    }

    /**
     * Discount of the new price against the old one in whole percent, e.g. 1000 and 750 give "%25".
     */
    public static String formatDiscountPercent(int oldPrice, int price) {
        // Avoids dividing by zero.
        if (oldPrice == 0) {
            return "";
        }
        // Rounded half up: 1000 and 666 give "%33". A price above the old one gives a negative
        // value, e.g. 1000 and 1100 give "%-10".
        return "%" + Math.round((oldPrice - price) * 100f / oldPrice);
    }

    /**
     * An hour of the day as a clock time, e.g. 9 gives "09:00".
     */
    public static String formatHour(int hour) {
        // Locale.US gives ASCII digits whatever the device locale. The hour is not checked: 25
        // gives "25:00".
        return String.format(Locale.US, "%02d:00", hour);
    }

    /**
     * Capitalises each word with Turkish casing, e.g. "SÜT ÜRÜNLERİ" gives "Süt Ürünleri".
     */
    public static String toTitleCase(String text) {
        if (text == null) {
            return null;
        }
        // Lowercasing first makes the rest of each word small. Only whitespace starts a word, so
        // "süt-ürün" gives "Süt-ürün".
        char[] chars = text.toLowerCase(TURKISH).toCharArray();
        StringBuilder result = new StringBuilder(chars.length);
        boolean wordStart = true;
        for (char c : chars) {
            if (Character.isWhitespace(c)) {
                wordStart = true;
                result.append(c);
            } else if (wordStart) {
                // Uppercased as a String with the locale, which maps "i" to "İ".
                result.append(String.valueOf(c).toUpperCase(TURKISH));
                wordStart = false;
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    public static boolean isValidEmail(String email) {
        // isEmpty covers both null and "".
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Joins the parts, each in its typeface style and underlined when asked.
     */
    public static CharSequence buildStyledText(Context context, StyledText... parts) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (StyledText part : parts) {
            // A null part is skipped; an empty one adds spans over nothing.
            if (part.getText() == null) {
                continue;
            }
            int start = builder.length();
            builder.append(part.getText());
            // EXCLUSIVE_EXCLUSIVE keeps a span from growing over text appended after it.
            builder.setSpan(new StyleSpan(part.getStyle()), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (part.isUnderline()) {
                builder.setSpan(new UnderlineSpan(), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * The whole text as one link that calls the listener. The TextView needs enableLinkClicks.
     */
    public static SpannableString createClickableText(CharSequence text, final View.OnClickListener listener) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }
        }, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * The whole text as one link that runs the action. The TextView needs enableLinks.
     */
    public static SpannableString createLink(String text, final Runnable action) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                action.run();
            }
        }, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Lets taps reach the clickable spans of the view's text.
     */
    public static void enableLinkClicks(TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void enableLinks(TextView textView) {
        enableLinkClicks(textView);
    }

    /**
     * Shows the HTML; its web links open in the app's WebActivity, other links (mail, phone) in the
     * app the system picks. The view needs enableLinkClicks.
     */
    public static void setHtmlWithLinks(TextView textView, String html, final Activity activity) {
        // Copied into a builder because the spans are swapped below.
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            final String url = span.getURL();
            // Only web links are swapped; mail, phone and other links keep their URLSpan and open
            // through the system.
            if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                continue;
            }
            // The new span takes the same range and flags, so the link covers the same text.
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("WebUrl", url);
                    activity.startActivity(intent);
                }
            }, start, end, flags);
        }
        textView.setText(text);
    }

    // endregion

    // region Filters and basket

    /**
     * Adds the url path of every checked filter under the key, one value each.
     */
    public static void addFilterParams(RequestParams params, String key, ArrayList<LoginRequest> filters) {
        // filters must not be null here; add() appends, so the key repeats once per checked
        // filter.
        for (LoginRequest filter : filters) {
            if (filter.isChecked()) {
                params.add(key, filter.getUrlPath());
            }
        }
    }

    public static boolean hasSelectedFilter(ArrayList<LoginRequest> filters) {
        if (filters == null) {
            return false;
        }
        for (LoginRequest filter : filters) {
            if (filter.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the two baskets differ in their products or in a product's quantity.
     */
    public static boolean hasBasketChanged(LongSparseArray<CartLine> oldBasket, LongSparseArray<CartLine> newBasket) {
        // Equal sizes plus every new key found in the old basket means the same set of products.
        if (oldBasket.size() != newBasket.size()) {
            return true;
        }
        for (int i = 0; i < newBasket.size(); i++) {
            CartLine oldLine = oldBasket.get(newBasket.keyAt(i));
            // Only quantity is compared; changes in other line fields count as no change.
            if (oldLine == null || oldLine.getQuantity() != newBasket.valueAt(i).getQuantity()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells the user what the server changed in the basket: products removed for being out of
     * stock, and (mode 0, after login) a basket merged with the one kept from an earlier session.
     * In mode 1 (BasketActivity) the basket is loaded again when the dialog is closed. Nothing is
     * shown when there is nothing to report.
     */
    public static void showBasketUpdateDialog(final Activity activity, boolean isMerged, String removedProducts, int productCount, final int mode) {
        StringBuilder message = new StringBuilder();
        if (isMerged) {
            message.append("Önceki alışverişinizden kalan ürünler sepetinize eklendi. Sepetinizde ")
                    .append(productCount).append(" ürün bulunuyor.");
        }
        // removedProducts follows the colon directly, so it brings its own spacing or line breaks.
        if (removedProducts != null && removedProducts.length() > 0) {
            if (message.length() > 0) {
                message.append("\n\n");
            }
            message.append("Stokta kalmayan şu ürünler sepetinizden çıkarıldı:").append(removedProducts);
        }
        // Checked after building the message; a finishing activity gets no dialog.
        if (message.length() == 0 || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Sepetiniz güncellendi")
                .setMessage(message.toString())
                .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Mode 1 casts the activity, so it must be a BasketActivity, or the tap
                        // throws ClassCastException.
                        if (mode == 1) {
                            ((BasketActivity) activity).loadBasket();
                        }
                    }
                })
                .show();
    }

    // endregion

    // region Views

    public static int dpToPx(int dp) {
        // System metrics, so no Context is needed: 8 dp at density 2.0 gives 16 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Shows the view and grows its height from where it is to its full content height.
     */
    public static void expandView(final View view) {
        // A hidden view grows from 0; a visible one from its current height, so an expand during a
        // collapse carries on from there.
        int startHeight = view.getVisibility() == View.VISIBLE ? view.getHeight() : 0;
        // Unspecified height gives the full content height.
        view.measure(measureWidthSpec(view), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Height is set before showing, so the view does not appear at full size for a frame.
        view.getLayoutParams().height = startHeight;
        view.setVisibility(View.VISIBLE);
        animateHeight(view, startHeight, view.getMeasuredHeight(), false);
    }

    /**
     * Shrinks the view's height to 0 and then hides it (GONE). A view that is not shown stays as it
     * is.
     */
    public static void collapseView(final View view) {
        // GONE and INVISIBLE views are left as they are; INVISIBLE stays INVISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        animateHeight(view, view.getHeight(), 0, true);
    }

    public static void expand(View view) {
        expandView(view);
    }

    public static void collapse(View view) {
        collapseView(view);
    }

    /**
     * Width the view gets from its parent, for measuring its full height before it is laid out.
     */
    private static int measureWidthSpec(View view) {
        View parent = (View) view.getParent();
        // Before layout the width is unconstrained, so wrapping text can measure shorter than it
        // will be.
        if (parent == null || parent.getWidth() == 0) {
            return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            width -= ((ViewGroup.MarginLayoutParams) params).leftMargin + ((ViewGroup.MarginLayoutParams) params).rightMargin;
        }
        // WRAP_CONTENT gets at most the free width; every other width gets exactly the free width.
        int mode = params.width == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY;
        // Padding and margins wider than the parent give 0, not a negative size.
        return View.MeasureSpec.makeMeasureSpec(Math.max(0, width), mode);
    }

    private static void animateHeight(final View view, int from, int to, final boolean hideAtEnd) {
        final ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(TOGGLE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Changing the params alone does not resize the view; requestLayout makes the
                // change show.
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A newer toggle of the same view has taken over.
                if (toggleAnimations.get(view) != animator) {
                    return;
                }
                toggleAnimations.remove(view);
                if (hideAtEnd) {
                    view.setVisibility(View.GONE);
                }
                // Back to its content height, so later content changes resize it.
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
        // Registered before the previous one is cancelled: cancel() calls its onAnimationEnd right
        // away, which then sees it is no longer current and leaves height and visibility alone.
        ValueAnimator previous = toggleAnimations.put(view, animator);
        if (previous != null) {
            previous.cancel();
        }
        animator.start();
    }

    /**
     * Keeps the scrolling parents of the strip from taking its sideways drags, so the strip scrolls
     * while the page around it still scrolls vertically.
     */
    public static void preventParentScrollInterception(HorizontalLayout layout) {
        layout.findViewById(R.id.horizantol_list).setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Checked on every move; once the parents are stopped, they stay stopped
                        // until the finger lifts.
                        if (Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)) {
                            // The request reaches every ancestor, not only the direct parent.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Released on lift or cancel, so the next gesture can scroll the page
                        // again.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // The strip still handles the event itself.
                return false;
            }
        });
    }

    public static void showMessageDialog(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Tamam", null)
                .show();
    }

    // endregion

    // region Device

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when no network is active.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Run when a request timed out: tells the user whether the device lost its connection or the
     * server did not answer.
     */
    public static void startConnectivityCheck() {
        // The application context, so the toast shows without an activity.
        Context context = WeldavelApplication.getInstance();
        if (isNetworkAvailable(context)) {
            Toast.makeText(context, "Sunucuya ulaşılamadı, lütfen tekrar deneyiniz.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "İnternet bağlantınızı kontrol ediniz.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Whether the device's screen is large or bigger.
     */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits; large and xlarge both count.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Whether a location provider (GPS or network) is switched on.
     */
    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough; the passive provider is not checked.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isLocationEnabled(Context context) {
        return isLocationServiceEnabled(context);
    }

    // endregion

    // region Outside pages

    /**
     * The app's store page, in the store app or else in the browser.
     */
    public static void openAppStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market scheme opens the store app; without one, startActivity throws and the web
            // page opens.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            openUrl(activity, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void openFacebook(Activity activity) {
        openUrl(activity, FACEBOOK_URL);
    }

    public static void openTwitter(Activity activity) {
        openUrl(activity, TWITTER_URL);
    }

    public static void openGooglePlus(Activity activity) {
        openUrl(activity, GOOGLE_PLUS_URL);
    }

    public static void openPinterest(Activity activity) {
        openUrl(activity, PINTEREST_URL);
    }

    public static void openInstagram(Activity activity) {
        openUrl(activity, INSTAGRAM_URL);
    }

    public static void openYoutube(Activity activity) {
        openUrl(activity, YOUTUBE_URL);
    }

    /**
     * The delivery regions: the FAQ opened at its "Teslimat" section, as the register screen's
     * link does.
     */
    public static void openLocationAreas(Activity activity) {
        Intent intent = new Intent(activity, FaqActivity.class);
        // This extra makes FaqActivity open at its "Teslimat" section.
        intent.putExtra("fromRegister", true);
        activity.startActivity(intent);
    }

    private static void openUrl(Activity activity, String url) {
        // No fallback here: with no app for the link, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // endregion
}
