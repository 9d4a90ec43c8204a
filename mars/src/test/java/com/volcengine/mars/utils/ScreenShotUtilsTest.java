/*
 * Checks that screen and WebView captures are written under external storage in a "mars" folder,
 * named after the given name plus the format's extension. The format defaults to PNG. A capture
 * needs WRITE_EXTERNAL_STORAGE: without it nothing is saved, null is returned and a toast is
 * shown.
 */
package com.volcengine.mars.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotUtilsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Stands in for the WebView renderer, which draws nothing under Robolectric. */
    private static class RenderedWebView extends WebView {
        RenderedWebView(Context context) {
            super(context);
        }

        @Override
        public int getContentHeight() {
            // With a scale of 1.5, these 200 content units give a 300-pixel capture height.
            return 200;
        }

        @Override
        public float getScale() {
            return 1.5f;
        }
    }

    private static String marsFile(String name) {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "mars" + File.separator + name;
    }

    @Test
    public void savesTheScreen() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // A null format gives a PNG named screen.png.
        String png = ScreenShotUtils.captureScreenAndSave(activity, "screen", null);
        String jpeg = ScreenShotUtils.captureScreenAndSave(activity, "screen", Bitmap.CompressFormat.JPEG);

        assertEquals(marsFile("screen.png"), png);
        // The JPEG format gives the ".jpeg" extension.
        assertEquals(marsFile("screen.jpeg"), jpeg);
        assertNotNull(BitmapFactory.decodeFile(png));
        assertTrue(new File(jpeg).length() > 0);
    }

    @Test
    public void savesAWebViewsContent() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebView webView = new RenderedWebView(activity);
        // layout() leaves the shadowed WebView 0 pixels wide, so its bounds are set directly.
        webView.setRight(120);

        String path = ScreenShotUtils.captureWebViewAndSave(webView, "page", Bitmap.CompressFormat.WEBP);

        assertEquals(marsFile("page.webp"), path);
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(120, saved.getWidth());
        // The height is the content height times the scale: 200 * 1.5 = 300.
        assertEquals(300, saved.getHeight());
        // A plain WebView with no bounds set and the stock content height yields null.
        assertNull(ScreenShotUtils.captureWebViewAndSave(new WebView(activity), "empty", null));
    }

    @Test
    public void needsTheStoragePermission() {
        // This test grants nothing, so both captures are refused.
        assertNull(ScreenShotUtils.captureScreenAndSave(activity, "screen", null));
        assertEquals("need WRITE_EXTERNAL_STORAGE permission, apply first!", ShadowToast.getTextOfLatestToast());
        assertNull(ScreenShotUtils.captureWebViewAndSave(new RenderedWebView(activity), "page", null));
        assertFalse(new File(marsFile("screen.png")).exists());
    }
}
