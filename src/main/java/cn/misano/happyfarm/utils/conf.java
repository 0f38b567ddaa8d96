/*
 * Builds every endpoint URL once, when the class loads, by appending a fixed path to SERVER. The
 * paths are appended with no separator, so a root given through the property must end with a
 * slash. Because the constants are computed at class load, setting the property afterwards has no
 * effect.
 */
package cn.misano.happyfarm.utils;

/**
 * 服务器接口地址。根地址是一个设置：系统属性 happyfarm.server，默认指向本机的服务。
 */
public class conf {

    /**
     * System.getProperty falls back to the default only when the property is absent.
     */
    public static final String SERVER = System.getProperty("happyfarm.server", "http://127.0.0.1:8080/happyfarm/");

    //用户
    public static final String login = SERVER + "login";
    public static final String registe = SERVER + "registe";
    //商家
    public static final String findshopbyuserid = SERVER + "findshopbyuserid";
    public static final String findShopByID = SERVER + "findShopByID";
    public static final String findShopAll = SERVER + "findShopAll";
    public static final String souShop = SERVER + "souShop";
    public static final String souInput = SERVER + "souInput";
    //农作物
    public static final String findCategory = SERVER + "findCategory";
    public static final String findCropsTuijian = SERVER + "findCropsTuijian";
    public static final String findCropsByLeibie = SERVER + "findCropsByLeibie";
    public static final String findCropsByBiaoti = SERVER + "findCropsByBiaoti";
    public static final String findCropsByShopID = SERVER + "findCropsByShopID";
    //订单
    public static final String zhifuOrder = SERVER + "zhifuOrder";
    public static final String findOrderByUserID = SERVER + "findOrderByUserID";
    public static final String deleteOrderByID = SERVER + "deleteOrderByID";
    //意见反馈
    public static final String findFeedbank = SERVER + "findFeedbank";
    public static final String insertFeedback = SERVER + "insertFeedback";
    public static final String deleteFeedbankByid = SERVER + "deleteFeedbankByid";
}
