/*
 * Loads the MSA SDK's helper and listener types by name, builds a dynamic proxy that implements
 * the listener, and passes it to InitSdk. When the proxy receives OnSupport with true and a
 * supplier, it reads OAID, VAID and AAID from the supplier by reflection. The getters return those
 * stored values, which stay null before that callback or when any step fails.
 */
package com.vivo.vcodeimpl.identifier;

import android.content.Context;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The identifiers of the MSA alliance SDK, when the app carries it (looked up by reflection, as
 * the SDK does not depend on it). The SDK answers once, through a listener, after init.
 */
public class MsaIdentifierImpl implements IIdentifier {
    private static final String TAG = RuleUtil.genTag(MsaIdentifierImpl.class);
    /**
     * Volatile, so a value written by the listener callback is seen by getters running on other
     * threads.
     */
    private volatile String vaid;
    private volatile String oaid;
    private volatile String aaid;

    @Override
    public void init(Context context) {
        try {
            Class<?> helper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class<?> listenerType = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            // Any other listener method, or OnSupport with false or a null
                            // supplier, leaves the fields unchanged. The proxy returns null for
                            // it.
                            if ("OnSupport".equals(method.getName()) && args != null && args.length == 2
                                    && Boolean.TRUE.equals(args[0]) && args[1] != null) {
                                Object supplier = args[1];
                                oaid = call(supplier, "getOAID");
                                vaid = call(supplier, "getVAID");
                                aaid = call(supplier, "getAAID");
                            }
                            return null;
                        }
                    });
            Method initSdk = helper.getMethod("InitSdk", Context.class, boolean.class, listenerType);
            initSdk.invoke(null, context, true, listener);
        } catch (Exception e) {
            LogUtil.e(TAG, "MSA init error: " + e);
        }
    }

    /**
     * Returns null when the supplier lacks the method, the call throws, or the result is not a
     * String.
     */
    private static String call(Object supplier, String name) {
        try {
            return (String) supplier.getClass().getMethod(name).invoke(supplier);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getVAID() {
        return vaid;
    }

    @Override
    public String getOAID() {
        return oaid;
    }

    @Override
    public String getAAID() {
        return aaid;
    }

    /**
     * MSA gives no GUID.
     */
    @Override
    public String getGUID() {
        return null;
    }
}
