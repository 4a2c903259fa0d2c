package com.vivo.vcodeimpl.identifier;

import android.content.Context;

/**
 * A source of the device's advertising and vendor identifiers. Only an identifier the app sets
 * itself (CustomIdentifierImpl) takes values; the others read them from the system.
 */
public interface IIdentifier {
    /**
     * Called before the getters; an implementation may return null until then.
     */
    void init(Context context);

    String getVAID();

    String getOAID();

    String getAAID();

    String getGUID();

    /**
     * The setters default to throwing UnsupportedOperationException; only an implementation that
     * overrides them, as CustomIdentifierImpl does, accepts values.
     */
    default void setSupport(boolean support) {
        throw new UnsupportedOperationException("identifiers come from the system");
    }

    default void setVAID(String vaid) {
        throw new UnsupportedOperationException("identifiers come from the system");
    }

    default void setOAID(String oaid) {
        throw new UnsupportedOperationException("identifiers come from the system");
    }

    default void setAAID(String aaid) {
        throw new UnsupportedOperationException("identifiers come from the system");
    }

    default void setGUID(String guid) {
        throw new UnsupportedOperationException("identifiers come from the system");
    }

    default void setGaid(String gaid) {
        throw new UnsupportedOperationException("identifiers come from the system");
    }
}
