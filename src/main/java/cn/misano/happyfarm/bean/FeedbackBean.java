/*
 * Gson maps the feedback list reply onto DataBean entries by field name and leaves code and
 * message unmapped. Each entry holds numeric id and userid plus text fields; tjtime stays a raw
 * string and is not parsed as a date.
 */
package cn.misano.happyfarm.bean;

import java.util.List;

/**
 * 意见反馈列表：{code, message, data: [反馈]}
 */
public class FeedbackBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private int userid;
        private String title;
        private String content;
        private String tjtime;
        private String zhuangtai;
        private String chulijieguo;

        public int getId() {
            return id;
        }

        public int getUserid() {
            return userid;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getTjtime() {
            return tjtime;
        }

        public String getZhuangtai() {
            return zhuangtai;
        }

        public String getChulijieguo() {
            return chulijieguo;
        }
    }
}
