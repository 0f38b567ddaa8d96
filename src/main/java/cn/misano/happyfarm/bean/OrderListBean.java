/*
 * Gson maps the order list reply into DataBean entries by field name and ignores code and message.
 * Each entry carries the crop's name, description, image and price next to the paid quantity,
 * total, method and state, all read as sent.
 */
package cn.misano.happyfarm.bean;

import java.util.List;

/**
 * 订单列表：{code, message, data: [订单]}
 */
public class OrderListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String shopname;
        private String cropsname;
        private String cropsmiaoshu;
        private String cropsimg;
        /**
         * cropsmoney and zhifumoney are separate doubles, and nothing here relates them to
         * zhifusum. For example, a quantity of 2 at 9.5 is not checked against a total of 19.0.
         */
        private double cropsmoney;
        private int zhifusum;
        private double zhifumoney;
        private String fangshi;
        private String zhifufangshi;
        private String beizhu;
        private String zhuangtai;

        public int getId() {
            return id;
        }

        public String getShopname() {
            return shopname;
        }

        public String getCropsname() {
            return cropsname;
        }

        public String getCropsmiaoshu() {
            return cropsmiaoshu;
        }

        public String getCropsimg() {
            return cropsimg;
        }

        public double getCropsmoney() {
            return cropsmoney;
        }

        public int getZhifusum() {
            return zhifusum;
        }

        public double getZhifumoney() {
            return zhifumoney;
        }

        public String getFangshi() {
            return fangshi;
        }

        public String getZhifufangshi() {
            return zhifufangshi;
        }

        public String getBeizhu() {
            return beizhu;
        }

        public String getZhuangtai() {
            return zhuangtai;
        }
    }
}
