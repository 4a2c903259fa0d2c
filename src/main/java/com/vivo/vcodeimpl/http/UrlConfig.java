/*
 * Holds the fixed settings of one request endpoint: its URL, whether the body is compressed or
 * encrypted, and the API name sent as Content-Type. Instances are made only through Builder. Its
 * build() checks the fields, and the private constructor copies them and derives fullUrl once.
 */
package com.vivo.vcodeimpl.http;

import android.text.TextUtils;

/**
 * 请求链接配置信息，包含https加密，apiName,是否压缩数据，是否加密数据，Url配置信息等。
 */
public class UrlConfig {
    /**
     * When a full URL is given, this is derived from that URL's prefix rather than taken from the
     * builder.
     */
    private boolean secure;
    private String host;
    private String path;
    private boolean compressed;
    private boolean encrypted;
    /**
     * apiName请求类型，作为请求的Content-Type。
     */
    private String apiName;
    private String fullUrl;

    private UrlConfig(Builder builder) {
        this.secure = true;
        this.host = builder.host;
        this.path = builder.path;
        this.encrypted = builder.encrypted;
        this.compressed = builder.compressed;
        this.apiName = builder.apiName;

        //if fullUrl not null, host and path not used
        if (builder.fullUrl != null) {
            this.fullUrl = builder.fullUrl;
            this.secure = this.fullUrl.startsWith("https");
        } else {
            this.secure = builder.secure; //http or https
            StringBuilder sb = new StringBuilder();
            if (this.secure) {
                sb.append("https");
                sb.append("://");
            } else {
                sb.append("http");
                sb.append("://");
            }

            sb.append(this.host).append("/").append(this.path);
            this.fullUrl = sb.toString();
        }
    }

    public String getApiName() {
        return this.apiName;
    }

    public String getFullUrl() {
        return this.fullUrl;

    }

    public boolean isEncrypted() {
        return this.encrypted;
    }

    public boolean isCompressed() {
        return this.compressed;
    }

    public static class Builder {
        private String apiName;
        private String host;
        private boolean compressed;
        private boolean encrypted;
        private String path;
        /**
         * Defaults to https when the URL is built from host and path.
         */
        private boolean secure = true;
        private String fullUrl;

        public Builder setSecure(boolean secure) {
            this.secure = secure;
            return this;
        }

        public Builder setApiName(String apiName) {
            this.apiName = apiName;
            return this;
        }

        public Builder setFullUrl(String fullUrl) {
            this.fullUrl = fullUrl;
            return this;
        }

        public Builder setEncrypted(boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        public Builder setCompressed(boolean compressed) {
            this.compressed = compressed;
            return this;
        }


        public UrlConfig build() {

            //ApiName is necessary, and either fullUrl or both host and path must not be empty.
            if (!(TextUtils.isEmpty(this.apiName)
                    || (TextUtils.isEmpty(this.fullUrl)
                    && (TextUtils.isEmpty(this.host) || TextUtils.isEmpty(this.path))))) {
                // For example, apiName with fullUrl passes even with no host, while apiName with
                // an empty fullUrl and an empty path throws below.
                return new UrlConfig(this);
            }
            throw new NullPointerException("params illegal! plz check!");
        }
    }
}
