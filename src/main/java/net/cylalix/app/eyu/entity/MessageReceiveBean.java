package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Same envelope shape as MessageBoxBean, but its rows are its own DataBean type. The two nested
 * classes are not interchangeable.
 */
public class MessageReceiveBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static nested, so it serializes on its own. All four fields are text and read null until
     * set.
     */
    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String sendeeId;
        private String sendeeName;
        /**
         * sendeeType is a string, not an int code, so callers compare it as text.
         */
        private String sendeeType;
        private String phoneNum;

        public String getSendeeId() {
            return sendeeId;
        }

        public void setSendeeId(String sendeeId) {
            this.sendeeId = sendeeId;
        }

        public String getSendeeName() {
            return sendeeName;
        }

        public void setSendeeName(String sendeeName) {
            this.sendeeName = sendeeName;
        }

        public String getSendeeType() {
            return sendeeType;
        }

        public void setSendeeType(String sendeeType) {
            this.sendeeType = sendeeType;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

    }

}
