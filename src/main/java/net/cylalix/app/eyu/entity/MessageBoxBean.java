package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Envelope with a text code and a list of DataBean rows. data is null, not an empty list, until
 * set.
 */
public class MessageBoxBean implements Serializable {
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
     * Static nested, so it serializes without an enclosing MessageBoxBean. It is a different type
     * from MessageReceiveBean.DataBean despite the shared name.
     */
    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * id and msgId are two separate ints; nothing here ties one to the other.
         */
        private int id;
        private int msgId;
        private String title;
        private String content;
        private String attach;
        /**
         * client through orgType are ints with no range check. An absent value reads 0, the int
         * default, and cannot be told apart from an explicit 0.
         */
        private int client;
        private int isComment;
        private int isConfirm;
        private int needConfirm;
        private int isRead;
        private int orgType;
        /**
         * The only long field. It reads 0 when unset.
         */
        private long publishDate;
        /**
         * publisherId is text, unlike the int ids above, so leading zeros or non-digits are kept
         * as given.
         */
        private String publisherId;
        private String publisherName;
        private String sendeeDesc;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getMsgId() {
            return msgId;
        }

        public void setMsgId(int msgId) {
            this.msgId = msgId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getAttach() {
            return attach;
        }

        public void setAttach(String attach) {
            this.attach = attach;
        }

        public int getClient() {
            return client;
        }

        public void setClient(int client) {
            this.client = client;
        }

        public int getIsComment() {
            return isComment;
        }

        public void setIsComment(int isComment) {
            this.isComment = isComment;
        }

        public int getIsConfirm() {
            return isConfirm;
        }

        public void setIsConfirm(int isConfirm) {
            this.isConfirm = isConfirm;
        }

        public int getNeedConfirm() {
            return needConfirm;
        }

        public void setNeedConfirm(int needConfirm) {
            this.needConfirm = needConfirm;
        }

        public int getIsRead() {
            return isRead;
        }

        public void setIsRead(int isRead) {
            this.isRead = isRead;
        }

        public int getOrgType() {
            return orgType;
        }

        public void setOrgType(int orgType) {
            this.orgType = orgType;
        }

        public long getPublishDate() {
            return publishDate;
        }

        public void setPublishDate(long publishDate) {
            this.publishDate = publishDate;
        }

        public String getPublisherId() {
            return publisherId;
        }

        public void setPublisherId(String publisherId) {
            this.publisherId = publisherId;
        }

        public String getPublisherName() {
            return publisherName;
        }

        public void setPublisherName(String publisherName) {
            this.publisherName = publisherName;
        }

        public String getSendeeDesc() {
            return sendeeDesc;
        }

        public void setSendeeDesc(String sendeeDesc) {
            this.sendeeDesc = sendeeDesc;
        }

    }

}
