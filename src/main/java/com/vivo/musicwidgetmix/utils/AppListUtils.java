/*
 * Builds the app-id and package lists behind the music widget's search page. Supported ids come
 * from MusicControllerFactory.SUPPORTED_TYPES as decimal strings, and the remove, white and
 * third-party lists are read fresh from ConfigurationManager on every call. The user's favorite
 * and other lists are stored as JSON strings through DeviceSettingsUtils: saveMusicLists rewrites
 * both through saveList, and getFavoriteList and getOtherList read them back through loadList.
 * getAvailableAppIds filters the supported ids by the remove list and by what is installed, and
 * idToPackageName bridges ids to package names for filterInstalledPackages.
 */
package com.vivo.musicwidgetmix.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.framework.configuration.ConfigurationManager;
import com.vivo.musicwidgetmix.controller.MusicControllerFactory;

import java.util.ArrayList;
import java.util.List;

import vivo.app.configuration.StringList;

/**
 * 搜索页应用列表工具类
 */
public class AppListUtils {

    private final static String tag = "v";

    // 我的收藏列表类型key
    private static final String MUSICWIDGET_LIST_TYPE_KEY = "musicwidget_list_type_key";

    // 其他列表类型key
    private static final String MUSICWIDGET_LIST_OTHER_TYPE_KEY =
            "musicwidget_list_other_type_key";

    // 需要显示的音乐应用
    public static List<String> getMusicAppIds () {
        // Builds a new mutable list on each call, so callers such as getAvailableAppIds can remove
        // entries without affecting the factory's array; the order follows SUPPORTED_TYPES.
        List<String> appIds = new ArrayList<String>();
        for (int id : MusicControllerFactory.SUPPORTED_TYPES) {
            appIds.add("" + id);
        }
        return appIds;
    }

    // 需要剔除的音乐应用
    public static List<String> getRemoveMusicList() {
        // Reads the remove list from the system configuration file on every call; when the
        // configuration has no such list, a new empty list is returned rather than null.
        StringList removeStringList = ConfigurationManager.getInstance().getStringList(
                "/data/bbkcore/NanoMusicPlayer_remove_app_lists_2.0.xml", "remove_music_list");
        LogUtils.info(tag, "removeStringList:" + removeStringList);
        if (removeStringList != null) {
            return removeStringList.getValues();
        } else {
            return new ArrayList<String>();
        }
    }

    // 添加信任列表
    public static List<String> getWhiteMusicList() {
        // Follows the same pattern as the remove list: it is read on every call, and an empty list
        // is returned when the configuration has no entry.
        StringList supportWhiteStringList = ConfigurationManager.getInstance().getStringList(
                "/data/bbkcore/NanoMusicPlayer_white_app_lists_2.5.xml",
                "white_music_list");
        LogUtils.info(tag, "supportWhiteList:" + supportWhiteStringList);
        if (supportWhiteStringList != null) {
            return supportWhiteStringList.getValues();
        } else {
            return new ArrayList<String>();
        }
    }

    // 按三方播放器（媒体会话）控制的合作应用
    public static List<String> getThirdPartyPackages() {
        // Read with the white list from the same configuration file on every call. These
        // cooperation apps are driven as plain media-session players (type 2); an absent list
        // yields an empty list.
        StringList thirdPartyStringList = ConfigurationManager.getInstance().getStringList(
                "/data/bbkcore/NanoMusicPlayer_white_app_lists_2.5.xml",
                "third_party_music_list");
        if (thirdPartyStringList != null) {
            return thirdPartyStringList.getValues();
        } else {
            return new ArrayList<String>();
        }
    }

    public static boolean isThirdPartyPackage(String packageName) {
        // A null name is rejected before the lookup; otherwise the configuration list is re-read
        // on every check, so repeated calls each go to ConfigurationManager.
        return packageName != null && getThirdPartyPackages().contains(packageName);
    }

    /**
     * 我的收藏列表
     */
    public static List<String> getFavoriteList(Context context) {
        return loadList(context, MUSICWIDGET_LIST_TYPE_KEY);
    }

    /**
     * 支持应用列表
     */
    public static List<String> getOtherList(Context context) {
        // Falls back to the installed supported ids when the stored list is absent or empty, then
        // strips every current favorite so the two lists share no id; e.g. stored other [6,9,0]
        // with favorites [0,1] returns [6,9].
        List<String> supportList = loadList(context, MUSICWIDGET_LIST_OTHER_TYPE_KEY);
        if (CollectionUtils.isCollectionEmpty(supportList)) {
            supportList = AppUtils.getInstalledSupportedIds(context);
        }
        supportList.removeAll(getFavoriteList(context));
        return supportList;
    }

