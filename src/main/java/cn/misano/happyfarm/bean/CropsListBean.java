/*
 * Gson fills these fields by reflection, matching each private field name to a JSON key, and the
 * class has no setters. Both the outer list and each item implement Serializable, so every field
 * type must stay serializable for the Intent extras to keep working.
 */
package cn.misano.happyfarm.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 农作物列表：{code, message, data: [农作物]}；整个列表和单个农作物都随 Intent 传递
 */
public class CropsListBean implements Serializable {

    /**
     * The code key is not mapped; callers that branch on it read the raw JSON first, as
     * IndexFragment does.
     */
    private String message;
    private List<DataBean> data;

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private int id;
        private int shopid;
        private String shopname;
        private String biaoti;
        private String miaoshu;
        private String leibie;
        private String fangshi;
        /**
         * money is a double, so a price such as 12.5 keeps its fraction. shuliang and xiaoliang
         * are ints, and a fractional JSON value for them makes Gson fail.
         */
        private double money;
        private String danwei;
        private int shuliang;
        private int xiaoliang;
        private String diqu;
        private String xiaoshoucelue;
        private String imgurl;
        private String detailurl;

        public int getId() {
            return id;
        }

        public int getShopid() {
            return shopid;
        }

        public String getShopname() {
            return shopname;
        }

        public String getBiaoti() {
            return biaoti;
        }

        public String getMiaoshu() {
            return miaoshu;
        }

        public String getLeibie() {
            return leibie;
        }

        public String getFangshi() {
            return fangshi;
        }

        public double getMoney() {
            return money;
        }

        public String getDanwei() {
            return danwei;
        }

        public int getShuliang() {
            return shuliang;
        }

        public int getXiaoliang() {
            return xiaoliang;
        }

        public String getDiqu() {
            return diqu;
        }

        public String getXiaoshoucelue() {
            return xiaoshoucelue;
        }

        public String getImgurl() {
            return imgurl;
        }

        public String getDetailurl() {
            return detailurl;
        }
    }
}
