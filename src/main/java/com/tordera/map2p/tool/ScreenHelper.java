/*
 * Collects screen measurements in static fields and uses them to size views. The title bar, footer
 * and display cutout heights are captured by separate calls and later combined to work out how
 * much of a scaled product photo fits between header and footer. The cutout height arrives later
 * through a window-insets listener, so the height results and setCutoutHeightOfActivity reflect it
 * only after getAndSaveCutoutHeight has run and insets have been applied. The footer text size is
 * computed once and then applied to three footer buttons.
 */
package com.tordera.map2p.tool;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.tordera.map2p.R;

public class ScreenHelper {

    public static final String TAG = ScreenHelper.class.getSimpleName();
    /**
     * Stays 0 until measureAndSaveButtonBarHeight runs, and that 0 then feeds the height
     * calculations.
     */
    private static int buttonBarHeight;
    /**
     * Reference photo size in pixels; every offset below is scaled by widthPixels /
     * PRODUCT_PHOTO_WIDTH.
     */
    private static final int PRODUCT_PHOTO_WIDTH = 912;
    private static final int PRODUCT_PHOTO_HEIGHT = 1976;
    private static final int PRODUCT_ABOUT_HEIGHT = 600;
    private static final int PRODUCT_REMAIN_HEIGHT = 513;
    private static final int TITLE_IMAGE_ORIGINAL_HEIGHT = 45;
    private static int headerHeight;
    private static int cutoutHeight;
    private static float footerButtonTextSize;
    private static final int ABOUT_BUTTON_HEIGHT = 60;

    public static int getRemainHeightDifference(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Configuration config = activity.getResources().getConfiguration();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        Trace.info(TAG, "screen => density: "+dm.density+", densityDpi: "+dm.densityDpi+
                ", scaledDensity: "+dm.scaledDensity);
        Trace.info(TAG, "screen => width1: "+dm.widthPixels+", height1: "+dm.heightPixels);
        Trace.info(TAG, "screen => width2: "+dm.density*config.screenWidthDp+", height2: "+
                dm.density*config.screenHeightDp);

        Trace.info(TAG, "screen => smallestScreenWidthDp: "+config.smallestScreenWidthDp+
                ", screenWidthDp: "+config.screenWidthDp+", screenHeightDp: "+config.screenHeightDp);

        Trace.info(TAG, "screen => screenLayout: "+(config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK));

        // Example: widthPixels 1080 gives scale 1080/912 and photo height 2340; with
        // screenHeightDp 780, density 2.75, header 124 and footer 150, bottomLimit is 1871.
        float productPhotoHeight = PRODUCT_PHOTO_HEIGHT*(dm.widthPixels/(float)PRODUCT_PHOTO_WIDTH);
        float bottomLimit = config.screenHeightDp*dm.density - headerHeight - buttonBarHeight;
        // Half of the photo's overflow past bottomLimit, enlarged by the cutout; in the example
        // (2340 - 1871 + 0) / 2 = 234.5.
        float overScreenHeight = (productPhotoHeight-bottomLimit+cutoutHeight) / 2;
        float originalProductRemainHeight = PRODUCT_REMAIN_HEIGHT*(dm.widthPixels/(float)PRODUCT_PHOTO_WIDTH);

        // In the example 513 scales to 607.5, and 607.5 - 234.5 rounds up to 373; the result can
        // be negative when the photo overflows a lot.
        int productRemainHeight = (int)Math.ceil(originalProductRemainHeight -overScreenHeight);
        Trace.info(TAG, "screen => photoHeight: "+productPhotoHeight+
                ", viewPagerHeight: "+bottomLimit+", overScreenHeight: "+overScreenHeight+", originalRemainHeight:"+originalProductRemainHeight+", realRemainHeight: "+productRemainHeight);

        // The real metrics are only logged; the returned value does not depend on them.
        DisplayMetrics realMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(realMetrics);
            Trace.info(TAG, "real => density: "+realMetrics.density+", densityDpi: "+realMetrics.densityDpi+
                    ", scaledDensity: "+realMetrics.scaledDensity);
            Trace.info(TAG, "real => width: "+realMetrics.widthPixels+", height: "+realMetrics.heightPixels);
        }

