/*
 * Holds one upload body in the shape fastjson writes it: an outer object describing the sender,
 * carrying a list of nested event objects. Every setter stores its argument unchanged, with no
 * checks or conversion, and each field is written under the short key in its JSONField annotation.
 */
package com.vivo.vcodeimpl.net;

import com.vivo.vcode.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The body of an upload: who sends (the module, its versions, the device) and the events. Fields
 * left null are not written, so an identifier the app stops is not sent at all.
 */
public class PostEventDataDto {
    /**
     * Java names differ from the wire keys: moduleId is written as "mid", androidVersion as "av"
     * and uploadTime as "ut". Renaming a field keeps its key, but editing an annotation changes
     * the body the collector receives.
     */
    @JSONField(name = "mid")
    private String moduleId;
    @JSONField(name = "pkg")
    private String packageName;
    @JSONField(name = "sys")
    private String sys;
    @JSONField(name = "sdk")
    private String sdk;
    @JSONField(name = "implVer")
    private String implVer;
    @JSONField(name = "mvc")
    private String mvc;
    @JSONField(name = "mvn")
    private String mvn;
    @JSONField(name = "model")
    private String model;
    @JSONField(name = "brand")
    private String brand;
    @JSONField(name = "av")
    private String androidVersion;
    @JSONField(name = "rv")
    private String romVersion;
    @JSONField(name = "country")
    private String country;
    /**
     * Each device identifier has its own key, so a body can carry any subset of them, from all to
     * none.
     */
    @JSONField(name = "imei")
    private String imei;
    @JSONField(name = "emmcid")
    private String emmcId;
    @JSONField(name = "vaid")
    private String vaid;
    @JSONField(name = "oaid")
    private String oaid;
    @JSONField(name = "aaid")
    private String aaid;
    @JSONField(name = "guid")
    private String guid;
    @JSONField(name = "gaid")
    private String gaid;
    @JSONField(name = "sn")
    private String sn;
    /**
     * The upload time is text, not a number, so whatever format the caller sets is sent as it
     * stands.
     */
    @JSONField(name = "ut")
    private String uploadTime;
    @JSONField(name = "events")
    private List<PostEvent> events;

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSys(String sys) {
        this.sys = sys;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public void setImplVer(String implVer) {
        this.implVer = implVer;
    }

    public void setMvc(String mvc) {
        this.mvc = mvc;
    }

    public void setMvn(String mvn) {
        this.mvn = mvn;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setEmmcId(String emmcId) {
        this.emmcId = emmcId;
    }

    public void setVaid(String vaid) {
        this.vaid = vaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    /**
     * The list is kept by reference, not copied, so events added to it after this call still
     * appear in the body.
     */
    public void setEvents(List<PostEvent> events) {
        this.events = events;
    }

    /**
     * One event of the body. Times are milliseconds as decimal text; params and preParams are JSON
     * object text.
     */
    public static class PostEvent {
        /**
         * Each event carries its own module id under "mid", the same key the outer body uses for
         * its module.
         */
        @JSONField(name = "mid")
        private String moduleId;
        @JSONField(name = "eid")
        private String eventId;
        @JSONField(name = "rid")
        private String rid;
        /**
         * type is a primitive int, so it is written even when setType was never called, as 0.
         */
        @JSONField(name = "type")
        private int type;
        @JSONField(name = "no")
        private String no;
        @JSONField(name = "ms")
        private String ms;
        /**
         * duration is a boxed Long so that it stays null, and its key absent, until setDuration is
         * called; after that the key is present even for 0.
         */
        @JSONField(name = "duration")
        private Long duration;
        /**
         * params and preParams already hold JSON text, so they are written as JSON strings inside
         * the event, not as nested objects.
         */
        @JSONField(name = "params")
        private String params;
        @JSONField(name = "preParams")
        private String preParams;
        @JSONField(name = "sct")
        private String sct;
        @JSONField(name = "st")
        private String st;
        @JSONField(name = "to")
        private String to;
        @JSONField(name = "status")
        private String status;
        @JSONField(name = "reason")
        private String reason;

        public void setModuleId(String moduleId) {
            this.moduleId = moduleId;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public void setRid(String rid) {
            this.rid = rid;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setNo(String no) {
            this.no = no;
        }

        public void setMs(String ms) {
            this.ms = ms;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setParams(String params) {
            this.params = params;
        }

        public void setPreParams(String preParams) {
            this.preParams = preParams;
        }

        public void setSct(String sct) {
            this.sct = sct;
        }

        public void setSt(String st) {
            this.st = st;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
