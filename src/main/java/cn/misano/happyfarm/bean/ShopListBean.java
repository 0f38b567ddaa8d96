/*
 * Gson maps the shop list reply into DataBean entries by field name. Only DataBean is
 * Serializable, because a single shop travels in an Intent, not the whole list. ShopDataBean
 * reuses this DataBean for single-shop replies, so renaming a field here changes both parses.
 */
package cn.misano.happyfarm.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商家列表：{code, message, data: [商家]}；单个商家随 Intent 传递
 */
public class ShopListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private int id;
        private String mingcheng;
        private String leibie;
        private String leixing;
        private String diqu;
        private String zhuyyewu;
        private String address;
        private String lxrname;
        private String lxrphone;
        /**
         * Both URLs are kept as plain strings, with no checking during parsing.
         */
        private String zhaopaiurl;
        private String detailurl;

        public int getId() {
            return id;
        }

        public String getMingcheng() {
            return mingcheng;
        }

        public String getLeibie() {
            return leibie;
        }

        public String getLeixing() {
            return leixing;
        }

        public String getDiqu() {
            return diqu;
        }

        public String getZhuyyewu() {
            return zhuyyewu;
        }

        public String getAddress() {
            return address;
        }

        public String getLxrname() {
            return lxrname;
        }

        public String getLxrphone() {
            return lxrphone;
        }

        public String getZhaopaiurl() {
            return zhaopaiurl;
        }

        public String getDetailurl() {
            return detailurl;
        }
    }
}
