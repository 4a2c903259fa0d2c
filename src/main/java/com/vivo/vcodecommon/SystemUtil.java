/*
 * Static helpers that collect device, OS, process and identifier values, mostly by reading system
 * properties and platform classes through reflection, and keep many results in static fields so
 * later calls skip the lookup. Lookups often fall back in a fixed order (one property, another
 * property, a getprop shell call, a Build field or a sysfs file) and end at "unknown", an empty
 * string or null. The first-launch and new-user flags are stored per package through
 * IdentifierStore and reset by listeners registered with DateChangeManager. Per-app bit masks
 * passed to setIdentifier decide which identifiers are withheld, and a cleaned-up process name
 * prefixes database names unless the original-name mode is on.
 */
package com.vivo.vcodecommon;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.vcodecommon.io.FileUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.core.ModuleRegistry;
import com.vivo.vcodeimpl.data.store.IdentifierStore;
import com.vivo.vcodeimpl.date.AnotherDayListener;
import com.vivo.vcodeimpl.date.DateChangeManager;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.util.CollectionUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemUtil {
    public static final String AIE_PACKAGE = "com.vivo.aiengine";
    private static final String TAG = RuleUtil.genTag(SystemUtil.class);
    /**
     * Shared monitor for getUfsId, so only one thread reads the sysfs identifier files at a time.
     */
    private static final byte[] LOCK = new byte[0];
    public static final String DEFAULT_IMEI = "123456789012345";
    public static final String DEFAULT_IMEI_Q = "100000000000010";

    private static final int DEFAULT_SLOT_INDEX = 0;

    private static final int INT_UNKNOWN = 0;
    private static final int INT_TRUE = 1;
    private static final int INT_FALSE = 2;

    /**
     * Reused StatFs instance, created on first use and restat-ed on later calls; mBlockSize is
     * captured only when it is created.
     */
    private static StatFs mStatFs;
    private static long mBlockSize;
    /**
     * Tri-state flag: -1 not yet computed, 1 first launch today, 0 already launched today.
     */
    private static volatile int mIsFirst = -1;
    /**
     * Tri-state flag: -1 not yet computed, then 1 or 0; once computed it changes only through the
     * day-change listener.
     */
    private static volatile int mIsNewUser = -1;
    private static String mSoftwareVersion;

    /**
     * Cached result of isMemoryOptimization: 0 not computed, 1 true, 2 false.
     */
    private static int IS_AIE = 0;

    private static String mImei = "";
    private static String mUfsid = "";

    private static final String KEY_HUAWEI = "ro.build.version.emui";
    private static final String KEY_OPPO = "ro.build.version.opporom";
    private static final String KEY_XIAOMI = "ro.miui.ui.version.name";

    public static final String BRAND_HUAWEI = "huawei";
    public static final String BRAND_OPPO = "oppo";
    public static final String BRAND_XIAOMI = "xiaomi";
    public static final String UNKNOWN = "unknown";

    private static final String DEVICE_TYPE_TABLET = "tablet";
    private static String mBrand = "";
    private static final int GET_EMM_FAIL_COUNT = 3;
    /**
     * Counts getUfsid calls that ended with an empty id; once it exceeds GET_EMM_FAIL_COUNT,
     * getUfsid stops trying.
     */
    private static AtomicInteger getEmmFailCount = new AtomicInteger(0);
    private static String mSn = "";
    private static final String KEY_SN = "ro.vendor.vivo.serialno";

    private SystemUtil() {

    }

    /**
     * Returns true on the first call of a day for the package and false afterwards. With mIsFirst
     * at 1 the stored date is checked on every call; a call on a new day finds an older date,
     * returns true and stores today, so the next call finds today's date, sets mIsFirst to 0 and
     * returns false without further reads until the day-change listener sets it back to 1.
     */
    public static boolean isFirstLaunch(final String package_name) {
        if (mIsFirst == 0) {
            return false;
        }
        String last_date = IdentifierStore.DateRecord.getFirstLaunchDate(package_name);
        // Dates are compared as yyyyMMdd strings, so any time on the same calendar day matches.
        String this_date = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        if (!TextUtils.isEmpty(last_date) && last_date.equals(this_date)) {
            mIsFirst = 0;
            // 监听下一天
            DateChangeManager.getInstance().register(new AnotherDayListener() {
                @Override
                public void onAnotherDay(String today) {
                    mIsFirst = 1;
                }
            });
        } else {
            mIsFirst = 1;
        }

        // Written on every path that reaches here, so the next call compares against today.
        IdentifierStore.DateRecord.setFirstLaunchDate(package_name, this_date);

        return mIsFirst == 1;
    }

    /**
     * Returns "1" or "0". On the first call, a missing stored date or one equal to today makes the
     * user new for the rest of the day; the listener then flips the flag to 0 and removes itself.
     * A stored date from an earlier day gives "0", and the value stays cached for the life of the
     * process.
     */
    public static String isNewUser(final String package_name) {
        if (mIsNewUser == -1) {
            String thisDate = new SimpleDateFormat("yyyyMMdd", Locale.CHINA)
                    .format(new Date());
            String last_date = IdentifierStore.DateRecord.getNewUserDate(package_name);
            // An empty stored date means the package has never been recorded, so today becomes its
            // new-user date.
            if (TextUtils.isEmpty(last_date) || last_date.equals(thisDate)) {
                IdentifierStore.DateRecord.setNewUserDate(package_name, thisDate);
                mIsNewUser = 1;
                // 监听下一天
                DateChangeManager.getInstance().register(new AnotherDayListener() {
                    @Override
                    public void onAnotherDay(String today) {
                        mIsNewUser = 0;
                        DateChangeManager.getInstance().unregister(this);
                    }
                });

                LogUtil.d(TAG, "isNewUser = " + mIsNewUser);
                return String.valueOf(mIsNewUser);
            } else {
                mIsNewUser = 0;
            }

            // Only reached when the stored date differs from today, so this keeps the value at 0.
            mIsNewUser = (last_date.equals(thisDate) ? 1 : 0);
        }
        LogUtil.d(TAG, "isNewUser = " + mIsNewUser);
        return String.valueOf(mIsNewUser);
    }

    /**
     * Returns free bytes on external storage as block size times available blocks, e.g. 4096-byte
     * blocks with 1000 free give 4,096,000. Returns 0 when storage is not mounted, the directory
     * does not exist, or any exception is thrown.
     */
    public static long getAvailableMemorySize() {
        long availableMemorySize = 0;
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                String sdDir = Environment.getExternalStorageDirectory().getPath();
                File file = new File(sdDir);
                if (file.exists()) {
                    StatFs sdcardStats = getStatFs(sdDir);
                    // get the blockSize
                    long blockSize = mBlockSize;
                    // get the available size
                    long available = sdcardStats.getAvailableBlocksLong();
                    availableMemorySize = blockSize * available;

                }

                LogUtil.i(TAG, "availableMemorySize = " + availableMemorySize);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get disk free space error", e);
        }
        return availableMemorySize;
    }

    /**
     * Builds the StatFs once and refreshes it on later calls with restat, so repeated queries
     * reuse one object.
     */
    private static StatFs getStatFs(String path) {
        if (mStatFs == null) {
            mStatFs = new StatFs(path);
            mBlockSize = mStatFs.getBlockSizeLong();
        } else {
            mStatFs.restat(path);
        }
        return mStatFs;
    }

    public static String getBrand() {
        return Build.BRAND == null ? "unknown" : Build.BRAND;
    }

    public static String getPDName() {
        return getSystemProperties("ro.vivo.product.model", "unknown");
    }

    /**
     * Tries the internet-name property, then the market-name property, then Build.MODEL. A
     * property value gets the literal prefix prepended when its lowercase form lacks it;
     * Build.MODEL is returned unchanged.
     */
    public static String getModelName() {
        String modelName = getSystemProperties("ro.vivo.internet.name", "unknown");
        if (!TextUtils.isEmpty(modelName) && !"unknown".equals(modelName)) {
            if (!modelName.toLowerCase().contains("vivo")) {
                modelName = "vivo " + modelName;
            }
        } else {
            modelName = getSystemProperties("ro.vivo.market.name", "unknown");
            if ("unknown".equals(modelName) || TextUtils.isEmpty(modelName)) {
                modelName = Build.MODEL;
            } else if (!modelName.toLowerCase().contains("vivo")) {
                modelName = "vivo " + modelName;
            }
        }
        return modelName;
    }

    public static String getAndroidVer() {
        return Build.VERSION.RELEASE == null ? "unknown" : Build.VERSION.RELEASE;
    }

    /**
     * Milliseconds since boot, including deep sleep, as a decimal string.
     */
    public static String getElapsedTime() {
        return String.valueOf(SystemClock.elapsedRealtime());
    }

    /**
     * Caches the product-version property. When the lookup gave its default literal, which
     * getSystemProperties returns as the same object, Build.DISPLAY is used instead.
     */
    public static String getSoftwareVersion() {
        if (mSoftwareVersion == null) {
            mSoftwareVersion = getSystemProperties("ro.vivo.product.version", "unknown");
        }
        if (mSoftwareVersion == null || mSoftwareVersion == "unknown") {
            mSoftwareVersion = Build.DISPLAY;
        }
        return mSoftwareVersion;
    }

    public static String getAppPkgName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersionCode(Context context) {
        return String.valueOf(PackageUtil.getAppVersionCode(context));
    }

    public static String getAppVersionName(Context context) {
        return PackageUtil.getAppVersionName(context);
    }

    /**
     * Uses the platform ROM-version property. If it is missing, the brand is matched
     * case-insensitively against three brand constants and the matching key is read with getprop;
     * any other brand keeps "unknown", and getProp may return null.
     */
    public static String getRomVersion() {
        String rom_version = getSystemProperties("ro.vivo.rom.version", "unknown");
        if ("unknown".equals(rom_version)) {
            String brand = getBrand();
            if (BRAND_HUAWEI.equalsIgnoreCase(brand)) {
                rom_version = getProp(KEY_HUAWEI);
            } else if (BRAND_OPPO.equalsIgnoreCase(brand)) {
                rom_version = getProp(KEY_OPPO);
            } else if (BRAND_XIAOMI.equalsIgnoreCase(brand)) {
                rom_version = getProp(KEY_XIAOMI);
            }

        }
        return rom_version;
    }

    private static String PROCESS_NAME = null;

    /**
     * Caches the name of the current process. A failed lookup yields "unknown", which is not
     * empty, so that value is cached too and never retried.
     */
    public static String getProcessName(Context context) {
        if (TextUtils.isEmpty(PROCESS_NAME)) {
            PROCESS_NAME = getProcessNameByPID(context, android.os.Process.myPid());
        }
        return PROCESS_NAME;
    }

    /**
     * Scans the running app processes for a matching pid. Returns "unknown" when the service or
     * list is unavailable, no entry matches, or an exception is thrown.
     */
    public static String getProcessNameByPID(Context context, int pid) {
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
                if (runningApps != null) {
                    for (RunningAppProcessInfo app : runningApps) {
                        if (app.pid == pid) {
                            return app.processName;
                        }
                    }
                }
            }
        } catch (Exception error) {
            LogUtil.e(TAG, "getProcessName error", error);
        }
        return "unknown";
    }

    /**
     * Tries two system properties in order, then the country of the configuration locale; the
     * result can still be empty if the locale has no country.
     */
    public static String getCountryCode(Context context) {
        String country_code = getSystemProperties("ro.product.country.region", "");
        if (TextUtils.isEmpty(country_code)) {
            country_code = getSystemProperties("ro.product.customize.bbk", "");
        }
        if (TextUtils.isEmpty(country_code)) {

            country_code = context.getResources().getConfiguration().locale.getCountry();

        }

        return country_code;
    }

    public static String getCustomName() {
        return getSystemProperties("ro.build.gn.custom", "unknown");
    }

    /**
     * Calls a static method on a platform-specific class through reflection; any failure,
     * including a missing class or method, leaves the result null.
     */
    public static String getOsName() {
        String osName = null;
        try {
            Class ftBuildClass = Class.forName("android.os.FtBuild");
            Method getOsName = ftBuildClass.getMethod("getOsName");
            osName = (String) getOsName.invoke(null);
        } catch (Exception e) {

        }

        return osName;
    }

    public static String getOsVersion() {
        String osVersion = null;
        try {
            Class ftBuildClass = Class.forName("android.os.FtBuild");
            Method getOsVersion = ftBuildClass.getMethod("getOsVersion");
            osVersion = (String) getOsVersion.invoke(null);
        } catch (Exception e) {

        }

        return osVersion;
    }

    /**
     * Returns -1 when the reflective call fails in any way.
     */
    public static int getTier() {
        int tier = -1;
        try {
            Class ftBuildClass = Class.forName("android.os.FtBuild");
            Method getTierLevel = ftBuildClass.getMethod("getTierLevel");
            tier = (int) getTierLevel.invoke(null);
        } catch (Exception e) {

        }
        return tier;
    }

    /**
     * Calls the hidden static SystemProperties.get(String) by reflection. Both a failed call and a
     * null or empty value give defaultValue, and each failure is logged.
     */
    public static String getSystemProperties(String key, String defaultValue) {
        String rValue = defaultValue;
        try {
            Class sp = Class.forName("android.os.SystemProperties");

            Method get = sp.getMethod("get", String.class);
            // The receiver argument is ignored because get is static.
            rValue = (String) (get.invoke(sp, key));
        } catch (Exception e) {
            LogUtil.e(TAG, "getSystemProperties key = " + key + " error ", e);
        }

        if (rValue == null || rValue.length() == 0) {
            rValue = defaultValue;
        }
        return rValue;
    }

    private static volatile boolean mOverSea = false;

    private static volatile boolean mVivoIdentifier = false;

    /**
     * 是否是海外版
     */
    public static boolean isOversea() {
        // True when the overseas property is exactly "yes" or setOverSea has been called; nothing
        // resets the flag.
        return "yes".equals(getSystemProperties("ro.vivo.product.overseas", "")) || mOverSea;
    }

    /**
     * 是否其他品牌使用海外版数据上报
     */
    public static boolean isOtherBrandOversea() {
        return mOverSea;
    }

    public static void setOverSea() {
        mOverSea = true;
    }

    public static void setVivoIdentifier() {
        mVivoIdentifier = true;
    }

    public static boolean isDefaultVivoIdentifier() {
        return mVivoIdentifier;
    }

    /**
     * 判断是否大于等于安卓Q
     */
    public static boolean equalOrAboveAndroidQ() {
        // SDK_INT 29 and above.
        return Build.VERSION.SDK_INT > 28;
    }

    /**
     * 获取默认imei
     */
    public static String getDefaultImei() {
        // Picks one of the two fixed default strings by SDK level.
        if (SystemUtil.equalOrAboveAndroidQ()) {
            return DEFAULT_IMEI_Q;
        } else {
            return DEFAULT_IMEI;
        }
    }

    /**
     * Returns the cached storage id once non-empty. Otherwise it tries, in order, the reflective
     * UFS id and eMMC id on SDK 28 and above, then the sysfs files. Each call that ends empty
     * increments the failure counter, and after four such calls (counter 4 is greater than 3) it
     * returns the empty value without trying again.
     */
    public static String getUfsid() {
        if (!TextUtils.isEmpty(mUfsid)) {
            return mUfsid;
        }

        if (getEmmFailCount.get() > GET_EMM_FAIL_COUNT) {
            return mUfsid;
        }

        if (Build.VERSION.SDK_INT >= 28) {
            mUfsid = getUFSIdForAndroidP();

            if (TextUtils.isEmpty(mUfsid)) {
                mUfsid = getEmmcIdForAndroidP();
            }

        }

        if (TextUtils.isEmpty(mUfsid)) {
            mUfsid = getUfsId();

        }

        if (TextUtils.isEmpty(mUfsid)) {
            getEmmFailCount.getAndIncrement();
        }

        return mUfsid;
    }

    /**
     * Reflective call on a platform device-info class; returns "" below SDK 28 or on any failure,
     * and null if the method itself returns null.
     */
    private static String getEmmcIdForAndroidP() {
        if (Build.VERSION.SDK_INT < 28) {
            return "";
        }

        String emmcId = "";
        try {
            Class clazz = Class.forName("android.util.FtDeviceInfo");

            Method method = clazz.getMethod("getEmmcId");

            emmcId = (String) method.invoke(null);

        } catch (Exception e) {
            LogUtil.i(TAG, "getEmForAndroidP failed " + e);
        }

        return emmcId;
    }

    private static String getUFSIdForAndroidP() {
        if (Build.VERSION.SDK_INT < 28) {
            return "";
        }

        String ufsId = "";
        try {
            Class clazz = Class.forName("android.util.FtDeviceInfo");

            Method method = clazz.getMethod("getUFSId");

            ufsId = (String) method.invoke(null);

        } catch (Exception e) {
            LogUtil.i(TAG, "getUfForAndroidP failed " + e);
        }

        return ufsId;
    }

    /**
     * Reads the UFS id file first and falls back to the eMMC card-id file only when it is empty.
     * readTextFile turns read errors into an empty string, so a missing file usually ends up as ""
     * rather than an IOException; trim removes the trailing newline sysfs files carry.
     */
    private static String getUfsId() {
        String uf = "";
        String em = "";
        synchronized (LOCK) {
            try {
                uf = readTextFile(new File("/sys/ufs/ufsid"), 0, null).trim();
            } catch (IOException e) {
                LogUtil.i(TAG, "getUf error " + e.getMessage());
            }

            if (TextUtils.isEmpty(uf)) {
                try {
                    em = readTextFile(new File("/sys/block/mmcblk0/device/cid"), 0, null).trim();
                } catch (IOException e) {
                    LogUtil.i(TAG, "getEm error " + e.getMessage());
                }

            } else {
                em = uf;
            }
        }
        return em;
    }

    public static String getDeviceType() {
        if (Build.VERSION.SDK_INT < 28) {
            return "";
        }

        String deviceType = "";
        try {
            Class clazz = Class.forName("android.util.FtDeviceInfo");

            Method method = clazz.getMethod("getDeviceType");

            deviceType = (String) method.invoke(null);

        } catch (Exception e) {
            LogUtil.i(TAG, "getDeviceType failed " + e);
        }

        return deviceType;
    }

    /**
     * Returns null when bit 7 of the app's identifier mask is set. Otherwise a value set through
     * setSn wins; if none is set, only a device whose reflective type is "tablet" reads the serial
     * property, and all others get null.
     */
    public static String getSN(String appId) {
        if (isStopSn(appId)) {
            return null;
        }

        if (!TextUtils.isEmpty(mSn)) {
            return mSn;
        }

        if (DEVICE_TYPE_TABLET.equals(getDeviceType())) {
            return getSystemProperties(KEY_SN, "");
        }

        return null;
    }

    public static void setSn(String sn) {
        mSn = sn;
    }

    /**
     * Runs the getprop shell command and returns the first line of its output, or null on an I/O
     * error or empty output.
     */
    public static String getProp(String key) {
        BufferedReader bufferedReader = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop " + key);

            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()),
                    1024);
            String line = bufferedReader.readLine();
            bufferedReader.close();
            return line;
        } catch (IOException e) {

            LogUtil.e(TAG, "Unable to read prop " + key, e);
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads a file as text in three modes. A negative max keeps the last -max bytes, using two
     * buffers that swap roles and adding ellipsis in front when earlier data was dropped. Zero max
     * with an unknown length reads 1024-byte chunks until a short read. Otherwise it reads up to
     * max bytes (the whole file when max is 0), adding ellipsis at the end when the file is
     * longer. Any exception gives "". Callers in this class pass 0 and null.
     */
    private static String readTextFile(File file, int max, String ellipsis)
            throws IOException {
        InputStream input = null;
        try {
            input = new BufferedInputStream(new FileInputStream(file));

            long fileLen = file.length();

            if (max < 0) {
                // keep only the last -max bytes of the file
                boolean rolled = false;
                byte[] last = null;
                byte[] data = null;
                // Tail mode trace with max -4 over 10 bytes: bytes 0-3 then 4-7 fill a buffer and
                // rotate into last; the third read gets 2 bytes, last shifts left by 2 and
                // receives them, giving bytes 6-9 with ellipsis in front. A short read is treated
                // as the end of the stream.
                while (true) {
                    if (data != null) {
                        rolled = true;
                    }
                    if (data == null) {
                        data = new byte[-max];
                    }
                    int length = input.read(data);
                    if (length != data.length) {
                        if (last == null && length <= 0) {
                            return "";
                        }
                        if (last == null) {
                            return new String(data, 0, length);
                        }
                        if (length > 0) {
                            rolled = true;
                            System.arraycopy(last, length, last, 0, last.length - length);
                            System.arraycopy(data, 0, last, last.length - length, length);
                        }
                        if (ellipsis == null || !rolled) {
                            return new String(last);
                        }
                        return ellipsis + new String(last);
                    }
                    byte[] tmp = last;
                    last = data;
                    data = tmp;
                }
            }

            // File.length reports 0 for many special files, so the size cannot be used here and
            // reading stops at the first chunk shorter than 1024 bytes.
            if (max == 0 && fileLen <= 0) {
                // size unknown: read until a short chunk
                ByteArrayOutputStream contents = new ByteArrayOutputStream();
                byte[] data = new byte[1024];
                int nRead = 0;
                do {
                    nRead = input.read(data);
                    if (nRead > 0) {
                        contents.write(data, 0, nRead);
                    }
                } while (nRead == data.length);
                return contents.toString();

            }

            // With max 0 and a 10-byte file, max becomes 10 and the buffer below holds 11 bytes.
            if (fileLen > 0 && (max == 0 || fileLen < max)) {
                max = (int) fileLen;
            }

            // One extra byte lets the code tell a file of exactly max bytes from a longer one that
            // must be cut off.
            byte[] data = new byte[max + 1];
            int length = input.read(data);
            if (length <= 0) {
                return "";
            }
            if (length <= max) {
                return new String(data, 0, length);
            }
            if (ellipsis == null) {
                return new String(data, 0, max);
            }
            return new String(data, 0, max) + ellipsis;
        } catch (Exception e) {
            return "";
        } finally {
            if (input != null) {
                IoUtil.closeQuietly(input);
            }
        }
    }

    private static boolean isUseOriginal = false;

    /**
     * Returns the name unchanged in original mode; otherwise prefixes it with the cleaned process
     * name and an underscore, e.g. process "com.example.app:push" with "data.db" gives
     * "comexampleapppush_data.db".
     */
    public static String getProcessDBName(Context context, String databaseName) {
        if (SystemUtil.isUseOriginal()) {
            return databaseName;
        }
        return StringUtil.concat(getPatternName(context), "_", databaseName);
    }

    public static String getProcessQualityName(Context context, String databaseName) {
        if (SystemUtil.isUseOriginal()) {
            return databaseName;
        }
        return StringUtil.concat(getPatternName(context), "_", databaseName);
    }

    public static boolean isUseOriginal() {
        return isUseOriginal;
    }

    /**
     * Synchronized like checkProcess, which also writes the flag; the unsynchronized getter may
     * see either value.
     */
    public static synchronized void setUseOriginal(boolean useOriginal) {
        SystemUtil.isUseOriginal = useOriginal;
    }

    private static String PROCESS_PATTERN_NAME = null;

    /**
     * Strips every character outside ASCII letters and digits from the process name and caches the
     * result. An empty result is not cached, so it is rebuilt on the next call.
     */
    public static String getPatternName(Context context) {
        if (!TextUtils.isEmpty(PROCESS_PATTERN_NAME)) {
            return PROCESS_PATTERN_NAME;
        }
        try {
            String process = getProcessName(context);
            Pattern p = Pattern.compile("[^a-zA-Z0-9]");
            Matcher m = p.matcher(process);
            process = m.replaceAll("").trim();
            PROCESS_PATTERN_NAME = process;
            return PROCESS_PATTERN_NAME;
        } catch (Exception e) {
            LogUtil.e(TAG, "the process db name get error ", e);
            //归一化异常数据 55 001
            QualityManager.getInstance().onDiscardAmount(ModuleRegistry.getAppModuleId(),
                    55, 1L);
            return "";
        }
    }

    private static Map<String, Integer> mIdentifierMap;

    /**
     * Maps app id to a bit mask; bit 0 imei, 1 emmcid, 2 vaid, 3 oaid, 4 aaid, 5 guid, 6 Android
     * info, 7 serial number.
     */
    public static void setIdentifier(Map<String, Integer> map) {
        mIdentifierMap = map;
    }

    public static boolean getStopImei(String appId) {
        return isUploadId(appId, 0);
    }

    /**
     * True only when appId is non-empty, the map has an entry for it and bit pos of that entry is
     * set; a missing map, id or entry gives false, so nothing is withheld.
     */
    private static boolean isUploadId(String appId, int pos) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        if (!CollectionUtil.isEmpty(mIdentifierMap)) {
            Integer flag = mIdentifierMap.get(appId);
            if (flag != null) {
                return isFlagSet(flag, pos);
            }
        }
        return false;
    }

    public static boolean getStopEmmcid(String appId) {
        return isUploadId(appId, 1);
    }

    public static boolean isStopVaid(String appId) {
        return isUploadId(appId, 2);
    }

    public static boolean isStopGuid(String appId) {
        return isUploadId(appId, 5);
    }

    public static boolean isStopOaid(String appId) {
        return isUploadId(appId, 3);
    }

    public static boolean isStopAaid(String appId) {
        return isUploadId(appId, 4);
    }

    public static boolean isStopAndrInfo(String appId) {
        return isUploadId(appId, 6);
    }

    public static boolean isStopSn(String appId) {
        return isUploadId(appId, 7);
    }

    /**
     * Shifts the wanted bit to the lowest place and tests it, e.g. flag 129 is set at positions 0
     * and 7 (129 >> 7 is 1) but not at 1 (64 % 2 is 0).
     */
    private static boolean isFlagSet(int flag, int pos) {
        return (flag >> pos) % 2 == 1;
    }

    // 是否是 aiengine 包
    private static int IS_AIE_PACKAGE = 0;

    /**
     * A null context returns false without touching the cache; the first non-null context fixes
     * the cached answer.
     */
    public static boolean isAIEPackage(Context context) {
        if (context == null) {
            return false;
        }
        if (IS_AIE_PACKAGE == 0) {
            if (AIE_PACKAGE.equals(context.getPackageName())) {
                IS_AIE_PACKAGE = 1;
            } else {
                IS_AIE_PACKAGE = 2;
            }
        }
        return IS_AIE_PACKAGE == 1;
    }

    private static final String PROCESS_FILE_NAME = "fileTemp";

    /**
     * Reads the process name stored in the "fileTemp" file and turns original-name mode on only
     * when it equals the current process name; an empty stored value leaves the mode unchanged.
     */
    public static synchronized void checkProcess(Context context) {
        String value = FileUtil.getProcessFromFile(context, PROCESS_FILE_NAME);
        if (TextUtils.isEmpty(value)) {
            return;
        }
        isUseOriginal = value.equals(getProcessName(context));
    }

    // 是否是 aiengine 进程
    private static int IS_AIE_PROCESS = 0;

    /**
     * Compares the process name, not the package, with AIE_PACKAGE, so only the process named
     * exactly like the package matches; the answer is cached like IS_AIE_PACKAGE.
     */
    public static boolean isAIEProcess(Context context) {
        if (context == null) {
            return false;
        }
        if (IS_AIE_PROCESS == 0) {
            if (AIE_PACKAGE.equals(SystemUtil.getProcessName(context))) {
                IS_AIE_PROCESS = 1;
            } else {
                IS_AIE_PROCESS = 2;
            }
        }
        return IS_AIE_PROCESS == 1;
    }

    public static boolean isAIEMainProcess(Context context) {
        return isAIEPackage(context) && isAIEProcess(context);
    }


    /**
     * Computes once, under the class lock, whether this is the AIE_PACKAGE main process and the
     * MMKV class can be loaded; if the check throws, IS_AIE stays 0 and the next call tries again.
     */
    public static synchronized boolean isMemoryOptimization(Context context) {

        if (IS_AIE == 0) {
            boolean isMainProcess = isAIEPackage(context) && isAIEProcess(context);
            try {
                IS_AIE = isMainProcess && isSupportMMKV() ? 1 : 2;
            } catch (Exception e) {
                LogUtil.e(TAG, "MMKV class not found");
            }

        }
        return IS_AIE == 1;
    }

    /**
     * 是否支持MMKV
     */
    public static boolean isSupportMMKV() {
        // Only checks whether the MMKV class can be loaded; a ClassNotFoundException is logged and
        // gives false.
        try {
            Class clazz = Class.forName("com.tencent.mmkv.MMKV");
            if (clazz != null) {
                return true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "MMKV class not found");
        }
        return false;

    }

}
