/*
 * App-wide constants: server endpoints, relative H5 page paths, preference keys, a tenant account
 * and a search radius. BASE_URL is read from a system property once, when the class initializes,
 * and every endpoint string is built from it at that moment, so setting the property later has no
 * effect. The endpoint paths have no leading slash, so BASE_URL must end with "/"; for example,
 * the base plus "app/queryAppConfig". SHARE_URL is the only field that is not final, so it can be
 * reassigned while the app runs.
 */
package com.galsatix.smartpark.common;

/**
 * 常量：服务器接口地址、内置H5页面路径、偏好设置键名、租户账号。
 * 所有接口地址都由 BASE_URL 拼成；H5 页面为内置 H5 应用（apps/jstapp/www/）内的相对路径。
 */
public class Constants {

    /**
     * 服务器根地址：取系统属性 qjtc.server，默认本机 18080 端口
     */
    public static final String BASE_URL = System.getProperty("qjtc.server", "http://127.0.0.1:18080/");

    /**
     * 租户账号（请求参数 topAccount）
     */
    public static final String APP_TIANQI_ACCOUNT = "tianqi";

    /**
     * 附近停车场查询范围（米）
     */
    public static final int LOCATION_RANGE = 5000;

    // ---------------- 偏好设置键名（SPManageUtils） ----------------
    //客服电话（挪车电话）
    public static final String CUSTOM_TEL = "CUSTOM_TEL";
    //附近停车场查询范围
    public static final String LOCATION_RANGE_KEY = "LOCATION_RANGE_KEY";
    //默认城市
    public static final String CURRENT_DEFAULT_CITY = "CURRENT_DEFAULT_CITY";

    // ---------------- 服务器接口 ----------------
    //应用配置
    public static final String QUERY_APP_CONFIG = BASE_URL + "app/queryAppConfig";
    //版本信息
    public static final String QUERY_VERSION_INFO = BASE_URL + "app/queryVersionInfo";
    //分享信息
    public static final String SHAREINFO_QUERY_URL = BASE_URL + "app/queryShareInfo";
    //广告来源开关
    public static final String QUERY_AD_CONTROL_URL = BASE_URL + "ad/queryAdControl";
    //广告（旧接口）
    public static final String QUERY_BANNER_DATA_URL = BASE_URL + "ad/queryAdInfo";
    //广告（新接口）
    public static final String QUERY_NEW_BANNER_DATA_URL = BASE_URL + "ad/query";
    //打开应用上报
    public static final String USER_OPENAPP_URL = BASE_URL + "user/openApp";
    //上报用户设备信息
    public static final String SAVE_USER_SOME_INFO = BASE_URL + "user/saveUserSomeInfo";
    //设备、IP封禁信息
    public static final String QUERY_BANNED_INFO = BASE_URL + "user/queryBannedInfo";
    //我的页面用户信息
    public static final String QUERY_MY_PAGE_USER_INFO_URL = BASE_URL + "user/queryMyPageInfo";
    //未读消息
    public static final String QUERY_MESSAGE_NOTREAD = BASE_URL + "message/queryNotRead";
    //附近停车场
    public static final String QUERY_PARKING_LIST = BASE_URL + "park/queryParkList";
    //按名称搜索停车场
    public static final String PARK_SEARCH_KEYVALUE = BASE_URL + "park/searchPark";
    //周边商户
    public static final String QUERY_MERCHATS_LIST = BASE_URL + "merchant/queryMerchantList";
    //停车记录
    public static final String QUERY_PARKING_RECODE_LIST = BASE_URL + "record/queryParkingRecordList";
    //锁车、解锁
    public static final String QUERY_LOCK_CAR = BASE_URL + "record/lockCar";
    //停车缴费凭证
    public static final String QUERY_PARKING_VOUCHER = BASE_URL + "record/queryParkingVoucher";
    //充电状态
    public static final String QUERY_CHARGE_STATUS = BASE_URL + "charge/queryChargeStatus";
    //扫码充电
    public static final String QUERY_SCAN_CHARGE = BASE_URL + "charge/scanCharge";
    //首页资讯
    public static final String QUERY_MAIN_NEWS_LIST = BASE_URL + "news/queryNewsList";
    //商城分类
    public static final String QUERY_MALL_CLASSIFICATION = BASE_URL + "mall/queryClassification";
    //商城频道
    public static final String QUERY_MALL_CHANNEL = BASE_URL + "mall/queryChannel";
    //购物车数量
    public static final String QUERY_MALL_CART_NUM = BASE_URL + "mall/queryCartNum";

    /**
     * 分享链接；查询到分享信息后会被替换（UserPageFragment）
     */
    public static String SHARE_URL = BASE_URL + "share/download.html";