        return productRemainHeight;
    }

    public static void measureAndSaveButtonBarHeight(Activity activity) {
        View buttonBar = activity.findViewById(R.id.footer);
        // measure(0, 0) uses UNSPECIFIED specs, so this is the footer's own wanted height and it
        // works before layout has run.
        buttonBar.measure(0, 0);
        buttonBarHeight = buttonBar.getMeasuredHeight();
        Trace.info(TAG, "measureAndSaveButtonBarHeight: "+buttonBarHeight);
    }

    public static void hideKeyboard(Activity activity, View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        Trace.info(TAG, "hideKeyboard => "+activity+", "+imm+", "+v);
        // Nothing happens when there is no view or no input method service.
        if(v != null && imm != null)
            // HIDE_NOT_ALWAYS or HIDE_IMPLICIT_ONLY
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void computeAndSaveTitleBarHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        // A fixed 45dp turned into pixels and rounded up: density 2.75 gives ceil(123.75) = 124.
        headerHeight = (int)Math.ceil(TITLE_IMAGE_ORIGINAL_HEIGHT * dm.density);

        Trace.info(TAG, "computeAndSaveTitleBarHeight: " + headerHeight);
    }

    public static void setCutoutHeightOfActivity(Activity activity) {
        View view = activity.findViewById(R.id.cutoutView);

        // With no cutout the spacer view is hidden; otherwise its existing LayoutParams get the
        // cutout height, which is used at its next layout pass.
        if (cutoutHeight==0)
            view.setVisibility(View.GONE);
        else {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = cutoutHeight;
        }
    }

    public static void setFullscreenForCutout(Activity activity) {
        // These system UI flags need API 16, so older devices keep their normal window.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            return;
        final View decorView = activity.getWindow().getDecorView();
        final int flags = View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * Only installs the listener; cutoutHeight is set later, when the system delivers insets to
     * the decor view.
     */
    public static void getAndSaveCutoutHeight(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        ViewCompat.setOnApplyWindowInsetsListener(decorView, buildOnApplyWindowInsetsListener());
    }

    private static OnApplyWindowInsetsListener buildOnApplyWindowInsetsListener() {
        return new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                DisplayCutoutCompat cutout = insets.getDisplayCutout();
                // No cutout, or one with no bounding rects, resets the height to 0.
                if (cutout == null || cutout.getBoundingRects().size()==0) {
                    ScreenHelper.cutoutHeight = 0;
                    return insets;
                }

                // Only the first bounding rect's height is used, even when there are several.
                ScreenHelper.cutoutHeight = cutout.getBoundingRects().get(0).height();
                Trace.info(TAG, "getAndSaveCutoutHeight: "+ScreenHelper.cutoutHeight+
                        ", "+cutout.getBoundingRects());
                return insets;
            }
        };
    }

    public static int getAboutButtonBottomDifference(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Configuration config = activity.getResources().getConfiguration();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        float productPhotoHeight = PRODUCT_PHOTO_HEIGHT*(dm.widthPixels/(float)PRODUCT_PHOTO_WIDTH);
        // Same bottomLimit and overflow as getRemainHeightDifference, so both results stay
        // consistent.
        float bottomLimit = config.screenHeightDp*dm.density - headerHeight - buttonBarHeight;
        float overScreenHeight = (productPhotoHeight-bottomLimit+cutoutHeight) / 2;
        float originalProductAboutHeight = PRODUCT_ABOUT_HEIGHT*(dm.widthPixels/(float)PRODUCT_PHOTO_WIDTH);

        int productAboutHeight = (int)Math.ceil(originalProductAboutHeight -overScreenHeight);
        Trace.info(TAG, "screen => originalAboutHeight:"+originalProductAboutHeight+", realAboutHeight: "+productAboutHeight);

        // A fixed 60dp in pixels, truncated: density 2.75 gives 165. With the earlier example, 600
        // scales to 710.53, minus 234.5 rounds up to 477, and 477 - 165 gives 312.
        int aboutRemainHeight = (int)(ABOUT_BUTTON_HEIGHT*dm.density);
        int aboutBottomDifference = productAboutHeight - aboutRemainHeight;
        Trace.info(TAG, "screen => aboutButtonHeight:"+aboutRemainHeight+", aboutButtonBottomDifference: "+aboutBottomDifference);

        return aboutBottomDifference;
    }

    public static int getCutoutHeight() {
        return cutoutHeight;
    }

    public static void measureAndSaveFooterButtonTextSize(Activity activity) {
        Resources res = activity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // For a dimen given in sp, getDimension applies the user's font scale; dividing by
        // scaledDensity and multiplying by density removes it. For example, 14sp with density 3
        // and scaledDensity 3.3 gives 46.2 / 3.3 * 3 = 42px.
        float px = res.getDimension(R.dimen.button_bar_text_size2) / dm.scaledDensity * dm.density;
        Trace.info(TAG, "screen => px: "+px);

        float itemWidth = getItemTextWidth(activity);
        Trace.info(TAG, "screen => itemTextWidth: "+itemWidth);

        Rect recordBounds = getTextBounds(res.getString(R.string.buy_it_text), px);
        Trace.info(TAG, "screen => bounds: "+recordBounds);

        float textSize;
        // Text wider than its slot shrinks by 1dp, otherwise it grows by 3dp: 42px at density 3
        // becomes 39px or 51px.
        if (recordBounds.width()>itemWidth) {
            // -1dp
            textSize = (px/dm.density-1) * dm.density;
        }
        else {
            // +3dp
            textSize = (px/dm.density+3) * dm.density;
        }
        Trace.info(TAG, "screen => textSize: "+textSize);

        ScreenHelper.footerButtonTextSize = textSize;
    }

    private static float getItemTextWidth(Activity activity) {
        Resources res = activity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        // Each footer item gets a third of the width minus 42dp of margins: 1080px at density 3
        // gives 360 - 126 = 234px.
        float itemWidth = dm.widthPixels/3.0f;
        float leftMargin = 22.5f;
        float rightMargin = 19.5f;
        float itemTextWidth = itemWidth - (leftMargin+rightMargin)*dm.density;

        return itemTextWidth;
    }

    private static Rect getTextBounds(String text, float textSize) {
        // A plain Paint with only the size set, so the width is measured in the default typeface.
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);

        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    public static void setFooterButton(Activity activity) {
        TextView recordsButton = activity.findViewById(R.id.records);
        // Pixel units stop the system from scaling the size again; the field is 0 until
        // measureAndSaveFooterButtonTextSize has run.
        recordsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, footerButtonTextSize);

        TextView contactButton = activity.findViewById(R.id.contactus);
        contactButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, footerButtonTextSize);

        TextView buyButton = activity.findViewById(R.id.buyit);
        buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, footerButtonTextSize);
    }
}
