package com.vivo.musicwidgetmix.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.vivo.musicwidgetmix.GlideModelConfig;
import com.vivo.musicwidgetmix.event.ImageUpdateEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Icon bitmaps (drawn from resources, rounded, scaled, laid over a background) and the album cover
 * of the playing song, fetched through Glide and handed on as a local file path.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * Only read and written inside the synchronized initGlide. It is set only after Glide.init
     * returns, so a failed init is tried again on the next cover.
     */
    private static boolean glideReady = false;

    /**
     * Draws any drawable resource (bitmap, vector or shape) into a bitmap of its intrinsic size.
     */
    public static Bitmap loadBitmap(Resources res, int resId) {
        return drawableToBitmap(res.getDrawable(resId, null));
    }

    /**
     * A bitmap drawable gives its own bitmap. Other drawables are drawn at their intrinsic size,
     * or 1x1 when they have none (a plain colour).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable's own bitmap is returned, not a copy, so recycling the result also recycles
        // the bitmap the drawable draws.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A colour drawable reports -1 for its intrinsic size, and createBitmap rejects sizes
        // below 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The largest centred circle of the bitmap.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Moves the bitmap so the square window sits in its centre. For 200x100, size is 100 and
        // the shift is -50 in x and 0 in y.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // The circle lies inside the square, so the CLAMP edges of the shader are never sampled.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /**
     * The whole bitmap with its corners rounded to {@code radius} pixels; 0 keeps square corners.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        // Both sides are at least 1 pixel, so a tiny scale never gives a zero-sized bitmap. For
        // example, 120 x 0.5 gives 60.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A copy of the background with the icon drawn over its centre at {@code iconSize} pixels
     * square.
     */
    public static Bitmap composeIcon(Bitmap background, Bitmap icon, int iconSize) {
        // Works on a mutable copy, because a Canvas needs a mutable bitmap and the caller's
        // background stays unchanged.
        Bitmap output = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(output);
        // An icon larger than the background gives a negative offset and is cut off at the edges.
        // A 100 px background with a 60 px icon gives left = 20.
        int left = (output.getWidth() - iconSize) / 2;
        int top = (output.getHeight() - iconSize) / 2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // A null source rect draws the whole icon into the square, so a non-square icon is
        // stretched.
        canvas.drawBitmap(icon, null, new Rect(left, top, left + iconSize, top + iconSize), paint);
        return output;
    }

    public static void recycle(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped, so calling this twice on one bitmap does
        // nothing the second time.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Fetches the cover at {@code uri} (a web address, content uri or file path) on the thread
     * pool into Glide's disk cache and posts an ImageUpdateEvent with the cached file's path. A
     * cover that cannot be fetched posts "", which clears the art.
     */
    public static void loadCover(Context context, String uri, String artistName, String trackName) {
        // The task holds the application context, never the caller's activity.
        final Context appContext = context.getApplicationContext();
        ThreadPoolManager.getInstance().execute(() -> {
            String path = "";
            try {
                // Glide is set up inside the try, so a failing setup also ends in the empty-path
                // event.
                initGlide(appContext);
                // get() blocks until the file is in the disk cache, which is why this runs on the
                // pool and not the main thread.
                File file = Glide.with(appContext).asFile().load(uri).submit().get();
                path = file.getAbsolutePath();
            } catch (Exception e) {
                LogUtils.e(TAG, "loadCover failed:" + uri, e);
            }
            LogUtils.d(TAG, "loadCover " + trackName + " - " + artistName + ": " + path);
            // Posted on every outcome and from the pool thread. Subscribers must switch threads
            // themselves before touching views.
            EventBus.getDefault().post(new ImageUpdateEvent(path));
        });
    }

    /**
     * Glide as GlideModelConfig sets it up. Without Glide's annotation processor nothing else
     * applies the module, so it is applied here before the first request.
     */
    private static synchronized void initGlide(Context context) {
        // The check sits inside the lock, so loads running at the same time set Glide up only
        // once.
        if (!glideReady) {
            GlideBuilder builder = new GlideBuilder();
            new GlideModelConfig().applyOptions(context, builder);
            Glide.init(context, builder);
            glideReady = true;
        }
    }
}
