/*
 * Configures Glide once for the app: a 50 MB disk cache, a memory cache and bitmap pool at half of
 * Glide's computed defaults, and default request options that decode to RGB_565 without hardware
 * bitmaps. Manifest module scanning is switched off, so only this annotated module supplies
 * configuration.
 */
package com.vivo.musicwidgetmix;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.vivo.musicwidgetmix.utils.LogUtils;

@GlideModule
public class GlideModelConfig extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 使用内部缓存（50M）
        int diskCacheSizeBytes = 1024 * 1024 * 50;
        // 1024 * 1024 * 50 gives 52,428,800 bytes, held in the app's internal cache directory.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSizeBytes));
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        // Integer division truncates, so a calculated default of 10,000,001 bytes becomes
        // 5,000,000.
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize() / 2;// 缓存内存大小
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize() / 2;// 图片缓存池大小
        // 设置Glide内存缓存大小
        builder.setMemoryCache(new LruResourceCache(defaultMemoryCacheSize));
        // 设置Glide内存缓存池大小
        builder.setBitmapPool(new LruBitmapPool(defaultBitmapPoolSize));
        // Sizes are logged only when LogUtils.DEBUG is set, so the string concatenation is skipped
        // otherwise.
        if (LogUtils.DEBUG) {
            LogUtils.log("GlideModelConfig", "applyOptions(), defaultMemoryCacheSize=" + defaultMemoryCacheSize + ", defaultBitmapPoolSize=" + defaultBitmapPoolSize);
        }
        // 默认请求选项
        builder.setDefaultRequestOptions(new RequestOptions()
                        // 调整图片加载的默认格式
                        .format(DecodeFormat.PREFER_RGB_565)
                        // 禁用硬件位图配置
                        .disallowHardwareConfig()
        );

        super.applyOptions(context, builder);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // With false, Glide skips looking up GlideModule entries declared in the AndroidManifest,
        // which avoids that parse at startup.
        return false;
    }
}
