/*
 * Checks the status bar helper under Robolectric. After setup(), onSetContentView puts a fake bar
 * above the content, and later setters change that bar. Before setup(), the content is returned
 * unchanged, and values set earlier take effect when setup() runs. The light-status-bar switch
 * changes a single system UI flag.
 */
package com.volcengine.mars.immersed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImmersedStatusBarHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Assumes the background is a ColorDrawable; any other background throws ClassCastException.
     */
    private static int colorOf(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void wrapsContentUnderAFakeStatusBar() {
        ImmersedStatusBarHelper helper = new ImmersedStatusBarHelper(activity, new ImmersedStatusBarHelper.ImmersedStatusBarConfig());
        helper.setup();
        View content = new View(activity);

        LinearLayout wrapper = (LinearLayout) helper.onSetContentView(content);

        assertEquals(LinearLayout.VERTICAL, wrapper.getOrientation());
        View bar = wrapper.getChildAt(0);
        assertSame(helper.getFakeStatusBar(), bar);
        // A positive height keeps the next equality from passing with both sides at zero.
        assertTrue(ImmersedStatusBarHelper.getStatusBarHeight(activity) > 0);
        assertEquals(ImmersedStatusBarHelper.getStatusBarHeight(activity), bar.getLayoutParams().height);
        assertSame(content, wrapper.getChildAt(1));
        // The bar starts white under the default config.
        assertEquals(Color.WHITE, colorOf(bar));

        helper.setFitsSystemWindows(false);
        assertEquals(View.GONE, bar.getVisibility());
        helper.setFitsSystemWindows(true);
        assertEquals(View.VISIBLE, bar.getVisibility());
        helper.setStatusBarColor(Color.RED);
        assertEquals(Color.RED, colorOf(bar));
    }

    @Test
    public void keepsWhatWasSetBeforeSetup() {
        ImmersedStatusBarHelper helper = new ImmersedStatusBarHelper(activity, new ImmersedStatusBarHelper.ImmersedStatusBarConfig());
        View content = new View(activity);
        // Without setup() there is no wrapper, so the view passed in comes back as is.
        assertSame(content, helper.onSetContentView(content));

        helper.setStatusBarColor(Color.BLUE);
        helper.setFitsSystemWindows(false);
        // setup() applies the stored blue colour and the hidden state to the newly made bar.
        helper.setup();

        assertEquals(Color.BLUE, colorOf(helper.getFakeStatusBar()));
        assertEquals(View.GONE, helper.getFakeStatusBar().getVisibility());
    }

    @Test
    public void switchesTheLightStatusBarFlagAlone() {
        ImmersedStatusBarHelper helper = new ImmersedStatusBarHelper(activity, new ImmersedStatusBarHelper.ImmersedStatusBarConfig());
        helper.setup();
        View decor = activity.getWindow().getDecorView();
        // The test expects setup() to have set these layout flags on the decor view; the light
        // flag must be added and removed without touching them.
        int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        helper.setUseLightStatusBarInternal(true);
        assertEquals(layoutFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decor.getSystemUiVisibility());
        helper.setUseLightStatusBarInternal(false);
        assertEquals(layoutFlags, decor.getSystemUiVisibility());
    }
}
