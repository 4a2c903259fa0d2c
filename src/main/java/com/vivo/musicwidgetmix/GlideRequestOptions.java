/*
 * Narrows the return type of RequestOptions' chainable methods to GlideRequestOptions, so a chain
 * started on this class keeps exposing this class after every call. Each override only delegates
 * to the parent and casts the result; no option is stored or changed here. The cast depends on the
 * parent returning either this object or a clone of it. Object.clone keeps the runtime class, so a
 * copy is still a GlideRequestOptions.
 */
package com.vivo.musicwidgetmix;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestOptions subclass whose builder methods return this type.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Glide rejects values outside 0 to 1. For example, 0.5 loads a 400x400 target at 200x200.
     */
    @Override
    public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public GlideRequestOptions useAnimationPool(boolean flag) {
        return (GlideRequestOptions) super.useAnimationPool(flag);
    }

    /**
     * When true, a load that misses both the memory cache and the disk cache fails instead of
     * fetching from the source.
     */
    @Override
    public GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    /**
     * Each image slot (placeholder, fallback, error) has a Drawable form and a resource-id form.
     * Both forms forward unchanged, so any rule about which one wins stays in RequestOptions.
     */
    @Override
    public GlideRequestOptions placeholder(Drawable drawable) {
        return (GlideRequestOptions) super.placeholder(drawable);
    }

    @Override
    public GlideRequestOptions placeholder(int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    @Override
    public GlideRequestOptions fallback(Drawable drawable) {
        return (GlideRequestOptions) super.fallback(drawable);
    }

    @Override
    public GlideRequestOptions fallback(int resourceId) {
        return (GlideRequestOptions) super.fallback(resourceId);
    }

    @Override
    public GlideRequestOptions error(Drawable drawable) {
        return (GlideRequestOptions) super.error(drawable);
    }

    @Override
    public GlideRequestOptions error(int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }

    @Override
    public GlideRequestOptions theme(Resources.Theme theme) {
        return (GlideRequestOptions) super.theme(theme);
    }

    @Override
    public GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    @Override
    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    /**
     * A single size applies to both sides, so override(300) matches override(300, 300).
     */
    @Override
    public GlideRequestOptions override(int size) {
        return (GlideRequestOptions) super.override(size);
    }

    @Override
    public GlideRequestOptions signature(Key key) {
        return (GlideRequestOptions) super.signature(key);
    }

    /**
     * Redeclared so that a copy comes back typed as this class, letting a shared base be copied
     * and then changed per request.
     */
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public <Y> GlideRequestOptions set(Option<Y> option, Y value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    public GlideRequestOptions decode(Class<?> decodeClass) {
        return (GlideRequestOptions) super.decode(decodeClass);
    }

    @Override
    public GlideRequestOptions encodeFormat(Bitmap.CompressFormat format) {
        return (GlideRequestOptions) super.encodeFormat(format);
    }

    /**
     * Quality runs from 0 to 100 and matters only for lossy formats chosen through encodeFormat.
     */
    @Override
    public GlideRequestOptions encodeQuality(int quality) {
        return (GlideRequestOptions) super.encodeQuality(quality);
    }

    /**
     * Frame time is in microseconds, so 2,000,000 picks the frame two seconds into a video.
     */
    @Override
    public GlideRequestOptions frame(long frameTimeMicros) {
        return (GlideRequestOptions) super.frame(frameTimeMicros);
    }

    @Override
    public GlideRequestOptions format(DecodeFormat format) {
        return (GlideRequestOptions) super.format(format);
    }

    @Override
    public GlideRequestOptions disallowHardwareConfig() {
        return (GlideRequestOptions) super.disallowHardwareConfig();
    }

    @Override
    public GlideRequestOptions downsample(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    /**
     * The timeout is in milliseconds and is passed through as a request option.
     */
    @Override
    public GlideRequestOptions timeout(int timeout) {
        return (GlideRequestOptions) super.timeout(timeout);
    }

    /**
     * Optional transformations are skipped for resource types they cannot handle, while the plain
     * forms such as centerCrop make such loads fail.
     */
    @Override
    public GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @Override
    public GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @Override
    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @Override
    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @Override
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @Override
    public GlideRequestOptions optionalCircleCrop() {
        return (GlideRequestOptions) super.optionalCircleCrop();
    }

    @Override
    public GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    @Override
    public GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    @SafeVarargs
    @Override
    public final GlideRequestOptions transform(Transformation<Bitmap>... transformations) {
        return (GlideRequestOptions) super.transform(transformations);
    }

    @SafeVarargs
    @Deprecated
    @Override
    public final GlideRequestOptions transforms(Transformation<Bitmap>... transformations) {
        return (GlideRequestOptions) super.transforms(transformations);
    }

    @Override
    public GlideRequestOptions optionalTransform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.optionalTransform(transformation);
    }

    @Override
    public <Y> GlideRequestOptions optionalTransform(Class<Y> resourceClass,
                                                     Transformation<Y> transformation) {
        return (GlideRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    public <Y> GlideRequestOptions transform(Class<Y> resourceClass,
                                             Transformation<Y> transformation) {
        return (GlideRequestOptions) super.transform(resourceClass, transformation);
    }

    /**
     * Clears any transformation set earlier in the chain, including those added by the crop and
     * fit methods.
     */
    @Override
    public GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }

    @Override
    public GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    /**
     * Merges the given options into this object. The merging rules live in the parent, and the
     * result is cast back like every other override.
     */
    @Override
    public GlideRequestOptions apply(BaseRequestOptions<?> options) {
        return (GlideRequestOptions) super.apply(options);
    }

    /**
     * After lock, further changes made through these methods are refused unless autoClone has been
     * called. A locked object is meant to be shared as a base.
     */
    @Override
    public GlideRequestOptions lock() {
        return (GlideRequestOptions) super.lock();
    }

    /**
     * Makes later changes act on a copy, so a locked shared base can still start a new chain
     * without being altered.
     */
    @Override
    public GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.autoClone();
    }
}
