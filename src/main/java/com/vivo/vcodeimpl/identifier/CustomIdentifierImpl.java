/*
 * Stores the identifiers handed in through the setters and returns them only while support is
 * true. With support false, its default, every getter returns null, but the values are kept, so
 * setting support back to true makes them visible again. init does nothing.
 */
package com.vivo.vcodeimpl.identifier;

import android.content.Context;

/**
 * Identifiers the app supplies itself; none is given out while the app says they are not
 * supported.
 */
public class CustomIdentifierImpl implements IIdentifier {
    private boolean support;
    private String vaid;
    private String oaid;
    private String aaid;
    private String guid;
    private String gaid;

    @Override
    public void init(Context context) {
    }

    @Override
    public void setSupport(boolean support) {
        this.support = support;
    }

    @Override
    public String getVAID() {
        return support ? vaid : null;
    }

    @Override
    public void setVAID(String vaid) {
        this.vaid = vaid;
    }

    @Override
    public String getOAID() {
        return support ? oaid : null;
    }

    @Override
    public void setOAID(String oaid) {
        this.oaid = oaid;
    }

    @Override
    public String getAAID() {
        return support ? aaid : null;
    }

    @Override
    public void setAAID(String aaid) {
        this.aaid = aaid;
    }

    @Override
    public String getGUID() {
        return support ? guid : null;
    }

    @Override
    public void setGUID(String guid) {
        this.guid = guid;
    }

    /**
     * IIdentifier declares no getGaid, so this getter can be reached only through this class's own
     * type. setGaid, by contrast, overrides the interface default that throws.
     */
    public String getGaid() {
        return support ? gaid : null;
    }

    @Override
    public void setGaid(String gaid) {
        this.gaid = gaid;
    }
}
