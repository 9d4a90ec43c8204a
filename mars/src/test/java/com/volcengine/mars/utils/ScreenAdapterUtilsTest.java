/*
 * Checks that setCustomDensity scales the application's and the activity's display metrics so the
 * screen width matches a design width. That width is 360 by default, or the value passed in. The
 * font scale ratio is kept.
 */
package com.volcengine.mars.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenAdapterUtilsTest {

    private static void assertMetrics(DisplayMetrics metrics, float density, float fontScale) {
        assertEquals(density, metrics.density, 1e-4f);
        // densityDpi is truncated to an int; e.g. a 720-pixel width over 360 gives density 2.0,
        // dpi 320 and, with the 1.3 font scale, scaledDensity 2.6.
        assertEquals((int) (160 * density), metrics.densityDpi);
        assertEquals(density * fontScale, metrics.scaledDensity, 1e-4f);
    }

    @Test
    public void scalesToTheDesignWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Application application = RuntimeEnvironment.getApplication();
        DisplayMetrics appMetrics = application.getResources().getDisplayMetrics();
        appMetrics.scaledDensity = appMetrics.density * 1.3f;
        float width = appMetrics.widthPixels;

        ScreenAdapterUtils.setCustomDensity(activity, application);
        assertMetrics(appMetrics, width / 360, 1.3f);
        assertMetrics(activity.getResources().getDisplayMetrics(), width / 360, 1.3f);

        // Passing 160 as the design width gives a density of widthPixels / 160.
        ScreenAdapterUtils.setCustomDensity(activity, application, 160);
        assertMetrics(appMetrics, width / 160, 1.3f);
        assertMetrics(activity.getResources().getDisplayMetrics(), width / 160, 1.3f);
    }
}
