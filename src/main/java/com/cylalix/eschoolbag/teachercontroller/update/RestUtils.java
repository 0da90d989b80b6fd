/*
 * Collects the server base address and the request paths built on it, plus a success code string
 * and a device-model key.
 */
package com.cylalix.eschoolbag.teachercontroller.update;

public class RestUtils {

    /**
     * IP below is fixed once when the class initializes, so assigning IS_TEST later changes
     * neither IP nor any URL built from it.
     */
    public static boolean IS_TEST = false;

    // 外网地址
    public static final String OFFCIAL_URL = "http://203.0.113.10:20176";
    //测试地址
    public static final String TEST_URL = "http://service.example";
    // 接口地址
    public static final String IP = IS_TEST ? TEST_URL : OFFCIAL_URL;

    /**
     * app更新相关
     **/
    // 设备型号
    public static final String DEVICE_MODEL = "model";

    public static final String SUCCESS = "000000";

    /**
     * 查询消息列表
     */
    public static final String QUERY_MSG_LIST_URL = IP
            + "/ebookpackage/api/message/list";

    /**
     * 更新消息状态
     */
    public static final String UPDATE_MSG_URL = IP
            + "/ebookpackage/api/message/operate";

    /**
     * 最新app更新 查询产品列表（升级历史产品）
     */
    public static final String QUERY_ALL_APP_LIST_URL = IP
            + "/ebookpackage/api/newProductInfo/newProductList";

    /** app升级 版本下载 */
    public static final String DOWNLOAD_APP_URL = IP
            + "/ebookpackage/api/downloadApp/app";


}
