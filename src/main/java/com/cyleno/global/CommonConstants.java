/*
 * Holds the app's shared constants: a base URL for images, int flags and paired request/result
 * codes for choosing a licence plate or car brand, and string keys that, per their comments, name
 * values passed in bundles or in user, car, location and request data. Every member is public
 * static final, so callers read each one straight from the class with no setup or call order.
 */
package com.cyleno.global;

/**
 * Only static constants are declared, so nothing here needs an instance or keeps state.
 */
public class CommonConstants {


    /**
     * 根地址
     */
    public static final String IMAGE_URL = "http://app-server.example/";

    /**
     * 已选中
     */
    public static final int USER_CHECKED = 1;

    /**
     * Takes 0 against USER_CHECKED's 1, so one int field can tell the two cases apart.
     */
    public static final int BUSINESS_CHECKED = 0;

    /**
     * 请求选择车牌
     */
    public static final int CAR_LICENSE_REQUEST_CODE = 101;

    /**
     * 返回选择车牌
     */
    public static final int CAR_LICENSE_RESULT_CODE = 201;

    /**
     * 请求选择 车的品牌
     */
    public static final int CAR_BRAND_REQUEST_CODE = 102;

    /**
     * 返回选择车的品牌
     */
    public static final int CAR_BRAND_RESULT_CODE = 202;

    /**
     * Bundle 选择的车牌
     */
    public static final String CAR_LICENSE = "car_license";

    /**
     * 用户登录／注册 信息
     */
    public static final String USER_INFO = "user_info";

    /**
     * 手机信息
     */
    public static final String PHONE_INFO = "phoneinfo";

    /**
     * 注册信息
     */
    public static final String REGISTER_INFO = "register_info";

    /**
     * Bundle key for location data; the key is matched as an exact, case-sensitive string.
     */
    public static final String BUNDLE_LOCATION_INFO = "bundle_location_info";

    /**
     * 设备
     */
    public static final String DEVICE = "device";

    public static final String TSN = "tsn";

    /**
     * 头像
     */
    public static final String AVATAR = "avatar";

    /**
     * 密码
     */
    public static final String PASSWORD = "password";

    /**
     * 用户手机信息
     */
    public static final String PHONE_ID = "phoneid";

    /**
     * 登陆系统
     */
    public static final String LOGIN_SYSTEM = "loginSystem";

    public static final String DID = "did";

    /**
     * 状态
     */
    public static final String STATUS = "status";

    /**
     * 用户注册的手机号
     */
    public static final String MOBILE = "mobile";

    /**
     * 车牌号
     */
    public static final String CAR_NUM = "carNum";

    /**
     * 车品牌
     */
    public static final String CAR_BRAND = "carBrand";

    /**
     * 车颜色
     */
    public static final String CAR_COLOR = "carColor";

    /**
     * 车描述
     */
    public static final String CAR_DESC = "carDesc";

    /**
     * 真实名
     */
    public static final String REAL_NAME = "realName";

    public static final String CAR_INFO = "carInfo";

    /**
     * Pairs with NEW_PASSWORD as two separate keys, both distinct from PASSWORD, so the old and
     * new values travel side by side.
     */
    public static final String OLD_PASSWORD = "oldPassword";

    public static final String NEW_PASSWORD = "newPassword";

    /**
     * Written in camelCase, while IS_TEMP_CAR below is all lowercase; each key must be spelled
     * exactly as the other side expects.
     */
    public static final String IS_CARACCOUNT = "isCarAccount";

    public static final String IS_TEMP_CAR = "istempcar";

    /**
     * 是否是新密码
     */
    public static final String IS_PASSWORD = "isPassword";

    public static final String IS_SHOW = "isshow";

    /**
     * "lasLon" and "lastLon" below are different strings and reach different values, so one cannot
     * stand in for the other.
     */
    public static final String LASLON = "lasLon";

    public static final String LASTLON = "lastLon";

    /**
     * Pairs with LASTLON to hold one saved coordinate.
     */
    public static final String LASTLAT = "lastLat";

    /**
     * 那种出行方式
     */
    public static final String CHENG_CHE = "chengche";

    /**
     * Second travel-mode value beside CHENG_CHE.
     */
    public static final String DA_CHE = "dache";

    public static final String MY_STATUS = "mystatus";

    public static final String DATA = "data";

    public static final String BUSINESS = "business";

    public static final String RESON = "reson";

    public static final String PAYMENT = "payment";

    /**
     * 请求成功 失败的内容
     */
    public static final String DESCRIPTION = "description";

    public static final String TITLE = "title";

    public static final String ADD_TIME = "addtime";

    public static final String BUSINESS_TIME = "businesstime";

    /**
     * 联系方式
     */
    public static final String CONTACT = "contact";

    /**
     * 地址
     */
    public static final String ADDRESS = "address";

    /**
     * 地址LOCATION
     */
    public static final String LON = "lon";

    /**
     * Pairs with LON to form one location.
     */
    public static final String LAT = "lat";

    public static final String SHOW_API_SERVICE = "show_api_service";

    public static final String USER_NAME = "username";

    /**
     * A separate key from USER_NAME, so the id and the name are stored apart.
     */
    public static final String USER_ID = "userid";

    public static final String PIC = "pic";

    /**
     * 个人 控制范围
     */
    public static final String RANGE = "range";

    /**
     * 个人 工作时间
     */
    public static final String WORK = "work";

    public static final String SEX = "sex";


}
