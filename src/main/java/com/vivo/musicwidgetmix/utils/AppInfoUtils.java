/*
 * Maps a play-source index or an app package name to the bitmaps, display names and play-button
 * backgrounds shown for a playback source. Fixed indices load bundled drawables. Index 2 with a
 * non-agent package, and indices 9 to 21, instead read the installed app's icon through
 * getPackageIcon and round it; several callers then composite it onto a light or dark background
 * sized for the double or triple layout. getMusicSelectItemWithOptions pairs a name with an icon
 * in a MusicSelectItem and chooses between launcher and widget artwork. All members are static and
 * share no mutable state, and most public icon methods catch exceptions and return null, so
 * callers must handle a null bitmap.
 */
package com.vivo.musicwidgetmix.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.model.MusicSelectItem;

public class AppInfoUtils {
    /**
     * Log tag passed to each LogUtils.d call in this class; getPackageIcon prints its stack trace
     * directly instead of logging with it.
     */
    private static final String TAG = "AppInfoUtils";

    /**
     * Public no-argument constructor; every method is static and the class holds no instance
     * state, so creating an instance gains nothing.
     */
    public AppInfoUtils() {
    }

    /**
     * Builds the square source icon for the double or triple layout in light or dark theme. Fixed
     * sources load one prebuilt drawable per layout and theme. Index 2 with a non-agent package,
     * and indices 9 to 21, round the installed app's icon and draw it over a plain background. Any
     * exception thrown inside is logged and becomes a null return.
     */
    public static Bitmap getAppIcon(Context context, int index, String packageName, boolean isTriple, boolean isDark) {
        LogUtils.d(TAG, "getAppIcon playControlType:" + index + ", pkgName:" + packageName);
        int offset;
        // These start as the plain double-layout backgrounds. Only the index 0, index 8 and
        // 9-to-21 branches overwrite them before use; every other branch picks its drawable
        // inline.
        int backgroud = R.drawable.light_double_icon_background;
        int backgroundDark = R.drawable.dark_double_icon_background;
        try {
            if (index == 0) {
                backgroud = isTriple ? R.drawable.light_triple_icon_i_music : R.drawable.light_double_icon_i_music;
                backgroundDark = isTriple ? R.drawable.dark_triple_icon_i_music : R.drawable.dark_double_icon_i_music;
                // The layout is resolved first and the theme last; for example, isTriple true with
                // isDark false loads the light triple resource.
                return BitmapUtils.loadBitmap(context.getResources(), isDark ? backgroundDark : backgroud);
            } else if (index == 1) {
                return BitmapUtils.loadBitmap(context.getResources(), isTriple ? (isDark ? R.drawable.dark_triple_icon_qq_music : R.drawable.light_triple_icon_qq_music) : (isDark ? R.drawable.dark_double_icon_qq_music : R.drawable.light_double_icon_qq_music));
            } else if (index == 2) {
                // AppUtils.isAgentPackage decides whether index 2 shows the bundled screen-reader
                // art or the package's own icon.
                if (AppUtils.isAgentPackage(packageName)) {
                    return BitmapUtils.loadBitmap(context.getResources(), isTriple ? (isDark ? R.drawable.dark_triple_icon_screenreader : R.drawable.light_triple_icon_screenreader) : (isDark ? R.drawable.dark_double_icon_screenreader : R.drawable.light_double_icon_screenreader));
                } else {
                    // getPackageIcon returns null when the package cannot be resolved. What
                    // happens next depends on toRoundBitmap and composeIcon, and any exception
                    // they throw lands in the catch below.
                    Bitmap rawIcon = getPackageIcon(context, packageName);
                    Bitmap roundIcon = BitmapUtils.toRoundBitmap(rawIcon);
                    if (isTriple) {
                        // The third composeIcon argument depends on the layout: 24dp for triple
                        // and 25dp for double, converted to pixels by DisplayUtils.dp2px.
                        offset = DisplayUtils.dp2px(24.0f);
                        return BitmapUtils.composeIcon(BitmapUtils.loadBitmap(context.getResources(), isDark ? R.drawable.dark_triple_icon_background : R.drawable.light_triple_icon_background), roundIcon, offset);
                    } else {
                        offset = DisplayUtils.dp2px(25.0f);
                        return BitmapUtils.composeIcon(BitmapUtils.loadBitmap(context.getResources(), isDark ? R.drawable.dark_double_icon_background : R.drawable.light_double_icon_background), roundIcon, offset);
                    }
                }
            } else if (index == 4) {
                return BitmapUtils.loadBitmap(context.getResources(), isTriple ? (isDark ? R.drawable.dark_triple_icon_ximalaya_music : R.drawable.light_triple_icon_ximalaya_music) : (isDark ? R.drawable.dark_double_icon_ximalaya_music : R.drawable.light_double_icon_ximalaya_music));
            } else if (index == 5) {
                return BitmapUtils.loadBitmap(context.getResources(), isTriple ? (isDark ? R.drawable.dark_triple_icon_kugou_music : R.drawable.light_triple_icon_kugou_music) : (isDark ? R.drawable.dark_double_icon_kugou_music : R.drawable.light_double_icon_kugou_music));
            } else if (index == 6) {
                return BitmapUtils.loadBitmap(context.getResources(), isTriple ? (isDark ? R.drawable.dark_triple_icon_netease_music : R.drawable.light_triple_icon_netease_music) : (isDark ? R.drawable.dark_double_icon_netease_music : R.drawable.light_double_icon_netease_music));
            } else if (index == 7) {
                return BitmapUtils.loadBitmap(context.getResources(), isTriple ? (isDark ? R.drawable.dark_triple_icon_newsreader : R.drawable.light_triple_icon_newsreader) : (isDark ? R.drawable.dark_double_icon_newsreader : R.drawable.light_double_icon_newsreader));
            } else if (index == 8) {
                backgroud = isTriple ? R.drawable.light_triple_icon_lazypeople : R.drawable.light_double_icon_lazypeople_music;
                backgroundDark = isTriple ? R.drawable.dark_triple_icon_lazypeople : R.drawable.dark_double_icon_lazypeople_music;
                return BitmapUtils.loadBitmap(context.getResources(), isDark ? backgroundDark : backgroud);
            } else if (index >= 9 && index <= 15 || index == 17 || index == 18 || index == 21 || (index == 16 || index == 19 || index == 20)) {
                // This branch uses the caller's packageName rather than deriving a package from
                // the index, so the icon follows the argument even when it does not match the
                // index.
                Bitmap rawIcon = getPackageIcon(context, packageName);
                Bitmap roundIcon = BitmapUtils.toRoundBitmap(rawIcon);
                if (isTriple) {
                    offset = DisplayUtils.dp2px(24.0f);
                    backgroud = R.drawable.light_triple_icon_background;
                    backgroundDark = R.drawable.dark_triple_icon_background;
                } else {
                    offset = DisplayUtils.dp2px(25.0f);
                    backgroud = R.drawable.light_double_icon_background;
                    backgroundDark = R.drawable.dark_double_icon_background;
                }
                return BitmapUtils.composeIcon(BitmapUtils.loadBitmap(context.getResources(),isDark ? backgroundDark : backgroud), roundIcon, offset);
            } else {
                // Every other index falls here and gets the local-music artwork, including 3, -1
                // and any value above 21.
                return BitmapUtils.loadBitmap(context.getResources(), isTriple ? (isDark ? R.drawable.dark_triple_icon_local_music : R.drawable.light_triple_icon_local_music) : (isDark ? R.drawable.dark_double_icon_local_music : R.drawable.light_double_icon_local_music));
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getAppIcon error = " + e.toString(), e);
            return null;
        }
    }

    /**
     * Picks the small icon for the edit list. Indices 9 to 15, 17, 18 and 21 resolve their package
     * from the index via DataCollectUtils.getApkPackageName and round the installed icon. Indices
     * 16, 19 and 20 use bundled drawables here, whereas getAppIcon gives them the installed icon.
     * Unknown indices, including 2 and 3, reach the local icon. Nothing is caught here;
     * getEditAppIcon does that.
     */
    private static Bitmap getEditIcon(Context context, int playControlType, boolean isDark) {
        Bitmap bitmap;
        if (playControlType == 9 || playControlType == 10 || playControlType == 11 || playControlType == 12
                || playControlType == 13 || playControlType == 14 || playControlType == 15 || playControlType == 17
                || playControlType == 18 || playControlType == 21) {
            String pkgName = DataCollectUtils.getApkPackageName(playControlType);
            Bitmap packageIcon = getPackageIcon(context, pkgName);
            // The two-argument toRoundBitmap receives a 12dp value in pixels. If the derived
            // package is not installed, getPackageIcon yields null and the result depends on
            // toRoundBitmap.
            bitmap = BitmapUtils.toRoundBitmap(packageIcon, DisplayUtils.dp2px(12.0f));
        } else {
            switch (playControlType) {
                case 0:
                    bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.icon_imusic);
                    break;
                case 1:
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_qq);
                    break;
                case 4:
                    bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.icon_ximalaya);
                    break;
                case 5:
                    bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.icon_kugou);
                    break;
                case 6:
                    bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.icon_netease);
                    break;
                case 7:
                    bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.icon_newsreader);
                    break;
                case 8:
                    bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.icon_lazypeople);
                    break;
                case 16:
                    bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.icon_qishui);
                    break;
                case 19:
                    bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.icon_fanqie);
                    break;
                case 20:
                    bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.icon_fanqie_music);
                    break;
                default:
                    bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.icon_local);
                    break;
            }
        }
        return bitmap;
    }

    /**
     * Returns the raw, unrounded launcher artwork for an index. Indices 9 to 21 read the installed
     * icon of the package from DataCollectUtils.getApkPackageName, the fixed sources load bundled
     * launcher drawables, and anything else (including 2 and 3) gets the local-music drawable.
     * getLauncherIcon uses this for both layouts and handles its exceptions.
     */
    private static Bitmap getTripleLauncherIcon(Context context, int playControlType) {
        Bitmap bitmap;
        if (playControlType == 9 || playControlType == 10 || playControlType == 11 || playControlType == 12
                || playControlType == 13 || playControlType == 14 || playControlType == 15 || playControlType == 16
                || playControlType == 17 || playControlType == 18 || playControlType == 19 || playControlType == 20 || playControlType == 21) {
            String pkgName = DataCollectUtils.getApkPackageName(playControlType);
            bitmap = getPackageIcon(context, pkgName);
        } else {
            switch (playControlType) {
                case 0:
                    bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.triple_launcher_icon_i_music);
                    break;
                case 1:
                    bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.triple_launcher_icon_qq_music);
                    break;
                case 4:
                    bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.triple_launcher_icon_ximalaya_music);
                    break;
                case 5:
                    bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.triple_launcher_icon_kugou_music);
                    break;
                case 6:
                    bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.triple_launcher_icon_netease_music);
                    break;
                case 7:
                    bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.icon_newsreader);
                    break;
                case 8:
                    bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.triple_launcher_icon_lazypeople_music);
                    break;
                default:
                    bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.triple_launcher_icon_local_music);
                    break;
            }
        }
        return bitmap;
    }

    /**
     * Public wrapper that turns any exception from getEditIcon into a logged null, so callers
     * never see a throw from this path.
     */
    public static Bitmap getEditAppIcon(Context context, int playControlType, boolean isDark) {
        Bitmap icon;
        try {
            icon = getEditIcon(context, playControlType, isDark);
        } catch (Exception e) {
            icon = null;
            LogUtils.d(TAG, "getEditAppIcon error = " + e.toString(), e);

        }
        return icon;
    }

    /**
     * Shapes the artwork from getTripleLauncherIcon for either layout. Triple mode draws it onto a
     * transparent 56dp ARGB_8888 canvas. Double mode rounds it and draws it over the theme's
     * double background with a 25dp argument, as getAppIcon does. Exceptions are logged and give
     * null.
     */
    private static Bitmap getLauncherIcon(Context context, int playControlType, boolean isTriple, boolean isDark) {
        try {
            Bitmap icon = getTripleLauncherIcon(context, playControlType);
            if (isTriple) {
                // Defaults for installed-app icons: a 44dp argument inside a 56dp canvas with an
                // 8dp rounding argument, all converted to pixels.
                int microIconSize = DisplayUtils.dp2px(44.0f);
                int finalBitmapSize = DisplayUtils.dp2px(56.0f);
                int finalBitmapRadius = DisplayUtils.dp2px(8.0f);
                // Bundled fixed-source art (0, 1, 3, 4, 5, 6, 8) is passed at the full 56dp with a
                // rounding value of 0, so it covers the whole canvas unrounded. Installed-app
                // icons and index 7 keep the 44dp and 8dp defaults.
                if (playControlType == 0 || playControlType == 1 || playControlType == 3 || playControlType == 4
                        || playControlType == 5 || playControlType == 6 || playControlType == 8) {
                    microIconSize = DisplayUtils.dp2px(56.0f);
                    finalBitmapRadius = DisplayUtils.dp2px(0.0f);
                }
                Bitmap roundIcon = BitmapUtils.toRoundBitmap(icon, finalBitmapRadius);
                // A fresh transparent bitmap serves as the backdrop, so the triple result has no
                // theme background and isDark has no effect on this path.
                Bitmap bg = Bitmap.createBitmap(finalBitmapSize, finalBitmapSize, Bitmap.Config.ARGB_8888);
                return BitmapUtils.composeIcon(bg, roundIcon, microIconSize);
            } else {
                Bitmap rawIcon = icon;
                // The double path uses the one-argument toRoundBitmap, unlike the triple path,
                // which passes an explicit rounding value.
                Bitmap roundIcon = BitmapUtils.toRoundBitmap(rawIcon);
                int offset = DisplayUtils.dp2px(25.0f);
                return BitmapUtils.composeIcon(BitmapUtils.loadBitmap(context.getResources(), isDark ? R.drawable.dark_double_icon_background : R.drawable.light_double_icon_background),
                        roundIcon, offset);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getLauncherIcon error = " + e.toString(), e);
            return null;
        }
    }

    /**
     * 通过index 和 包名来获取图片资源
     *
     * @param index 播放源
     * @param pkg   用于读取应用图标
     * @return 对应的资源
     */
    public static Bitmap getSingleAppIcon(Context context, int index, String pkg) {
        // Index 3 has its own branch with the same drawable as the final fallback. Both rescale
        // branches size the rounded icon toward a 26dp width; bundled drawables are returned at
        // their decoded size.
        try {
            Bitmap bitmap;
            if (index == 0) {
                bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.double_src_i_music);
            } else if (index == 1) {
                bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.double_src_qq_music);
            } else if (index == 2) {
                if (AppUtils.isAgentPackage(pkg)) {
                    bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.double_src_screenreader);
                } else {
                    Bitmap rawIcon = getPackageIcon(context, pkg);
                    Bitmap roundIcon = BitmapUtils.toRoundBitmap(rawIcon);
                    // Multiplying by 1.0f forces float division. With two ints, a 78 px target
                    // over a 156 px icon would truncate to 0 instead of giving 0.5. If
                    // toRoundBitmap yields null, getWidth throws and the outer catch returns null.
                    float scaleFactor = DisplayUtils.dp2px(26.0f) * 1.0f / roundIcon.getWidth();
                    bitmap = BitmapUtils.scaleBitmap(roundIcon, scaleFactor);
                }
            } else if (index == 3) {
                bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.double_src_local_music);
            } else if (index == 4) {
                bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.double_src_ximalaya_music);
            } else if (index == 5) {
                bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.double_src_kugou_music);
            } else if (index == 6) {
                bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.double_src_netease_music);
            } else if (index == 7) {
                bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.double_src_newsreader);
            } else if (index == 8) {
                bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.double_src_lazypeople_music);
            } else if (index >= 9 && index <= 15 || index == 17 || index == 18 || index == 21 || (index == 16 || index == 19 || index == 20)) {
                Bitmap rawIcon = getPackageIcon(context, pkg);
                Bitmap roundIcon = BitmapUtils.toRoundBitmap(rawIcon);
                // Same 26dp width target and float-division guard as the index 2 branch above.
                float scaleFactor = DisplayUtils.dp2px(26.0f) * 1.0f / roundIcon.getWidth();
                bitmap = BitmapUtils.scaleBitmap(roundIcon, scaleFactor);
            } else {
                bitmap = BitmapUtils.loadBitmap(context.getResources(), R.drawable.double_src_local_music);
            }
            return bitmap;
        } catch (Exception e) {
            LogUtils.d(TAG, "getSingleAppIcon error = " + e.toString(), e);
            return null;
        }
    }

    /**
     * Reads the app's icon without its profile badge via ApplicationInfo.loadUnbadgedIcon and
     * converts it with BitmapUtils.drawableToBitmap. Any failure, such as
     * PackageManager.NameNotFoundException for an uninstalled package, is printed and null is
     * returned, so every caller must cope with null.
     */
    private static Bitmap getPackageIcon(Context context, String pkg) {
        Bitmap bitmap = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(
                    pkg, 0);
            bitmap = BitmapUtils.drawableToBitmap(applicationInfo.loadUnbadgedIcon(pm));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Like getSingleAppIcon, except that bundled sources come from vector drawables rendered by
     * DrawableUtils.vectorToBitmap at the caller's sized value. Index 2 and indices 9 to 21 ignore
     * sized and are scaled toward a 26dp width instead. Any exception is logged under the
     * getSingleAppIcon message and yields null.
     */
    public static Bitmap getSingleAppIconSized(Context context, int index, String pkg, int sized) {
        try {
            Bitmap bitmap;
            // Index 2 scales both the bundled screen-reader bitmap and the rounded app icon, so
            // here the bundled art is also resized to the 26dp width, unlike in getSingleAppIcon.
            if (index == 2) {
                if (AppUtils.isAgentPackage(pkg)) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.double_src_screenreader, null);
                } else {
                    Bitmap rawIcon = getPackageIcon(context, pkg);
                    bitmap = BitmapUtils.toRoundBitmap(rawIcon);
                }
                // If either branch left bitmap null, getWidth throws and the catch below returns
                // null.
                float scaleFactor = DisplayUtils.dp2px(26.0f) * 1.0f / bitmap.getWidth();
                bitmap = BitmapUtils.scaleBitmap(bitmap, scaleFactor);
            } else {
                int sourceResId;
                if (index == 0) {
                    sourceResId = R.drawable.ic_double_src_i_music;
                } else if (index == 1) {
                    sourceResId = R.drawable.ic_double_src_qq_music;
                } else if (index == 3) {
                    sourceResId = R.drawable.ic_double_src_local_music;
                } else if (index == 4) {
                    sourceResId = R.drawable.ic_double_src_ximalaya_music;
                } else if (index == 5) {
                    sourceResId = R.drawable.ic_double_src_kugou_music;
                } else if (index == 6) {
                    sourceResId = R.drawable.ic_double_src_netease_music;
                } else if (index == 7) {
                    sourceResId = R.drawable.ic_double_src_newsreader;
                } else if (index == 8) {
                    sourceResId = R.drawable.ic_double_src_lazypeople_music;
                } else if (index >= 9 && index <= 15 || index == 17 || index == 18 || index == 21 || (index == 16 || index == 19 || index == 20)) {
                    // This branch returns early, so the vector rendering at the end is skipped and
                    // sized has no effect for these indices.
                    Bitmap rawIcon = getPackageIcon(context, pkg);
                    bitmap = BitmapUtils.toRoundBitmap(rawIcon);
                    float scaleFactor = DisplayUtils.dp2px(26.0f) * 1.0f / bitmap.getWidth();
                    bitmap = BitmapUtils.scaleBitmap(bitmap, scaleFactor);
                    return bitmap;
                } else {
                    sourceResId = R.drawable.ic_double_src_local_music;
                }
                // Reached for every bundled source. sized is passed straight through, and index 3
                // shares the local-music vector with unknown indices.
                bitmap = DrawableUtils.vectorToBitmap(context, sourceResId, sized);
            }
            return bitmap;
        } catch (Exception e) {
            LogUtils.d(TAG, "getSingleAppIcon error = " + e.toString(), e);
            return null;
        }
    }

    /**
     * Returns the round source icon, using the flip variant of each bundled drawable when
     * DeviceInfoUtils.isFlipOutsideSmall returns true. Index 7 has no such variant and uses one
     * drawable in both cases. Only the package-icon cases have a try/catch; exceptions from
     * DrawableUtils.drawableToBitmap or the index 2 decode reach the caller.
     */
    public static Bitmap getAppCircleIcon(Context context, int index, String pkg) {
        LogUtils.d(TAG, "getAppCircleIcon pkgName:" + pkg + "playControlType:" + index);
        Bitmap bitmap;
        // Evaluated once up front, so every bundled case uses the same screen decision.
        boolean isSmall = DeviceInfoUtils.isFlipOutsideSmall(context);
        switch (index) {
            case 3:
                int resId = isSmall ? R.drawable.ic_round_local_flip : R.drawable.ic_round_local;
                bitmap = DrawableUtils.drawableToBitmap(context, resId);
                break;
            case 4:
                resId = isSmall ? R.drawable.ic_round_ximalaya_flip : R.drawable.ic_round_ximalaya;
                bitmap = DrawableUtils.drawableToBitmap(context, resId);
                break;
            case 6:
                resId = isSmall ? R.drawable.ic_round_netease_flip : R.drawable.ic_round_netease;
                bitmap = DrawableUtils.drawableToBitmap(context, resId);
                break;
            case 5:
                resId = isSmall ? R.drawable.ic_round_kugou_flip : R.drawable.ic_round_kugou;
                bitmap = DrawableUtils.drawableToBitmap(context, resId);
                break;
            case 7:
                resId = R.drawable.ic_round_newsreader;
                bitmap = DrawableUtils.drawableToBitmap(context, resId);
                break;
            case 1:
                resId = isSmall ? R.drawable.ic_round_qq_flip : R.drawable.ic_round_qq;
                bitmap = DrawableUtils.drawableToBitmap(context, resId);
                break;
            case 0:
                resId = isSmall ? R.drawable.ic_round_imusic_flip : R.drawable.ic_round_imusic;
                bitmap = DrawableUtils.drawableToBitmap(context, resId);
                break;
            case 2:
                // For index 2 the caller's pkg is used. BitmapFactory.decodeResource returns the
                // bundled bitmap with no rounding or scaling.
                if (AppUtils.isAgentPackage(pkg)) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.double_src_screenreader, null);
                } else {
                    try {
                        Bitmap rawIcon = getPackageIcon(context, pkg);
                        bitmap = BitmapUtils.toRoundBitmap(rawIcon);
                    } catch (Exception e) {
                        bitmap = null;
                    }
                }
                break;
            case 8:
                resId = isSmall ? R.drawable.ic_round_lazypeople_music_flip : R.drawable.ic_round_lazypeople_music;
                bitmap = DrawableUtils.drawableToBitmap(context, resId);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                try {
                    // These indices ignore the pkg argument and derive the package from the index.
                    // An exception during lookup or rounding yields null rather than propagating.
                    String pkgName = DataCollectUtils.getApkPackageName(index);
                    Bitmap rawIcon = getPackageIcon(context, pkgName);
                    bitmap = BitmapUtils.toRoundBitmap(rawIcon);
                } catch (Exception e) {
                    bitmap = null;
                }
                break;
            default:
                // Unknown indices, including -1 and values above 21, reuse the local-music
                // drawables with the same flip choice.
                resId = isSmall ? R.drawable.ic_round_local_flip : R.drawable.ic_round_local;
                bitmap = DrawableUtils.drawableToBitmap(context, resId);
                break;
        }
        return bitmap;
    }

    /**
     * The agent package maps to a fixed string resource without calling PackageManager. Other
     * packages return their label from ApplicationInfo.loadLabel, or null when the package is not
     * installed. Only NameNotFoundException is caught, so other runtime exceptions reach the
     * caller.
     */
    public static String getAppLabel(Context context, String pkg) {
        if (AppUtils.isAgentPackage(pkg)) {
            return context.getString(R.string.screen_rader_music_name);
        } else {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo applicationInfo = pm.getApplicationInfo(
                        pkg, 0);
                String name = applicationInfo.loadLabel(pm).toString();
                // Logs the full ApplicationInfo alongside the resolved label at debug level.
                LogUtils.d(TAG, applicationInfo.toString() + ", name:" + name);
                return name;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.d(TAG, "getAppName error = " + e.toString(), e);
                return null;
            }
        }
    }

    /**
     * Only index 2 consults pkg: the agent package gets the fixed screen-reader name and other
     * packages get their installed label, which may be null. Every other index goes to
     * getMusicName and ignores pkg.
     */
    public static String getAppName(Context context, int index, String pkg) {
        LogUtils.d(TAG, "getAppName packageName:" + pkg + "playControlType:" + index);
        if (index == 2) {
            if (AppUtils.isAgentPackage(pkg)) {
                return context.getString(R.string.screen_rader_music_name);
            } else {
                return getAppLabel(context, pkg);
            }
        } else {
            return getMusicName(context, index);
        }
    }

    /**
     * Fixed index-to-string table. Index 2 has no entry, so it and any unknown index return an
     * empty string rather than null.
     */
    public static String getMusicName(Context context, int index){
        String appName;
        switch (index) {
            case 0:
                appName = context.getString(R.string.i_music_name);
                break;
            case 1:
                appName = context.getString(R.string.qq_music_name);
                break;
            case 3:
                appName = context.getString(R.string.local_music_name);
                break;
            case 4:
                appName = context.getString(R.string.ximalaya_music_name);
                break;
            case 5:
                appName = context.getString(R.string.kugou_music_name);
                break;
            case 6:
                appName = context.getString(R.string.netease_music_name);
                break;
            case 7:
                appName = context.getString(R.string.newreader_music_name);
                break;
            case 8:
                appName = context.getString(R.string.lazypeople_music_name);
                break;
            case 9:
                appName = context.getString(R.string.kuwo_music_name);
                break;
            case 10:
                appName = context.getString(R.string.migu_music_name);
                break;
            case 11:
                appName = context.getString(R.string.kugou_lite_music_name);
                break;
            case 12:
                appName = context.getString(R.string.kugou_elder_music_name);
                break;
            case 13:
                appName = context.getString(R.string.xiaoyuzhou_music_name);
                break;
            case 14:
                appName = context.getString(R.string.qtradio_music_name);
                break;
            case 15:
                appName = context.getString(R.string.lizhifm_music_name);
                break;
            case 16:
                appName = context.getString(R.string.qishui_music_name);
                break;
            case 17:
                appName = context.getString(R.string.hyby_music_name);
                break;
            case 18:
                appName = context.getString(R.string.moo_music_name);
                break;
            case 19:
                appName = context.getString(R.string.fanqie_app_name);
                break;
            case 20:
                appName = context.getString(R.string.fanqie_music_name);
                break;
            case 21:
                appName = context.getString(R.string.apple_music_name);
                break;
            default:
                appName = "";
                break;
        }
        return appName;
    }

    /**
     * 带背景颜色背景的icon
     *
     * @param context 上下文
     * @param index   播放源index
     * @return 选择项，无对应播放源时为 null
     */
    public static MusicSelectItem getMusicSelectItem(Context context, int index, boolean isDark, boolean isLauncher) {
        // Convenience form without custom sizing. The -1 passed as sized is never read, because
        // every path that uses sized requires isCustomSize to be true.
        return getMusicSelectItemWithOptions(context, index, isDark, isLauncher, false, -1);
    }

    /**
     * Returns null for index -1, for index 2 and for any index without a name entry, because the
     * item is built only when appName is non-empty. Launcher mode builds every named index with
     * getLauncherIcon in triple form. Widget mode uses composeLauncherIcon for bundled sources 0
     * to 8 (except 2) and getLauncherIcon in double form for 9 to 21. The bitmap may still be null
     * when icon building fails, and the item is returned anyway.
     */
    public static MusicSelectItem getMusicSelectItemWithOptions(Context context, int index, boolean isDark,
                                                                boolean isLauncher, boolean isCustomSize, int sized) {
        Bitmap newBitmap;
        String appName;
        // -1 would also reach the default branches and end as null; this check returns before the
        // switch runs.
        if (index == -1) {
            return null;
        }
        if (isLauncher) {
            switch (index) {
                case 0:
                    appName = context.getResources().getString(R.string.i_music_name);
                    break;
                case 1:
                    appName = context.getResources().getString(R.string.qq_music_name);
                    break;
                case 3:
                    appName = context.getResources().getString(R.string.local_music_name);
                    break;
                case 4:
                    appName = context.getResources().getString(R.string.ximalaya_music_name);
                    break;
                case 5:
                    appName = context.getResources().getString(R.string.kugou_music_name);
                    break;
                case 6:
                    appName = context.getResources().getString(R.string.netease_music_name);
                    break;
                case 7:
                    appName = context.getResources().getString(R.string.newreader_music_name);
                    break;
                case 8:
                    appName = context.getResources().getString(R.string.lazypeople_music_name);
                    break;
                case 9:
                    appName = context.getResources().getString(R.string.kuwo_music_name);
                    break;
                case 10:
                    appName = context.getResources().getString(R.string.migu_music_name);
                    break;
                case 11:
                    appName = context.getResources().getString(R.string.kugou_lite_music_name);
                    break;
                case 12:
                    appName = context.getResources().getString(R.string.kugou_elder_music_name);
                    break;
                case 13:
                    appName = context.getResources().getString(R.string.xiaoyuzhou_music_name);
                    break;
                case 14:
                    appName = context.getResources().getString(R.string.qtradio_music_name);
                    break;
                case 15:
                    appName = context.getResources().getString(R.string.lizhifm_music_name);
                    break;
                case 16:
                    appName = context.getResources().getString(R.string.qishui_music_name);
                    break;
                case 17:
                    appName = context.getResources().getString(R.string.hyby_music_name);
                    break;
                case 18:
                    appName = context.getResources().getString(R.string.moo_music_name);
                    break;
                case 19:
                    appName = context.getResources().getString(R.string.fanqie_app_name);
                    break;
                case 20:
                    appName = context.getResources().getString(R.string.fanqie_music_name);
                    break;
                case 21:
                    appName = context.getResources().getString(R.string.apple_music_name);
                    break;
                default:
                    appName = null;
                    break;
            }
            // The icon is built only when a name was found, so unknown indices never touch
            // PackageManager or decode resources.
            if (!TextUtils.isEmpty(appName)) {
                newBitmap = AppInfoUtils.getLauncherIcon(context, index, true, isDark);
            } else {
                newBitmap = null;
            }
        } else {
            switch (index) {
                case 0:
                    appName = context.getResources().getString(R.string.i_music_name);
                    // composeLauncherIcon receives the vector for custom sizing and both prebuilt
                    // theme drawables; isCustomSize decides which of them are used.
                    newBitmap = composeLauncherIcon(context, isDark, isCustomSize, sized,
                            R.drawable.ic_double_src_i_music,
                            R.drawable.dark_double_launcher_icon_i_music,
                            R.drawable.light_double_launcher_icon_i_music);
                    break;
                case 1:
                    appName = context.getResources().getString(R.string.qq_music_name);
                    newBitmap = composeLauncherIcon(context, isDark, isCustomSize, sized,
                            R.drawable.ic_double_src_qq_music,
                            R.drawable.dark_double_launcher_icon_qq_music,
                            R.drawable.light_double_launcher_icon_qq_music);
                    break;
                case 3:
                    appName = context.getResources().getString(R.string.local_music_name);
                    newBitmap = composeLauncherIcon(context, isDark, isCustomSize, sized,
                            R.drawable.ic_double_src_local_music,
                            R.drawable.dark_double_launcher_icon_local_music,
                            R.drawable.light_double_launcher_icon_local_music);
                    break;
                case 4:
                    appName = context.getResources().getString(R.string.ximalaya_music_name);
                    newBitmap = composeLauncherIcon(context, isDark, isCustomSize, sized,
                            R.drawable.ic_double_src_ximalaya_music,
                            R.drawable.dark_double_launcher_icon_ximalaya_music,
                            R.drawable.light_double_launcher_icon_ximalaya_music);
                    break;
                case 5:
                    appName = context.getResources().getString(R.string.kugou_music_name);
                    newBitmap = composeLauncherIcon(context, isDark, isCustomSize, sized,
                            R.drawable.ic_double_src_kugou_music,
                            R.drawable.dark_double_launcher_icon_kugou_music,
                            R.drawable.light_double_launcher_icon_kugou_music);
                    break;
                case 6:
                    appName = context.getResources().getString(R.string.netease_music_name);
                    newBitmap = composeLauncherIcon(context, isDark, isCustomSize, sized,
                            R.drawable.ic_double_src_netease_music,
                            R.drawable.dark_double_launcher_icon_netease_music,
                            R.drawable.light_double_launcher_icon_netease_music);
                    break;
                case 7:
                    appName = context.getResources().getString(R.string.newreader_music_name);
                    newBitmap = composeLauncherIcon(context, isDark, isCustomSize, sized,
                            R.drawable.ic_double_src_newsreader,
                            R.drawable.dark_double_launcher_icon_newsreader,
                            R.drawable.light_double_launcher_icon_newsreader);
                    break;
                case 8:
                    appName = context.getResources().getString(R.string.lazypeople_music_name);
                    newBitmap = composeLauncherIcon(context, isDark, isCustomSize, sized,
                            R.drawable.ic_double_src_lazypeople_music,
                            R.drawable.dark_double_launcher_icon_lazypeople_music,
                            R.drawable.light_double_launcher_icon_lazypeople_music);
                    break;
                case 9:
                    appName = context.getResources().getString(R.string.kuwo_music_name);
                    // When isCustomSize is true the light background is forced, which matches
                    // composeLauncherIcon ignoring isDark in its custom-size path. The item's dark
                    // flag set below still records the caller's isDark.
                    newBitmap = getLauncherIcon(context, index, false, isCustomSize ? false : isDark);
                    break;
                case 10:
                    appName = context.getResources().getString(R.string.migu_music_name);
                    newBitmap = getLauncherIcon(context, index, false, isCustomSize ? false : isDark);
                    break;
                case 11:
                    appName = context.getResources().getString(R.string.kugou_lite_music_name);
                    newBitmap = getLauncherIcon(context, index, false, isCustomSize ? false : isDark);
                    break;
                case 12:
                    appName = context.getResources().getString(R.string.kugou_elder_music_name);
                    newBitmap = getLauncherIcon(context, index, false, isCustomSize ? false : isDark);
                    break;
                case 13:
                    appName = context.getResources().getString(R.string.xiaoyuzhou_music_name);
                    newBitmap = getLauncherIcon(context, index, false, isCustomSize ? false : isDark);
                    break;
                case 14:
                    appName = context.getResources().getString(R.string.qtradio_music_name);
                    newBitmap = getLauncherIcon(context, index, false, isCustomSize ? false : isDark);
                    break;
                case 15:
                    appName = context.getResources().getString(R.string.lizhifm_music_name);
                    newBitmap = getLauncherIcon(context, index, false, isCustomSize ? false : isDark);
                    break;
                case 16:
                    appName = context.getResources().getString(R.string.qishui_music_name);
                    newBitmap = getLauncherIcon(context, index, false, isCustomSize ? false : isDark);
                    break;
                case 17:
                    appName = context.getResources().getString(R.string.hyby_music_name);
                    newBitmap = getLauncherIcon(context, index, false, isCustomSize ? false : isDark);
                    break;
                case 18:
                    appName = context.getResources().getString(R.string.moo_music_name);
                    newBitmap = getLauncherIcon(context, index, false, isCustomSize ? false : isDark);
                    break;
                case 19:
                    appName = context.getResources().getString(R.string.fanqie_app_name);
                    newBitmap = getLauncherIcon(context, index, false, isCustomSize ? false : isDark);
                    break;
                case 20:
                    appName = context.getResources().getString(R.string.fanqie_music_name);
                    newBitmap = getLauncherIcon(context, index, false, isCustomSize ? false : isDark);
                    break;
                case 21:
                    appName = context.getResources().getString(R.string.apple_music_name);
                    newBitmap = getLauncherIcon(context, index, false, isCustomSize ? false : isDark);
                    break;
                default:
                    appName = null;
                    newBitmap = null;
                    break;
            }
        }

        // TextUtils.isEmpty treats both null and an empty string as empty, so a name resource that
        // resolves to an empty string also yields null.
        if (!TextUtils.isEmpty(appName)) {
            MusicSelectItem musicSelectItem = new MusicSelectItem(index, newBitmap, appName);
            musicSelectItem.setDark(isDark);
            return musicSelectItem;
        } else {
            return null;
        }
    }

    /**
     * Produces one of two kinds of output. With isCustomSize, the source vector is rendered at
     * sized and drawn over one fixed background with a 25dp argument, ignoring isDark and both
     * background ids. Otherwise a complete prebuilt light or dark drawable is loaded, and
     * sourceResId and sized are not used.
     */
    private static Bitmap composeLauncherIcon(Context context, boolean isDark, boolean isCustomSize, int sized,
                                              int sourceResId, int darkBgResId, int lightBgResId) {
        Bitmap iconBitmap;
        if (isCustomSize) {
            // 使用自定义尺寸
            Bitmap srcIcon = DrawableUtils.vectorToBitmap(context, sourceResId, sized);
            Bitmap bgIcon = BitmapUtils.loadBitmap(context.getResources(),
                    R.drawable.double_simplemode_cd_bg_explore);
            iconBitmap = BitmapUtils.composeIcon(bgIcon, srcIcon, DisplayUtils.dp2px(25.0f));
        } else {
            // 普通模式，使用背景资源
            iconBitmap = BitmapUtils.loadBitmap(context.getResources(),
                    isDark ? darkBgResId : lightBgResId);
        }
        return iconBitmap;
    }

    /**
     * Returns a drawable id, not a bitmap. Light theme always gets one resource regardless of type
     * or package. In dark theme the package name picks a background group; an empty package, or
     * one not listed, falls back on type, where 0 selects one background and any other value the
     * local one.
     */
    public static int getPlayButtonBackground(boolean isDark, int type, String pkg) {
        if (!isDark) {
            return R.drawable.light_triple_button_play_background;
        }

        int resId;
        // With an empty package there is nothing to match, so type alone decides.
        if (StringUtils.isEmpty(pkg)) {
            if (type == 0) {
                resId = R.drawable.dark_triple_button_play_background_i_music;
            } else {
                resId = R.drawable.dark_triple_button_play_background_local;
            }
            return resId;
        }

        // A String switch throws NullPointerException on a null value, so any null that passed the
        // check above would throw here. Matching is exact and case-sensitive.
        switch (pkg) {
            case "com.tencent.qqmusic":
            case "com.tencent.qqmusiclite":
                resId = R.drawable.dark_triple_button_play_background_qq;
                break;
            case "com.luojilab.player":
                resId = R.drawable.dark_triple_button_play_background_1;
                break;
            case "cn.kuwo.player":
            case "com.hiby.music":
            case "com.tencent.radio":
                resId = R.drawable.dark_triple_button_play_background_2;
                break;
            case "com.tencent.blackkey":
            case "com.ormatch.android.asmr":
                resId = R.drawable.dark_triple_button_play_background_3;
                break;
            case "com.ximalaya.ting.android":
            case "com.ximalaya.ting.lite":
                resId = R.drawable.dark_triple_button_play_background_ximalaya;
                break;
            case "com.zaltatro.android":
            case "com.audio.tingting":
            case "com.tencent.weread":
            case "com.baidu.netdisk":
                resId = R.drawable.dark_triple_button_play_background_7;
                break;
            case "com.netease.cloudmusic":
            case "fm.qingting.qtradio":
            case "com.zaltatro.android.tingshu":
            case "com.ting.mp3.android":
            case "com.shinyv.cnr":
            case "com.xs.fm":
            case "com.xs.fm.lite":
                resId = R.drawable.dark_triple_button_play_background_12;
                break;
            case "cmccwm.mobilemusic":
            case "tv.danmaku.bili":
            case "com.yibasan.lizhifm":
            case "com.apple.android.music":
                resId = R.drawable.dark_triple_button_play_background_11;
                break;
            case "com.vivo.newsreader":
                resId = R.drawable.dark_triple_button_play_background_newsreader;
                break;
            case "cn.missevan":
            case "com.luna.music":
            case "cn.wenyu.bodian":
            case "com.zaltatro.android.elder":
            case "com.zaltatro.android.lite":
            case "com.spotify.music":
            case "app.podcast.cosmos":
            case "com.zaltatro.viper":
            case "com.vivo.agent":
                resId = R.drawable.dark_triple_button_play_background_6;
                break;
            case "bubei.tingshu":
                resId = R.drawable.dark_triple_button_play_background_lazypeople;
                break;
            // This listed package shares the default branch, so it gets the same type-based choice
            // as an unlisted one; type 0 gives the same id here as type 0 with an empty pkg.
            case "com.android.bbkmusic":
            default:
                if (type == 0) {
                    resId = R.drawable.dark_triple_button_play_background_i_music;
                } else {
                    resId = R.drawable.dark_triple_button_play_background_local;
                }
                break;
        }
        return resId;
    }

    /**
     * Maps a package to a display name. Listed packages map to the bundled name strings also used
     * by getMusicName, the agent package to the screen-reader name, and every other package to its
     * installed label through getAppLabel. Returns an empty string for a null context or empty
     * pkg, but null when an unlisted package is not installed, so callers can see either form for
     * a missing name.
     */
    public static String getPackageMusicName(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return "";
        }

        String musicName;
        switch (pkg) {
            case "com.android.bbkmusic":
                musicName = context.getString(R.string.i_music_name);
                break;
            case "com.tencent.qqmusic":
                musicName = context.getString(R.string.qq_music_name);
                break;
            case "com.ximalaya.ting.android":
                musicName = context.getString(R.string.ximalaya_music_name);
                break;
            case "com.zaltatro.android":
                musicName = context.getString(R.string.kugou_music_name);
                break;
            case "com.netease.cloudmusic":
                musicName = context.getString(R.string.netease_music_name);
                break;
            case "com.vivo.newsreader":
                musicName = context.getString(R.string.newreader_music_name);
                break;
            case "bubei.tingshu":
                musicName = context.getString(R.string.lazypeople_music_name);
                break;
            case "cn.kuwo.player":
                musicName = context.getString(R.string.kuwo_music_name);
                break;
            case "cmccwm.mobilemusic":
                musicName = context.getString(R.string.migu_music_name);
                break;
            case "com.zaltatro.android.lite":
                musicName = context.getString(R.string.kugou_lite_music_name);
                break;
            case "com.zaltatro.android.elder":
                musicName = context.getString(R.string.kugou_elder_music_name);
                break;
            case "app.podcast.cosmos":
                musicName = context.getString(R.string.xiaoyuzhou_music_name);
                break;
            case "fm.qingting.qtradio":
                musicName = context.getString(R.string.qtradio_music_name);
                break;
            case "com.yibasan.lizhifm":
                musicName = context.getString(R.string.lizhifm_music_name);
                break;
            case "com.luna.music":
                musicName = context.getString(R.string.qishui_music_name);
                break;
            case "com.hiby.music":
                musicName = context.getString(R.string.hyby_music_name);
                break;
            case "com.tencent.blackkey":
                musicName = context.getString(R.string.moo_music_name);
                break;
            case "com.vivo.agent":
                musicName = context.getString(R.string.screen_rader_music_name);
                break;
            case "com.xs.fm":
                musicName = context.getString(R.string.fanqie_app_name);
                break;
            case "com.xs.fm.lite":
                musicName = context.getString(R.string.fanqie_music_name);
                break;
            case "com.apple.android.music":
                musicName = context.getString(R.string.apple_music_name);
                break;
            default:
                // Get app label for other packages
                musicName = getAppLabel(context, pkg);
                break;
        }
        return musicName;
    }

    /**
     * Returns the factor that scales something of the given width to a fixed pixel width chosen by
     * exact screen width: 124, 186, 217 and 248 px for 720, 1080, 1260 and 1440, each about 0.172
     * of the screen, with 1916 reusing the 1080 value. For example, width 372 on a 1080-wide
     * screen gives 186 / 372 = 0.5. Any other screen width returns 1, and a width of 0 gives
     * Infinity because float division does not throw.
     */
    public static float getWidthScale(float width, Context context) {
        float result = 1;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // widthPixels reflects the current display metrics, so a change in orientation or display
        // size changes which case matches.
        int screenWidth = displayMetrics.widthPixels;
        LogUtils.d(TAG, "screenWidth== " + screenWidth);
        switch (screenWidth) {
            case 720:
                result = 124 / width;
                break;
            case 1080:
                result = 186 / width;
                break;
            case 1260:
                result = 217 / width;
                break;
            case 1440:
                result = 248 / width;
                break;
            case 1916:
                result = 186 / width;
                break;
            default:
        }
        return result;
    }

    /**
     * Same scheme with targets of 60, 90 and 120 px, one twelfth of 720, 1080 and 1440, and 90 for
     * 1916. A 1260-wide screen reaches the default here and gets 1. For example, width 180 on a
     * 1440-wide screen gives 120 / 180 ≈ 0.667.
     */
    public static float getIconScale(float width, Context context) {
        float result = 1;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        switch (screenWidth) {
            case 720:
                result = 60 / width;
                break;
            case 1080:
                result = 90 / width;
                break;
            case 1440:
                result = 120 / width;
                break;
            case 1916:
                result = 90 / width;
                break;
            default:
        }
        return result;
    }
}
