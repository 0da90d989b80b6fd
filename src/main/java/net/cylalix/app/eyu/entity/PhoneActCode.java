package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * desc and resultDesc are carried side by side. Nothing here prefers one over the other.
 */
public class PhoneActCode implements Serializable {
    private static final long serialVersionUID = 1L;
    private String result;
    private String desc;
    private String resultDesc;
    private UserPhoneInfo userPhoneInfo;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public UserPhoneInfo getUserPhoneInfo() {
        return userPhoneInfo;
    }

    public void setUserPhoneInfo(UserPhoneInfo userPhoneInfo) {
        this.userPhoneInfo = userPhoneInfo;
    }

    /**
     * Static nested, so it serializes without an outer PhoneActCode.
     */
    public static class UserPhoneInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private String phone;
        /**
         * Stored as text, so a code with leading zeros keeps them.
         */
        private String actCode;
        private String key;
        /**
         * valid is a long that reads 0 when unset. No check against it is made in this class.
         */
        private long valid;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getActCode() {
            return actCode;
        }

        public void setActCode(String actCode) {
            this.actCode = actCode;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public long getValid() {
            return valid;
        }

        public void setValid(long valid) {
            this.valid = valid;
        }

    }

}