    // ---------------- H5 页面 ----------------
    //用户协议
    public static final String AGREEMENT_PAGE = "pages/agreement.html";
    //隐私政策
    public static final String PRIVACY_PROTOCOL_PAGE = "pages/privacyProtocol.html";
    //登录
    public static final String MY_HOMEPAGE_LOGIN = "pages/login.html";
    //推送消息详情（后接参数）
    public static final String WEBVIEW_MSG_URL = "pages/msgDetail.html?";
    //停车订单详情（路内 / 路外）
    public static final String PARKING_ORDER_DETAIL = "pages/parkingOrderDetail.html";
    /**
     * Counterpart of PARKING_ORDER_DETAIL, in the same pages/ folder. Neither path ends with "?",
     * so order parameters need a leading "?" when appended, unlike WEBVIEW_MSG_URL, which already
     * ends with one.
     */
    public static final String PARKING_ORDER_DETAIL_OUTSIDE = "pages/parkingOrderDetailOutside.html";
    //欠费补缴
    public static final String OVERDUE_PAY = "pages/overduePay.html";
    //找停车场
    public static final String MAIN_ROOM_PARKING = "pages/roomParking.html";
    //车辆缴费
    public static final String MAIN_CAR_PAY = "pages/carPay.html";
    //泊位缴费
    public static final String MAIN_BERTH_PAY = "pages/berthPay.html";
    //资讯列表、详情
    public static final String MAIN_NEWS_LIST = "pages/newsList.html";
    /**
     * Detail page paired with MAIN_NEWS_LIST; both sit directly under pages/, with no query
     * string.
     */
    public static final String MAIN_NEWS_DETAIL = "pages/newsDetail.html";
    //停车场详情
    public static final String PARK_PARK_INFO = "pages/parkInfo.html";
    //扎胎停车场详情
    public static final String PARK_BOOT_PARK_INFO = "pages/bootParkInfo.html";
    //场内、路内停车详情
    public static final String PARK_PARK_STOP = "pages/parkStop.html";
    /**
     * Counterpart of PARK_PARK_STOP in the same folder; only the file name differs.
     */
    public static final String PARK_ROAD_STOP = "pages/roadStop.html";
    //支付方式
    public static final String PARK_SMARTPAY_PAY_WAY = "pages/smartpayPayWay.html";
    //店铺商品
    public static final String PARK_SHOP_INFO = "pages/shopInfo.html";
    //扫码充电：充电状态、输入桩号、帮助
    public static final String SCAN_CHARGE_STATE = "pages/charge/chargeState.html";
    /**
     * The charge pages sit one level deeper, under pages/charge/, but like every page path here
     * they are relative to the H5 app root.
     */
    public static final String SCAN_CHARGE_INPUT = "pages/charge/chargeInput.html";
    public static final String SCAN_CHARGE_HELP = "pages/charge/chargeHelp.html";
    //我的
    public static final String MY_SET_PERSONALINFORMATION = "pages/user/personalInformation.html";
    /**
     * From here through USER_CAR_BOOT_RECORD, every page is under pages/user/, including
     * MY_ELE_INVOICE despite its prefix.
     */
    public static final String USER_PARK_RECORD = "pages/user/parkRecord.html";
    public static final String USER_USER_COUPON = "pages/user/coupon.html";
    public static final String USER_MY_COLLECTION = "pages/user/collection.html";
    public static final String USER_MSG_URL = "pages/user/message.html";
    public static final String USER_MY_FEEDBACK = "pages/user/feedback.html";
    public static final String USER_NO_FEEL_PAY = "pages/user/noFeelPay.html";
    /**
     * Despite the MY_ prefix, this page's path is pages/user/, like its neighbours.
     */
    public static final String MY_ELE_INVOICE = "pages/user/eleInvoice.html";
    public static final String USER_MONTH_CARD = "pages/user/monthCard.html";
    public static final String USER_ORDER_COMPLAINT_LIST = "pages/user/orderComplaintList.html";
    public static final String USER_ACCOUNT_SET = "pages/user/accountSet.html";
    public static final String USER_MY_CAR = "pages/user/myCar.html";
    public static final String USER_CAR_BOOT_RECORD = "pages/user/carBootRecord.html";
    //商城
    public static final String MALL_HOMEPAGE_SEARCH = "pages/mall/search.html";
    /**
     * Mall pages, all under pages/mall/. MAIN_MALL_SHOP_CHANNEL lives there too, despite its MAIN_
     * prefix.
     */
    public static final String MALL_HOMEPAGE_CART = "pages/mall/cart.html";
    public static final String MALL_HOMEPAGE_CLASSIFICATION_LIST = "pages/mall/classificationList.html";
    public static final String MALL_HOMEPAGE_CLASSIFICATION_SELECT = "pages/mall/classificationSelect.html";
    public static final String MALL_HOMEPAGE_CHANNEL_DETAIL = "pages/mall/channelDetail.html";
    public static final String MALL_HOMEPAGE_CHANNEL_MORE = "pages/mall/channelMore.html";
    public static final String MAIN_MALL_SHOP_CHANNEL = "pages/mall/shopChannel.html";
    //车服务（洗车、买轮胎、保养后接 ?token=）
    public static final String CAR_SERVICE_TO_WASH_CAR = "pages/carService/washCar.html";
    public static final String CAR_SERVICE_TO_BUY_TYRE = "pages/carService/buyTyre.html";
    public static final String CAR_SERVICE_TO_MAINTAIN = "pages/carService/maintain.html";
    /**
     * The peccancy and moving-car pages are in the same pages/carService/ folder as the three
     * token pages above.
     */
    public static final String CAR_SERVICE_PECCANCY = "pages/carService/peccancy.html";
    public static final String CAR_SERVICE_MOVING_CAR = "pages/carService/movingCar.html";
}
