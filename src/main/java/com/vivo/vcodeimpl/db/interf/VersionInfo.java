/*
 * Value object that holds five version strings and is serialized under short JSON keys through
 * fastjson. Equality is null-safe, and the hash code is built from the same five fields, so equal
 * instances behave alike as map keys or set members. @Keep stops code shrinking from removing or
 * renaming the class and its members.
 */
package com.vivo.vcodeimpl.db.interf;

import androidx.annotation.Keep;

import com.vivo.vcode.fastjson.annotation.JSONField;
import com.vivo.vcodecommon.StringUtil;

@Keep
public class VersionInfo {
    @JSONField(name = "implVer")
    protected String implVer;

    @JSONField(name = "mvc")
    protected String mvc;

    @JSONField(name = "mvn")
    protected String mvn;

    @JSONField(name = "sdk")
    protected String sdk;

    @JSONField(name = "sys")
    protected String sys;

    public VersionInfo() {
    }

    /**
     * A null source leaves all five fields null, the same as the no-argument constructor.
     */
    public VersionInfo(VersionInfo other) {
        if (other != null) {
            this.sys = other.sys;
            this.sdk = other.sdk;
            this.implVer = other.implVer;
            this.mvc = other.mvc;
            this.mvn = other.mvn;
        }
    }

    public VersionInfo(String sys, String sdk, String implVer, String mvc, String mvn) {
        this.sys = sys;
        this.sdk = sdk;
        this.implVer = implVer;
        this.mvc = mvc;
        this.mvn = mvn;
    }

    public String getSys() {
        return sys;
    }

    public void setSys(String sys) {
        this.sys = sys;
    }

    public String getSdk() {
        return sdk;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public String getImplVer() {
        return implVer;
    }

    public void setImplVer(String implVer) {
        this.implVer = implVer;
    }

    public String getMvc() {
        return mvc;
    }

    public void setMvc(String mvc) {
        this.mvc = mvc;
    }

    public String getMvn() {
        return mvn;
    }

    public void setMvn(String mvn) {
        this.mvn = mvn;
    }

    /**
     * Null-safe comparison: the same reference, including both null, counts as equal; exactly one
     * null counts as unequal; otherwise String.equals decides.
     */
    private boolean equalsString(String os, String ns) {
        if (os == ns) {
            return true;
        }
        if (os == null || ns == null) {
            return false;
        }
        return os.equals(ns);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        // instanceof also accepts subclasses, so a subclass instance compares equal when its five
        // fields match.
        if (object == null || !(object instanceof VersionInfo)) {
            return false;
        }

        VersionInfo other = (VersionInfo) object;
        return equalsString(implVer, other.getImplVer())
                && equalsString(mvc, other.getMvc())
                && equalsString(mvn, other.getMvn())
                && equalsString(sdk, other.getSdk())
                && equalsString(sys, other.getSys());
    }

    @Override
    public int hashCode() {
        // Uses the 17 and 31 accumulation and hashes null fields as 0, which keeps it consistent
        // with equals; with all five fields null the result is 17 times 31 to the fifth, which is
        // 486695567.
        int result = 17;
        result = 31 * result + (implVer == null ? 0 : implVer.hashCode());
        result = 31 * result + (mvc == null ? 0 : mvc.hashCode());
        result = 31 * result + (mvn == null ? 0 : mvn.hashCode());
        result = 31 * result + (sdk == null ? 0 : sdk.hashCode());
        result = 31 * result + (sys == null ? 0 : sys.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return StringUtil.concat("VersionInfo{",
                "implVer=", implVer,
                ", mvc='", mvc,
                ", mvn='", mvn,
                ", sdk='", sdk,
                ", sys=", sys,
                '}');
    }
}
