package cn.misano.happyfarm.bean;

/**
 * 单个商家：{code, message, data: 商家}，商家字段与 ShopListBean.DataBean 相同
 */
public class ShopDataBean {

    private ShopListBean.DataBean data;

    public ShopListBean.DataBean getData() {
        return data;
    }
}