    /**
     * 可用音乐应用, 约束 剔除不显示应用，剔除已安装应用
     */
    public static List<String> getAvailableAppIds(Context context) {
        // Starts from all supported ids, drops those whose package is on the remove list, then
        // drops every id that is installed, leaving supported apps that are not installed.
        List<String> musicIds = AppListUtils.getMusicAppIds();
        List<String> installedPkgList = AppUtils.getInstalledMusicIds(context);
        List<String> removeMusicList = getRemoveMusicList();
        // Id "3" is taken out of the installed list, so the installed filter below never strips
        // "3" from the result, even when its app is installed.
        installedPkgList.remove("3");

        // 剔除列表中的包名对应的id不显示
        for (int i = 0; i < removeMusicList.size(); i++) {
            // Only the packages named in these cases map back to ids, and other remove-list
            // entries are ignored; "3" is never stripped here, even though idToPackageName maps it
            // to the same package as "0".
            switch (removeMusicList.get(i)) {
                case "com.android.bbkmusic":
                    musicIds.remove("0");
                    break;
                case "com.tencent.qqmusic":
                    musicIds.remove("1");
                    break;
                case "com.ximalaya.ting.android":
                    musicIds.remove("4");
                    break;
                case "com.zaltatro.android":
                    musicIds.remove("5");
                    break;
                case "com.netease.cloudmusic":
                    musicIds.remove("6");
                    break;
                case "bubei.tingshu":
                    musicIds.remove("8");
                    break;
                case "com.xs.fm":
                    musicIds.remove("19");
                    break;
                case "com.xs.fm.lite":
                    musicIds.remove("20");
                    break;
                case "com.luna.music":
                    musicIds.remove("16");
                    break;
                default:
                    break;
            }
        }
        if (CollectionUtils.isCollectionNotEmpty(musicIds)) {
            // removeAll drops every matching id, so e.g. supported [0,1,6,16] with installed [1,6]
            // leaves [0,16].
            musicIds.removeAll(installedPkgList);
        }
        return musicIds;
    }

    /**
     * 判断该appid对应的packageName是否在应剔除列表中
     *
     * @param packageName 应用包名
     * @return boolean 是否在剔除列表中
     */
    public static boolean isPackageOffShelf(String packageName) {
        // Returns false for a null package or a null list; otherwise the result is true only on an
        // exact match in the remove list, which is re-read on each call.
        boolean isOffShelf = false;
        List<String> removeMusicList = AppListUtils.getRemoveMusicList();
        if (removeMusicList == null || packageName == null) {
            return isOffShelf;
        }
        LogUtils.info(tag, "pkgNameInOffShelf remove list:" + removeMusicList);
        if (removeMusicList.contains(packageName)) {
            isOffShelf = true;
        }
        return isOffShelf;
    }

    /**
     * 该id对应的packageName
     */
    public static String idToPackageName(String appId) {
        String pkgName = "";
        // Integer.parseInt throws NumberFormatException for null or non-numeric ids, and numeric
        // ids without a case, such as 2 or 7, keep the initial value; ids 0 and 3 share one
        // package.
        switch (Integer.parseInt(appId)) {
            case 0:
            case 3:
                pkgName = "com.android.bbkmusic";
                break;
            case 1:
                pkgName = "com.tencent.qqmusic";
                break;
            case 4:
                pkgName = "com.ximalaya.ting.android";
                break;
            case 5:
                pkgName = "com.zaltatro.android";
                break;
            case 6:
                pkgName = "com.netease.cloudmusic";
                break;
            case 8:
                pkgName = "bubei.tingshu";
                break;
            case 9:
                pkgName = "cn.kuwo.player";
                break;
            case 10:
                pkgName = "cmccwm.mobilemusic";
                break;
            case 11:
                pkgName = "com.zaltatro.android.lite";
                break;
            case 12:
                pkgName = "com.zaltatro.android.elder";
                break;
            case 13:
                pkgName = "app.podcast.cosmos";
                break;
            case 14:
                pkgName = "fm.qingting.qtradio";
                break;
            case 15:
                pkgName = "com.yibasan.lizhifm";
                break;
            case 16:
                pkgName = "com.luna.music";
                break;
            case 17:
                pkgName = "com.hiby.music";
                break;
            case 18:
                pkgName = "com.tencent.blackkey";
                break;
            case 19:
                pkgName = "com.xs.fm";
                break;
            case 20:
                pkgName = "com.xs.fm.lite";
                break;
            case 21:
                pkgName = "com.apple.android.music";
                break;
            default:
                break;
        }
        return pkgName;
    }

    /**
     * 筛选过未安装的packageName
     */
    public static List<String> filterInstalledPackages(Context context, List<String> ids) {
        // Keeps, in the order of ids, the package of each id that appears in
        // AppUtils.getSupportedUninstalledPackages; duplicate ids give duplicate packages.
        List<String> unSupports = AppUtils.getSupportedUninstalledPackages(context);
        List<String> packages = new ArrayList<>();
        for (String id : ids) {
            String pkgName = AppListUtils.idToPackageName(id);
            if (unSupports.contains(pkgName)) {
                packages.add(pkgName);
            }
        }
        return packages;
    }

