/*
 * Captures the current display through reflected SurfaceControl calls and, on request, shrinks and
 * blurs the capture with RenderScript. captureBlurredBitmap is the entry point: it refreshes the
 * screen size, then either returns a full-size copy of the screenshot or runs captureAndBlur.
 * captureAndBlur shrinks the capture, blurs it, optionally tints it, and discards it when its top
 * strip is fully transparent. The singleton owns one RenderScript context and a lazily created
 * blur script, shared across calls until release destroys both and clears the singleton.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.Display;
import android.view.DisplayAddress;
import android.view.WindowManager;
import android.widget.ImageView;

import com.vivo.musicwidgetmix.upslide.ScreenMetrics;
import com.vivo.musicwidgetmix.utils.BitmapUtils;
import com.vivo.musicwidgetmix.utils.ReflectUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Objects;

public final class LockScreenBlurManager {

    private static final String TAG = "LockScreenBlurAnim";
    /**
     * Singleton slot. release sets it back to null, so the next getInstance builds a fresh manager
     * with a new RenderScript context.
     */
    private static LockScreenBlurManager sInstance;
    /**
     * Overwritten on every getInstance call, even when the instance already exists, so the most
     * recently passed context is used for captures and resources.
     */
    private static Context appContext;

    private RenderScript mRenderScript;
    /**
     * Created on first blur and reused afterwards. Only the radius and input change between calls.
     */
    private ScriptIntrinsicBlur mBlurScript;
    private static final String[] sExcludedNames = {
            "VirtualLight#0","LightEffectView", "screen_record_menu","com.vivo.camera.action"
    };

    private ImageView mBlurView;

    /**
     * Defaults apply until updateScreenSize runs. captureBlurredBitmap calls it before each
     * capture, so the capture paths see the real display size.
     */
    private int mScreenWidth = 1080;

    private int mScreenHeight = 1920;

    private boolean mIsAnimating = false;

    private int mMode = 0;

    private LockScreenBlurManager(final Context context) {
        // The cache directory must be set up before RenderScript.create, so the context is stored
        // and the cache configured first.
        appContext = context;
        setupRenderScriptCacheDir(appContext);
        mRenderScript = RenderScript.create(appContext);
        mRenderScript.setMessageHandler(new RenderScript.RSMessageHandler());
    }

    /**
     * Double-checked locking keeps concurrent first calls from creating two RenderScript contexts.
     */
    public static LockScreenBlurManager getInstance(Context context) {
        appContext = context;
        if (sInstance == null) {
            synchronized (LockScreenBlurManager.class) {
                if (sInstance == null) {
                    sInstance = new LockScreenBlurManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * With useScreenShot true the result is a downscaled, blurred capture; otherwise it is an
     * unblurred full-size copy. Either path can return null.
     */
    public Bitmap captureBlurredBitmap(boolean useScreenShot, boolean isAnimating) {
        mIsAnimating = isAnimating;
        updateScreenSize();
        // A new ImageView is made on each call and holds the latest bitmap.
        mBlurView = new ImageView(appContext);
        // The context may be null after release, so it is recreated here before the capture paths
        // need it.
        if (mRenderScript == null) {
            mRenderScript = RenderScript.create(appContext);
            mRenderScript.setMessageHandler(new RenderScript.RSMessageHandler());
        }
        // Color 0 has alpha 0, so captureAndBlur applies no tint. Radius 25 is the largest
        // ScriptIntrinsicBlur accepts. Scale 10 turns a 1080x1920 screen into a 108x192 bitmap
        // before blurring, which makes the blur much cheaper and visually wider.
        Bitmap bitmap = captureScreen(0, 25, 10f, 141000, useScreenShot);
        if (bitmap != null && !bitmap.isRecycled()) {
            mBlurView.setImageBitmap(bitmap);
        } else {
            LogUtils.info(TAG, "blur bitmap=null");
        }
        return bitmap;
    }

    private Bitmap captureScreen(int color, int radius, float scale, int top, boolean isScreenshot) {
        if (isScreenshot) {
            return captureAndBlur(null, color, radius, scale, top);
        } else {
            return captureBitmap(null, top);
        }
    }

    private Bitmap captureBitmap(Rect sourceCropRect, int degrees) {
        return captureScaled(sourceCropRect, 1.0f, degrees);
    }

    /**
     * The capture is taken at full size, then shrunk by scale. Any exception on the way is logged
     * and turned into null.
     */
    private Bitmap captureAndBlur(Rect rect, int colorInt, int radius, float scale, int degrees) {
        try {
            Bitmap bitmap = Bitmap.createScaledBitmap(captureScaled(rect, 1.0f, degrees),
                    (int) (mScreenWidth / scale), (int) (mScreenHeight / scale), false);
            final long start = SystemClock.currentThreadTimeMillis();
            Bitmap bmp = null;
            if (bitmap != null) {
                if (rect != null) {
                    // The scaled bitmap is released after cropping because only the crop is
                    // blurred.
                    Bitmap b = Bitmap.createBitmap(bitmap, rect.top, rect.left, rect.width(), rect.height());
                    BitmapUtils.recycle(bitmap);
                    bmp = blurBitmap(b, radius);
                } else {
                    // blurBitmap writes its result back into this bitmap, so bmp and bitmap are
                    // the same object on success.
                    bmp = blurBitmap(bitmap, radius);
                }
            }
            final int alpha = Color.alpha(colorInt);
            // Tinting is skipped for a fully transparent color, and when blurring failed and bmp
            // is null.
            if (alpha != 0 && bmp != null) {
                try {
                    Canvas canvas = new Canvas();
                    canvas.setBitmap(bmp);
                    canvas.drawColor(colorInt);
                } catch (Exception e) {
                    LogUtils.info(TAG, "drawColor error! e: " + e);
                }
            }
            LogUtils.debug(TAG, "mScreenWidth " + mScreenWidth + " mScreenHeight " + mScreenHeight);
            // A capture whose status-bar-height strip has no visible pixel is treated as empty and
            // reported as null.
            if (isTransparentBitmap(appContext, bmp)) {
                return null;
            }
            LogUtils.info(TAG, "blur time: " + (SystemClock.currentThreadTimeMillis() - start) + " ms");
            return bmp;
        } catch (Exception e) {
            LogUtils.info(TAG, "blur exception:", e);
            return null;
        }
    }

    public void updateScreenSize() {
        mScreenWidth = ScreenMetrics.getInstance(appContext).getDisplayWidth();
        mScreenHeight = ScreenMetrics.getInstance(appContext).getDisplayHeight();
        LogUtils.debug(TAG, "mScreenWidth " + mScreenWidth + " mScreenHeight " + mScreenHeight);
    }

    /**
     * Calls RenderScriptCacheDir.setupDiskCache reflectively with the app's code cache directory.
     * Failure is only logged, and RenderScript creation still proceeds.
     */
    private static void setupRenderScriptCacheDir(Context context) {
        try {
            Class clsRenderScriptCacheDir = Class.forName("android.renderscript.RenderScriptCacheDir");
            Method setupDiskCacheMethod = clsRenderScriptCacheDir.getMethod("setupDiskCache", File.class);

            setupDiskCacheMethod.invoke(null, context.getCodeCacheDir());
        } catch (Exception e) {
            LogUtils.info(TAG, "setupRenderScriptCacheDir Exception " + e);
        }

    }

    /**
     * Without a RenderScript context the input comes back unblurred. A RenderScript failure
     * returns null instead.
     */
    private Bitmap blurBitmap(Bitmap bitmap, int radius) {
        if (mRenderScript == null) {
            return bitmap;
        }

        try {
            Allocation t = Allocation.createFromBitmap(mRenderScript, bitmap);
            // The output allocation has the same type as the input, so copyTo can write the result
            // straight back into the source bitmap.
            Allocation o = Allocation.createTyped(mRenderScript, t.getType());
            if (mBlurScript == null) {
                mBlurScript = ScriptIntrinsicBlur.create(mRenderScript, Element.U8_4(mRenderScript));
            }
            mBlurScript.setRadius(radius);
            mBlurScript.setInput(t);
            mBlurScript.forEach(o);
            o.copyTo(bitmap);
            // Allocations are destroyed on every successful call because each one wraps a new
            // bitmap.
            t.destroy();
            o.destroy();
            return bitmap;
        } catch (Exception e) {
            LogUtils.error(TAG, "doBlurByRenderScript failed.");
            return null;
        }
    }

    private Bitmap captureScaled(Rect sourceCrop, float scale, int degrees) {
        return captureScreenshot(sourceCrop, scale, degrees, -1);
    }

    /**
     * Width and height are the screen size divided by scale. A null crop becomes an empty Rect.
     */
    private Bitmap captureScreenshot(Rect sourceCrop, float scale, int degrees,
                                     int displayId) {
        final long start = SystemClock.currentThreadTimeMillis();
        final int width = (int) (mScreenWidth / scale);
        final int height = (int) (mScreenHeight / scale);
        Rect rect = sourceCrop == null ? new Rect() : sourceCrop;
        Bitmap screenshotBitmap = screenShotByReflect(rect, width, height, 0,
                false);

        Bitmap bitmap = null;
        if (screenshotBitmap != null) {
            try {
                // Below API level O no copy is made, so the method returns null there even when
                // the screenshot succeeded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // HARDWARE bitmaps cannot have their pixels read or be drawn into by a
                    // software Canvas, so they are copied to ARGB_8888. Other configs are copied
                    // as mutable bitmaps.
                    if (screenshotBitmap.getConfig() == Bitmap.Config.HARDWARE) {
                        bitmap = screenshotBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    } else {
                        bitmap = screenshotBitmap.copy(screenshotBitmap.getConfig(), true);
                    }
                }
            } catch (Exception e) {
            }
            // The original screenshot is recycled after copying, so only the copy survives.
            BitmapUtils.recycle(screenshotBitmap);
        }

        LogUtils.info(TAG,
                "shot time: " + (SystemClock.currentThreadTimeMillis() - start) + " ms");
        return bitmap;
    }

    private Bitmap screenShotByReflect(Rect rect, int width, int height, int rotation,
                                       boolean captureSecureLayers) {

        Display display = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Method getAddressMethod = ReflectUtils.findMethod(Display.class, "getAddress");
        // The physical display address is needed only on the newer path. If it is null, the later
        // getPhysicalDisplayId call throws and the catch returns null.
        DisplayAddress.Physical address = (DisplayAddress.Physical) ReflectUtils.invokeMethod(display, getAddressMethod);
        LogUtils.info(TAG, "screenShotByReflect: " + (address == null));
        try {
            Bitmap bitmap;
            // From API level 31 on, the method captures through a physical display token and skips
            // the listed system overlay layers. Older releases use the screenshot overload with
            // crop, size, secure-layer flag and rotation.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                LogUtils.info(TAG, "screenShotByReflect: " + Build.VERSION.SDK_INT);
                Class<?> surfaceControlClass = Class.forName("android.view.SurfaceControl");
                Method getPhysicalDisplayTokenMethod = surfaceControlClass.getDeclaredMethod("getPhysicalDisplayToken",
                        long.class);
                IBinder displayToken = (IBinder) getPhysicalDisplayTokenMethod.invoke(null,
                        address.getPhysicalDisplayId());

                Method captureDisplayMethod = surfaceControlClass.getDeclaredMethod("captureDisplay",
                        IBinder.class, int.class, int.class, String[].class);
                captureDisplayMethod.setAccessible(true);
                String[] excludedLayers = {"StatusBar", "NavigationBar0", "GameModeSlideTipView",
                        "FloatingBallEdgeView", "FloatingBallDragView", "FloatingBallIdleView"};
                bitmap = (Bitmap) captureDisplayMethod.invoke(null, displayToken,
                        width, height, excludedLayers);
            } else {
                Class<?> cls = Class.forName("android.view.SurfaceControl");
                Method method = cls.getDeclaredMethod("screenshot",
                        Rect.class, int.class, int.class, boolean.class, int.class);
                method.setAccessible(true);
                bitmap = (Bitmap) method.invoke(null, rect, width, height,
                        captureSecureLayers, rotation);
            }
            return bitmap;
        } catch (Exception e) {
            LogUtils.warn(TAG, "screenShotByReflect error:" + e.getMessage());
            return null;
        }
    }

    /**
     * Only ARGB_8888 bitmaps are checked. Any other config, or an exception, yields false.
     */
    private boolean isTransparentBitmap(Context context, Bitmap bitmap) {
        try {
            if ((bitmap != null) && Bitmap.Config.ARGB_8888.equals(bitmap.getConfig())) {
                int statusBarHeight = getStatusBarHeight(context);
                // For a 108-pixel-wide bitmap and a 63-pixel status bar, 6804 pixels are scanned.
                // If the status bar height resolves to 0, the array is empty and the method
                // returns true.
                int size = bitmap.getWidth() * statusBarHeight;
                int[] pixelsRect = new int[size];
                // When the status bar height exceeds the bitmap height, getPixels throws, and the
                // catch makes the result false.
                bitmap.getPixels(pixelsRect, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), statusBarHeight);
                for (int pixel : pixelsRect) {
                    int alpha = Color.alpha(pixel);
                    if (alpha != 0) {
                        return false;
                    }
                }
                LogUtils.info(TAG, "transparentBitmap");
                return true;
            }
        } catch (Exception e) {
            LogUtils.info(TAG, "isTransparentBitmap error! e: " + e);
        }
        return false;
    }

    private int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // Reads the status_bar_height resource id from the internal dimension class by
            // reflection. Any failure leaves the height at 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            int temp = Integer.parseInt(Objects.requireNonNull(c.getField("status_bar_height").get(obj)).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(temp);
        } catch (Exception e) {
        }
        return statusBarHeight;
    }

    /**
     * The blur script is destroyed before the RenderScript context it was created from. Clearing
     * sInstance lets getInstance build a new manager afterwards.
     */
    public void release() {
        if (mBlurScript != null) {
            mBlurScript.destroy();
        }
        mBlurScript = null;
        if (mRenderScript != null) {
            mRenderScript.setMessageHandler(null);
            mRenderScript.destroy();
            mRenderScript = null;
        }
        sInstance = null;
    }
}
