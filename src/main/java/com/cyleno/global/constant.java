/*
 * Holds application-wide constants: server base addresses for admin, content and image paths, and
 * the default city's name, id and coordinates. It also holds preference key names for the selected
 * city and the message count, HTTP timeouts in milliseconds, and the labels of the "more" menu.
 * Every member is static final and is read directly by other classes.
 */
package com.cyleno.global;

/**
 * APP基础设置
 *
 */

public class constant {
    public static final boolean DEBUG = true;

    public static final String DOMAIN = "http://app-host.example/";
    public static final String DOMAIN_ONLY = "app-host.example";
    public static final String ROOTURL = "http://app-host.example/app2/app_admin.php/";
    public static final String ROOTURL2 = "http://app-host.example/app2/app_content.php/";
    public static final String ROOTURL_CONTENT = "http://app-host.example/app2/app_content.php/";
    public static final String ROOTIMAGE = "http://app-host.example/";
    public static final String ROOT_AVATAR_IMAGE = "http://app-host.example/app2/";

    public static final String DEFAULTCITYNAME = "温岭";
    public static final String DEFAULTCITYID = "1001";
    /**
     * The default coordinates are kept as strings, like the lat and lon parameters that the api
     * setters take.
     */
    public static final String DEFAULTCITYLAT = "28.35651";
    public static final String DEFAULTCITYLON = "121.376766";

    public static final String API_KEY = "";
    public static final String API_CODE = "";
    public static final String PHONENUMBER = "13800000000";

    public static final int JIFENBILI = 1;

    /**
     * These are key names rather than values; the matching default data is held in the DEFAULTCITY
     * constants above.
     */
    public static final String INCITYLAT = "default_city_lat";
    public static final String INCITYLON = "default_city_lon";
    public static final String INCITYNAME = "default_city_name";
    public static final String INCITYID = "default_city_id";

    public static final String MESSAGECOUNT = "message_count";
    /**
     * Http请求最大超时时间
     */
    public static final int timeOut = 12000;

    /**
     * Http连接最大超时时间
     */
    public static final int connectOut = 12000;

    /**
     * Http读取最大超时时间
     */
    public static final int getOut = 60000;


    /**
     * Five labels in display order; any lookup by position depends on this order.
     */
    public static final String[] MORE_MENUS = new String[]{"我的消息", "检查新版本",
            "分享App", "意见反馈", "关于我们"};


}
