/*
 * Rescales the application's and an activity's DisplayMetrics so that the screen's pixel width
 * equals a fixed number of dp: 360 by default, or a width the caller gives. The first call saves
 * the original density and scaledDensity in static fields. It also registers a callback that
 * refreshes the saved scaledDensity when the configuration changes. Every call then derives one
 * density, densityDpi and scaledDensity and writes them into both metrics objects.
 */
package com.volcengine.mars.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

/**
 * 屏幕适配工具
 * 原理：运行时更改DisplayMetrics，按设计图宽度重新计算density、densityDpi和scaledDensity，
 * 使界面在不同宽度的手机上按同样比例显示
 */

public class ScreenAdapterUtils {

    /**
     * app界面设计尺寸
     * 设计图的dp，可以根据设计图的尺寸，修改这个值
     * 以 360dp 的设计图为基准
     */
    private static final int DESIGN_PIC_WIDTH = 360;

    /**
     * 标准的 dpi 值，用来计算 densityDpi。
     * 不要修改这个值。
     * 这是 android 规定的密度与像素的比例的基准值
     */
    private static final int DPI_REF_VAL = 160;

    /**
     * 原始density
     */
    private static float sNoncompatDensity;

    /**
     * 原始scaledDensity
     */
    private static float sNoncompatScaledDensity;

    /**
     * Passes -1, so the width falls back to DESIGN_PIC_WIDTH.
     */
    public static void setCustomDensity(@NonNull Activity activity, @NonNull Application application) {
        setCustomDensity(activity, application, -1);
    }

    /**
     * @param dp          以多少宽dp进行适配，小于等于0时以 DESIGN_PIC_WIDTH 为基准
     */
    public static void setCustomDensity(@NonNull Activity activity,
                                        @NonNull Application application, int dp) {
        final DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();
        // Zero means the originals are not yet saved; they must be read before this method
        // overwrites density below, or later calls would save the adapted values instead.
        if (sNoncompatDensity == 0) {
            sNoncompatDensity = appDisplayMetrics.density;
            sNoncompatScaledDensity = appDisplayMetrics.scaledDensity;
            // 监听 app 字体变化
            application.registerComponentCallbacks(new ComponentCallbacks() {

                @Override
                public void onLowMemory() {
                }

                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    //字体发生变化时，需重新计算
                    if (newConfig != null && newConfig.fontScale > 0) {
                        // Only scaledDensity is refreshed, so the ratio to sNoncompatDensity
                        // tracks the user's font scale.
                        sNoncompatScaledDensity = application.getResources()
                                .getDisplayMetrics().scaledDensity;
                    }
                }
            });
        }
        float targetDensity;
        // For example, 1080 px wide with dp <= 0 gives 1080 / 360 = 3.0; with dp = 411 it gives
        // about 2.628.
        if (dp <= 0) {
            targetDensity = appDisplayMetrics.widthPixels / (float) DESIGN_PIC_WIDTH;
        } else {
            targetDensity = appDisplayMetrics.widthPixels / (float) dp;
        }
        //dpi
        final int targetDensityDpi = (int) (DPI_REF_VAL * targetDensity);
        // 设置字体的缩放
        final float targetScaledDensity = targetDensity * (sNoncompatScaledDensity / sNoncompatDensity);

        // The same three values go to both objects, so sizes match whichever Resources a view
        // resolves through.
        appDisplayMetrics.densityDpi = targetDensityDpi;
        appDisplayMetrics.density = targetDensity;
        appDisplayMetrics.scaledDensity = targetScaledDensity;
        final DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.densityDpi = targetDensityDpi;
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetScaledDensity;
    }
}
