/*
 * Holds only the data list, so Gson skips the reply's code and message keys when parsing.
 */
package cn.misano.happyfarm.bean;

import java.util.List;

/**
 * conf.findCategory 的返回：data[0].category 是以 '|' 分隔的种类
 */
public class CategoryBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String category;

        public String getCategory() {
            return category;
        }
    }
}
