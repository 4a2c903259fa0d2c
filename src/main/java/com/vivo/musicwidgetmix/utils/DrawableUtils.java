/*
 * Turns drawable resources into tinted images on an ImageView, or into ARGB_8888 bitmaps at the
 * drawable's intrinsic size. The bitmap paths draw through a Canvas after calling its setNightMode
 * method by name with 0. They swallow every exception and return null.
 */
package com.vivo.musicwidgetmix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

public class DrawableUtils {
    /**
     * Does nothing for a non-positive id or a null view. The tint is set on the new drawable,
     * which is then shown as the view's image.
     */
    public static void setVectorImageTint(final Context context, final int color, final int drawableId,
            final ImageView imageView) {
        if (drawableId > 0 && imageView != null) {
            VectorDrawableCompat drawable =
                    VectorDrawableCompat.create(context.getResources(), drawableId, null);
            drawable.setTint(color);
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Works like setVectorImageTint, but the tinted drawable becomes the view's background, so any
     * image set on the view draws over it.
     */
    public static void setVectorBackgroundTint(final Context context, final int color, final int drawableId,
            final ImageView imageView) {
        if (drawableId > 0 && imageView != null) {
            VectorDrawableCompat drawable =
                    VectorDrawableCompat.create(context.getResources(), drawableId, null);
            drawable.setTint(color);
            imageView.setBackground(drawable);
        }
    }

    public static Bitmap drawableToBitmap(Context context, int drawableId) {
        Bitmap bitmap = null;
        if (drawableId > 0) {
            try {
                Drawable drawable = context.getDrawable(drawableId);
                // createBitmap throws for a zero or negative size. A drawable without an intrinsic
                // size, such as a plain color that reports -1, therefore ends in the catch, and
                // the method returns null.
                Bitmap bitmapDraw = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmapDraw);
                ReflectUtils.callMethod(canvas, "setNightMode", 0);
                // The bounds cover the whole bitmap, so the drawable fills it exactly.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                bitmap = bitmapDraw;
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    /**
     * Works like drawableToBitmap, but creates a vector drawable and tints it with color before
     * drawing. A null result from create also ends in the catch and yields null.
     */
    public static Bitmap vectorToBitmap(Context context, int drawableId, int color) {
        Bitmap bitmap = null;
        if (drawableId > 0) {
            try {
                VectorDrawableCompat drawable =
                        VectorDrawableCompat.create(context.getResources(), drawableId, null);
                drawable.setTint(color);
                Bitmap bitmapDraw = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmapDraw);
                ReflectUtils.callMethod(canvas, "setNightMode", 0);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                bitmap = bitmapDraw;
            } catch (Exception e) {
            }
        }
        return bitmap;
    }
}