    /**
     * list转换成json对象，并存到SP 中。
     */
    public static <T> void saveList(Context context, String prefKey, List<T> dataList) {
        // A null list writes nothing and leaves the stored value unchanged, while an empty list is
        // stored as the JSON array "[]".
        if (dataList == null) {
            return;
        }
        Gson gson = new Gson();
        //转换成json数据，再保存
        String strJson = gson.toJson(dataList);
        DeviceSettingsUtils.setSettingsString(context, prefKey, strJson);
    }

    /**
     * 保存我的收藏列表
     */
    public static void saveMusicLists(Context context, List<String> favoriteList,
                                      List<String> localFavoriteList) {
        //剔除未安装列表
        List<String> installedList = AppUtils.getInstalledSupportedIds(context);
        //其他列表
        List<String> supportList = AppListUtils.getOtherList(context);
        //我的收藏列表
        List<String> favoriteAppList = AppListUtils.getFavoriteList(context);

        // Works on copies, so neither the caller's favoriteList nor the loaded stored favorites
        // are modified; retainAll keeps favoriteList's order while dropping ids that are no longer
        // installed.
        List<String> favoriteListTemp = new ArrayList<>(favoriteList);
        List<String> listSupportTemp = new ArrayList<>(favoriteAppList);
        favoriteListTemp.retainAll(installedList);

        // When none of the requested favorites is installed, neither stored list is rewritten.
        if (CollectionUtils.isCollectionNotEmpty(favoriteListTemp)) {
            //支持列表去除本地添加列表
            if (CollectionUtils.isCollectionNotEmpty(localFavoriteList)) {
                // Stored favorites that the caller passed in localFavoriteList are dropped here,
                // so they are not re-appended below.
                listSupportTemp.removeAll(localFavoriteList);
            }
            //去除已在收藏列表中的应用
            listSupportTemp.removeAll(favoriteListTemp);
            //收藏列表追加剩余的应用
            if (CollectionUtils.isCollectionNotEmpty(listSupportTemp)) {
                favoriteListTemp.addAll(listSupportTemp);
            }
            LogUtils.info(tag, "localFavoriteList== " + favoriteListTemp.toString());
            // Example: favoriteList [1,6,9], installed [0,1,6,9], stored favorites [0,1] and
            // localFavoriteList [0] give [1,6,9] here, because 0 is removed as local and 1 as
            // already present.
            AppListUtils.saveList(context, AppListUtils.MUSICWIDGET_LIST_TYPE_KEY,
                    favoriteListTemp);

            //其他列表去除已保存的收藏列表
            listSupportTemp.clear();
            // supportList was read before the favorites were saved, so it excluded only the old
            // favorites; removing the new ones here keeps the other list disjoint from what was
            // just stored.
            listSupportTemp.addAll(supportList);
            listSupportTemp.removeAll(favoriteListTemp);
            // 然后取其与已安装列表的交集
            favoriteListTemp.clear();
            // The other list is rebuilt as the installed entries of localFavoriteList first,
            // followed by the remaining support entries; in the example above, local [0] gives the
            // other list [0]. localFavoriteList must be non-null here, because addAll is called
            // with it.
            favoriteListTemp.addAll(localFavoriteList);
            favoriteListTemp.retainAll(installedList);
            listSupportTemp.removeAll(favoriteListTemp);
            if (CollectionUtils.isCollectionNotEmpty(listSupportTemp)) {
                favoriteListTemp.addAll(listSupportTemp);
            }
            // If both parts are empty, the previously stored other list is left unchanged.
            if (CollectionUtils.isCollectionNotEmpty(favoriteListTemp)) {
                LogUtils.info(tag, "localOtherList== " + favoriteListTemp.toString());
                AppListUtils.saveList(context, AppListUtils.MUSICWIDGET_LIST_OTHER_TYPE_KEY,
                        favoriteListTemp);
            }
        } else {
            LogUtils.info(tag, "favoriteList is null!");
        }
    }

    /**
     * 获取数据时,strJson→datalist,前面已经将list转换成json格式了,获取时需进行转换
     * 这里把json串转换,需要自定义TypeToken,并将转回后的数据返回
     */
    public static <T> List<T> loadList(Context context, String prefKey) {
        // An absent key returns a new empty list; otherwise the stored JSON is parsed with Gson,
        // so the elements are whatever Gson produces for the JSON values, which are strings for
        // the lists saved by this class.
        List<T> datalist = new ArrayList<T>();
        //取出json数据,然后再转成list
        String strJson = DeviceSettingsUtils.getSettingsString(context,
                prefKey, null);
        LogUtils.info(tag, "strJson== " + strJson);
        if (strJson == null) {
            return datalist;
        }
        Gson gson = new Gson();
        //定义TypeToken
        datalist = gson.fromJson(strJson, new TypeToken<List<T>>(){}.getType());
        LogUtils.info(tag, "datalist== " + datalist);
        return datalist;
    }
}
