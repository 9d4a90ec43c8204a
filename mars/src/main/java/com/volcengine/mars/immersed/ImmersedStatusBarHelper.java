/*
 * Makes an Activity draw under a transparent or translucent status bar while keeping a solid color
 * strip of status-bar height above the content. Callers build an ImmersedStatusBarConfig, pass it
 * to the constructor, call setup() so the window flags are applied and the colored placeholder
 * view is created, then pass their content view through onSetContentView before handing the result
 * to the Activity. Later changes of color, visibility or light icons go through the setters, which
 * update the shared placeholder view.
 */
package com.volcengine.mars.immersed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class ImmersedStatusBarHelper {
    private Activity mActivity;

    /**
     * Placeholder view painted in the chosen color; it stays null until setup() runs on API 21 or
     * higher.
     */
    private View mFakeStatusBar;

    /**
     * When false the placeholder is GONE, so the content draws right up under the status bar.
     */
    private boolean mFitsSystemWindows;
    private int mStatusBarColor;

    public static class ImmersedStatusBarConfig {
        private int mStatusBarColor;
        private boolean mFitsSystemWindows;
        private boolean mIsUseLightStatusBar;

        /**
         * Before API 23 dark status bar icons are unavailable, so the default is a gray bar with
         * light icons; from API 23 it is a white bar with dark icons.
         */
        public ImmersedStatusBarConfig() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mStatusBarColor = Color.GRAY;
                mIsUseLightStatusBar = false;
            } else {
                mStatusBarColor = Color.WHITE;
                mIsUseLightStatusBar = true;
            }

            mFitsSystemWindows = true;
        }

        public int getStatusBarColor() {
            return mStatusBarColor;
        }

        public boolean isFitsSystemWindows() {
            return mFitsSystemWindows;
        }

        public boolean isUseLightStatusBar() {
            return mIsUseLightStatusBar;
        }
    }

    /**
     * Only the color and the fits flag are taken from the config.
     */
    public ImmersedStatusBarHelper(Activity activity, ImmersedStatusBarConfig config) {
        mActivity = activity;
        mStatusBarColor = config.mStatusBarColor;
        mFitsSystemWindows = config.mFitsSystemWindows;
    }

    /**
     * @param contentView: same as {@link Activity#setContentView(View)}
     * @return: the content view, wrapped together with the fake status bar when there is one
     */
    public View onSetContentView(View contentView) {
        // Null when setup() was not called or the API level is below 21; in that case the content
        // view is returned unwrapped.
        View fakeStatusBar = getFakeStatusBar();
        if (fakeStatusBar != null) {
            LinearLayout linearLayout = new LinearLayout(mActivity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            // A view can have only one parent, so the bar is detached first; this lets the method
            // be called again, for example after a second setContentView.
            ViewParent viewParent = fakeStatusBar.getParent();
            if (viewParent != null && viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(fakeStatusBar);
            }

            // The bar takes the system status bar height, and the content below it fills the
            // height that is left.
            linearLayout.addView(fakeStatusBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ImmersedStatusBarHelper.getStatusBarHeight(mActivity)));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linearLayout.addView(contentView, layoutParams);

            return linearLayout;
        }

        return contentView;
    }

    public View getFakeStatusBar() {
        return mFakeStatusBar;
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimension, and the height is then
        // 0.
        final int statusBarHeightResID = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return statusBarHeightResID > 0 ? context.getResources().getDimensionPixelSize(statusBarHeightResID) : 0;
    }

    public void setup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // LAYOUT_FULLSCREEN lets content draw behind the now transparent status bar, and
                // LAYOUT_STABLE keeps the insets steady when bars show or hide.
                mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                mActivity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                // API 21 and 22 use the translucent flag instead, so the system still tints the
                // bar somewhat.
                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            mFakeStatusBar = new View(mActivity);
            mFakeStatusBar.setBackgroundColor(mStatusBarColor);
            // The bar is created and colored even when hidden, so setFitsSystemWindows(true) can
            // show it later without setup() running again.
            if (!mFitsSystemWindows) {
                mFakeStatusBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置状态栏的状态是否是亮色(仅在(系统版本>=23)才有效
     *
     * @param useLightStatusBar
     */
    public void setUseLightStatusBarInternal(boolean useLightStatusBar) {
        setUseLightStatusBar(mActivity.getWindow(), useLightStatusBar);
    }

    public static void setUseLightStatusBar(Window window, boolean useLightStatusBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The other bits, such as the layout flags set in setup(), are read first so that only
            // the light status bar bit is set or cleared.
            int oldSystemUiFlags = window.getDecorView().getSystemUiVisibility();

            if (useLightStatusBar) {
                window.getDecorView().setSystemUiVisibility(oldSystemUiFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(oldSystemUiFlags & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            }
        }
    }

    public void setFitsSystemWindows(boolean fitsSystemWindows) {
        // Unchanged values are ignored; a change before setup() is only stored and is used when
        // setup() creates the bar.
        if (mFitsSystemWindows != fitsSystemWindows) {
            mFitsSystemWindows = fitsSystemWindows;

            if (mFakeStatusBar != null) {
                mFakeStatusBar.setVisibility(mFitsSystemWindows ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setStatusBarColor(@ColorInt int color) {
        mStatusBarColor = color;

        // The color is always stored, so a call before setup() still colors the bar when it is
        // created.
        if (mFakeStatusBar != null && mActivity.getBaseContext() != null) {
            mFakeStatusBar.setBackgroundColor(color);
        }
    }
}
