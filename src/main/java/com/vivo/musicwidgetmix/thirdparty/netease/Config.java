package com.vivo.musicwidgetmix.thirdparty.netease;

/**
 * Identity and key material used by EncryptHelper to sign requests and decrypt replies.
 */
public class Config {
    //应用的appid
    public static final String APPID = "YOUR_APP_ID";

    // 云音乐公钥 (not final, like the key below: a build or test with other keys sets them)
    public static String CM_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA3JtUeSfqIx+1ZPiVmnSypdp0KJT+OXyVuG7yUEXg2eH++8N8qdScB4XjIZifmO0ysdh6Cf3oYyNZONAlgd4DAT2QL8ffQkEl0qge/j7Y/5k1sZIJgLtCDhlrSgIcdtSeNFtQgn9RM5++eMjKlkPDk1E7cUGKcNIbvOobosU3l7/VxGgdP2l6uoo09FPvAAslPWdfBGhWQzROWehcEaLWaA2da4J0Arj8+A6POD7zx0gKZGkIFhohzZ+v3bJBvJ/24U26GUieBS/fIVxhoTzVr5uaJhzDnxyUoSpKE/Nn0Nz7u5BBNORZZnqKtf3DdVu0DADisaTVqh8hA20+uh0qSwIDAQAB";

    // 应用私钥 签名和解密需要使用
    public static String APP_PRIVATE_KEY = "YOUR_APP_PRIVATE_KEY";
}
