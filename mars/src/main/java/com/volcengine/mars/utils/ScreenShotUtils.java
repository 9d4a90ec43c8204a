/*
 * Takes a bitmap of an activity's whole window or of a WebView's full content and writes it as an
 * image under a "mars" folder in external storage. The two save methods first check the
 * write-storage permission through PermissionsManager; without it they show a toast and return
 * null. Otherwise they capture, pick a file suffix from the format, and hand off to storeImage,
 * which returns the file path or null. A null format means PNG in both the suffix and the
 * encoding, so the extension matches the bytes.
 */
package com.volcengine.mars.utils;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.volcengine.mars.log.MarsLog;
import com.volcengine.mars.permissions.PermissionsManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截屏工具类
 */
public class ScreenShotUtils {
    private static final String TAG = "ScreenShotUtils";

    /**
     * 截屏并保存
     *
     * @param compressFormat 图片保存格式，为空时默认为: png
     */
    public static String captureScreenAndSave(Activity activity, String name,
                                              @Nullable final Bitmap.CompressFormat compressFormat) {
        // Without the permission nothing is captured, and the caller gets null just as for a
        // failed write.
        if (!PermissionsManager.getInstance().hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(activity, "need WRITE_EXTERNAL_STORAGE permission, apply first!", Toast.LENGTH_SHORT).show();
            return null;
        }
        // 获取截屏
        final Bitmap bitmap = captureScreen(activity);
        final String suffix = getImageSuffix(compressFormat);
        return storeImage(name, compressFormat, bitmap, suffix);
    }

    /**
     * 截取webview并保存
     *
     * @param compressFormat 图片保存格式，为空时默认为: png
     */
    public static String captureWebViewAndSave(WebView webView, String name,
                                               @Nullable final Bitmap.CompressFormat compressFormat) {
        if (!PermissionsManager.getInstance().hasPermission(webView.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(webView.getContext(), "need WRITE_EXTERNAL_STORAGE permission, apply first!", Toast.LENGTH_SHORT).show();
            return null;
        }

        // 获取截屏
        final Bitmap bitmap = captureWebView(webView);
        // Null when the measured width or height is not positive, for example a WebView that has
        // not been laid out yet.
        if (bitmap == null) {
            return null;
        }
        final String suffix = getImageSuffix(compressFormat);
        return storeImage(name, compressFormat, bitmap, suffix);
    }

    /**
     * 获取整个屏幕截屏
     */
    public static Bitmap captureScreen(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // The cache must be enabled and built before it is read, and the copy must be taken before
        // the cache is turned off again.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * 低于 Lollipop 时通过 capturePicture 截取，否则按内容高度绘制webview
     */
    public static Bitmap captureWebView(WebView webView) {
        // Below Lollipop, the whole page is recorded through capturePicture; from Lollipop on, the
        // view itself is drawn at full content height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return captureWebViewKitKat(webView);
        } else {
            return captureWebViewLollipop(webView);
        }
    }

    /**
     * 通过 capturePicture 截取webview，宽高无效时返回null
     */
    private static Bitmap captureWebViewKitKat(WebView webView) {
        final Picture picture = webView.capturePicture();
        int width = picture.getWidth();
        int height = picture.getHeight();
        if (width > 0 && height > 0) {
            // RGB_565 uses 2 bytes per pixel and has no alpha, so a 1080 x 5000 page needs about
            // 10.8 MB.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas cv = new Canvas(bitmap);
            picture.draw(cv);
            return bitmap;
        }
        return null;
    }

    private static Bitmap captureWebViewLollipop(WebView webView) {
        float scale = webView.getScale();
        int width = webView.getWidth();
        // Content height is in unscaled units, so it is multiplied by the scale and rounded to the
        // nearest value by adding 0.5 before the int cast: 2000 * 2.625 = 5250.5, which becomes
        // 5250.
        int height = (int) (webView.getContentHeight() * scale + 0.5);
        if (width > 0 && height > 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas cv = new Canvas(bitmap);
            // Drawing into a canvas taller than the view captures the content height computed
            // above, not only the visible height.
            webView.draw(cv);
            return bitmap;
        }
        return null;
    }

    /**
     * 保存图片到本地
     *
     * @param compressFormat 图片保存格式，为空时默认为: png
     * @return 本地图片path，失败时为null
     */
    private static String storeImage(String name, @Nullable final Bitmap.CompressFormat compressFormat,
                                     @Nullable Bitmap bitmap, String suffix) {
        String imagePath = null;
        if (bitmap == null) {
            MarsLog.w(TAG, "Bitmap is null, store failed");
        } else {
            try {
                // The resulting path is <external storage>/mars/<name><suffix>, and an existing
                // file with that name is overwritten.
                final String sdCardPath = Environment.getExternalStorageDirectory().getPath();
                StringBuilder builder = new StringBuilder();
                builder.append(sdCardPath).append(File.separator).append("mars");
                final File marsDir = new File(builder.toString());
                // mkdir creates only the last folder, which is enough because the storage root
                // already exists.
                if (!marsDir.exists()) {
                    marsDir.mkdir();
                }
                // Reuses the builder that holds the folder path, so the file name is appended
                // after it.
                imagePath = builder.append(File.separator).append(name + suffix).toString();
                final File screenShot = new File(imagePath);
                final FileOutputStream out = new FileOutputStream(screenShot);
                // Quality 100 gives JPEG and WEBP their highest quality; PNG is lossless and
                // ignores the value.
                if (compressFormat == null) {
                    // 未指定格式时按png保存
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else {
                    bitmap.compress(compressFormat, 100, out);
                }
                out.flush();
                out.close();
                MarsLog.d(TAG, "ScreenShotUtils capture screen successful");
            } catch (FileNotFoundException e) {
                // This catch has to come before IOException because it is a subclass of it; both
                // paths report failure by resetting the path to null.
                MarsLog.w(TAG, "FileNotFoundException happens when create FileOutputStream for " + name);
                imagePath = null;
            } catch (IOException e) {
                MarsLog.w(TAG, "IOException happens in ScreenShotUtils line: 69");
                imagePath = null;
            }
        }

        return imagePath;
    }

    /**
     * @return 根据图片格式，返回对应的store文件后缀
     */
    private static String getImageSuffix(Bitmap.CompressFormat cf) {
        // Null gives ".png" to match the PNG encoding storeImage falls back to.
        if (cf == null) {
            return ".png";
        }
        switch (cf) {
            case JPEG:
                return ".jpeg";
            case PNG:
                return ".png";
            case WEBP:
                return ".webp";
            default:
                return ".png";
        }
    }
}
