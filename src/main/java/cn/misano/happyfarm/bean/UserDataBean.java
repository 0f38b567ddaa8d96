/*
 * Gson maps the login reply onto DataBean by field name. PersonalFragment later reads the same
 * JSON text back from local storage, so the stored string must keep this shape.
 */
package cn.misano.happyfarm.bean;

/**
 * conf.login 的返回：{code, message, data: 用户}
 */
public class UserDataBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String phone;
        private String uname;
        private String xingming;
        private String address;

        public int getId() {
            return id;
        }

        public String getPhone() {
            return phone;
        }

        public String getUname() {
            return uname;
        }

        public String getXingming() {
            return xingming;
        }

        public String getAddress() {
            return address;
        }
    }
}
