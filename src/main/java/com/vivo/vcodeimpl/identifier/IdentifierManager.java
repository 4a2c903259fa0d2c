/*
 * Supplies device identifiers to callers: VAID, OAID and AAID only outside oversea builds, GUID
 * and GAID only inside them. `init` first loads the last saved values from `IdentifierStore`, then
 * picks one backing `IIdentifier`: `MsaIdentifierImpl` when the MDID helper class loads and
 * neither the oversea nor the default-vivo flag is set, otherwise `VivoIdentifierImpl`. Each
 * getter asks that backing object, saves any new non-empty value, and returns the cached copy.
 * GAID is read through `getAdInfo`, which throttles lookups with a static timestamp and a failure
 * counter.
 */
package com.vivo.vcodeimpl.identifier;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.data.store.IdentifierStore;

import java.util.concurrent.atomic.AtomicInteger;

public class IdentifierManager {

    private static final String TAG = RuleUtil.genTag(IdentifierManager.class);

    private IIdentifier mIdentifier;

    private Context mContext;

    private String mVaid = "";

    private String mOaid = "";

    private String mAaid = "";

    private String mGuid = "";

    private static AdInfo sAdInfo;

    private static long sLastTime = 0L;

    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    private static final long GET_GAID_INTERVAL = 60 * 60 * 1000;

    private static final int GET_GAID_FAIL_COUNT = 3;

    /**
     * Counts failed GAID lookups; a success does not clear it, and it returns to zero only when it
     * reaches `GET_GAID_FAIL_COUNT`.
     */
    private static AtomicInteger getGaidFailCount = new AtomicInteger(0);

    private IdentifierManager() {
    }

    private static boolean isBunIdentifier() {
        // Gives true when `Class.forName` resolves the class, and false when the lookup throws.
        boolean exist = true;
        try {
            //判断是否存在MSA SDK的类
            Class jLibraryClazz = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            if (jLibraryClazz == null) {
                exist = false;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "JLibrary class not found");
            exist = false;
        }
        return exist;
    }

    private static class Holder {
        private static final IdentifierManager INSTANCE = new IdentifierManager();
    }

    public static IdentifierManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * `mContext` is replaced on every call, but setup runs only while `mIdentifier` is null, so a
     * later `init` keeps the existing backing object, including one set by `setCustomIdentifier`.
     */
    public void init(Context context) {
        mContext = context;
        if (null != mIdentifier) {
            return;
        }
        mVaid = IdentifierStore.IdentifierPrefs.getVaid();
        mOaid = IdentifierStore.IdentifierPrefs.getOaid();
        mAaid = IdentifierStore.IdentifierPrefs.getAaid();
        mGuid = IdentifierStore.IdentifierPrefs.getGuid();
        if (isBunIdentifier() && !SystemUtil.isOversea() && !SystemUtil.isDefaultVivoIdentifier()) {
            mIdentifier = new MsaIdentifierImpl();
        } else {
            mIdentifier = new VivoIdentifierImpl();
        }
        mIdentifier.init(context);
    }

    /**
     * Gives null when there is no backing object, the package is stopped, or the build is oversea;
     * otherwise an empty reply still returns the value cached from prefs.
     */
    public String getVAID(String packageName) {
        if (null != mIdentifier && !SystemUtil.isStopVaid(packageName) && !SystemUtil.isOversea()) {
            String vaid = mIdentifier.getVAID();
            if (null != vaid && !TextUtils.isEmpty(vaid) && !mVaid.equals(vaid)) {
                mVaid = vaid;
                IdentifierStore.IdentifierPrefs.saveVaid(mVaid);
            }
            return mVaid;
        }
        return null;
    }

    /**
     * Same flow as `getVAID`, gated by `isStopOaid` and persisted with `saveOaid`.
     */
    public String getOAID(String packageName) {
        if (null != mIdentifier && !SystemUtil.isStopOaid(packageName) && !SystemUtil.isOversea()) {
            String oaid = mIdentifier.getOAID();
            if (null != oaid && !TextUtils.isEmpty(oaid) && !mOaid.equals(oaid)) {
                mOaid = oaid;
                IdentifierStore.IdentifierPrefs.saveOaid(mOaid);
            }
            return mOaid;
        }
        return null;
    }

    /**
     * Same flow as `getVAID`, gated by `isStopAaid` and persisted with `saveAaid`.
     */
    public String getAAID(String packageName) {
        if (null != mIdentifier && !SystemUtil.isStopAaid(packageName) && !SystemUtil.isOversea()) {
            String aaid = mIdentifier.getAAID();
            if (null != aaid && !TextUtils.isEmpty(aaid) && !mAaid.equals(aaid)) {
                mAaid = aaid;
                IdentifierStore.IdentifierPrefs.saveAaid(mAaid);
            }
            return mAaid;
        }
        return null;
    }

    public String getGUID(String packageName) {
        // The region gate is the inverse of the other getters: GUID is served only on oversea
        // builds.
        if (null != mIdentifier && SystemUtil.isOversea() && !SystemUtil.isStopGuid(packageName)) {
            String guid = mIdentifier.getGUID();
            if (null != guid && !TextUtils.isEmpty(guid) && !mGuid.equals(guid)) {
                mGuid = guid;
                IdentifierStore.IdentifierPrefs.saveGuid(mGuid);
            }
            return mGuid;
        }
        return null;
    }

    public String getGaid(String packageName) {
        if (SystemUtil.isOversea() && !SystemUtil.isStopAndrInfo(packageName)) {
            // A custom identifier's GAID bypasses the hourly throttle in `getAdInfo`.
            if (null != mIdentifier && mIdentifier instanceof CustomIdentifierImpl) {
                return ((CustomIdentifierImpl) mIdentifier).getGaid();
            }
            AdInfo adInfo = getInstance().getAdInfo();
            return adInfo == null ? null : adInfo.getGaid();
        }
        return null;
    }

    public AdInfo getAdInfo() {
        // `sLastTime` starts at 0, so the first call fetches; a success then serves `sAdInfo` for
        // an hour, and `Math.abs` makes a clock moved back by over an hour fetch again. Failures
        // leave the old `sAdInfo` (possibly null) in place.
        if (Math.abs(System.currentTimeMillis() - sLastTime) > GET_GAID_INTERVAL) {
            try {
                AdInfo adInfo = AdvertisingIdManager.getAdvertisingIdInfo(mContext);
                if (adInfo != null) {
                    sAdInfo = adInfo;
                    sLastTime = System.currentTimeMillis();
                } else {
                    getGaidFail();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "get gaid error! " + e);
                getGaidFail();
            }
        }
        return sAdInfo;
    }

    private void getGaidFail() {
        // Example: the first two failures leave the count at 1 and 2, so the next call retries at
        // once; the third reaches 3, stamps `sLastTime` to pause lookups for an hour, and clears
        // the count.
        int failCount = getGaidFailCount.incrementAndGet();
        if (failCount >= GET_GAID_FAIL_COUNT) {
            // 连续失败达到次数后，一小时内不再获取
            sLastTime = System.currentTimeMillis();
            getGaidFailCount.set(0);
        }
    }

    public void setCustomIdentifier(boolean support, String vaid, String oaid, String aaid, String guid, String gaid) {
        // Replaces any backing object unconditionally, and later `init` calls return early.
        mIdentifier = new CustomIdentifierImpl();
        mIdentifier.setSupport(support);
        mIdentifier.setVAID(vaid);
        mIdentifier.setOAID(oaid);
        mIdentifier.setAAID(aaid);
        mIdentifier.setGUID(guid);
        mIdentifier.setGaid(gaid);
    }
}
