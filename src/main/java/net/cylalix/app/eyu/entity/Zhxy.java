package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One message whose text, link, oa and notice payloads are separate fields, each null until set.
 * Nothing here ties msgtype to which payload is filled, so a reader needs to null-check the one it
 * uses.
 */
public class Zhxy implements Serializable {
    private static final long serialVersionUID = 1L;
    private String msgid;
    private String msgtype;
    /**
     * agentid is an int that reads 0 when absent, while msgid is text.
     */
    private int agentid;
    private String agentname;
    private String agentlogourl;
    private String sendername;
    /**
     * The same field name appears in LinkBean. The two are independent, and setting one leaves the
     * other unchanged.
     */
    private String messageUrl;
    /**
     * A long that reads 0 when unset.
     */
    private long createtime;
    private TextBean text;
    private LinkBean link;
    private OaBean oa;
    private NoticeBean notice;

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public int getAgentid() {
        return agentid;
    }

    public void setAgentid(int agentid) {
        this.agentid = agentid;
    }

    public String getAgentname() {
        return agentname;
    }

    public void setAgentname(String agentname) {
        this.agentname = agentname;
    }

    public String getAgentlogourl() {
        return agentlogourl;
    }

    public void setAgentlogourl(String agentlogourl) {
        this.agentlogourl = agentlogourl;
    }

    public String getSendername() {
        return sendername;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    public String getMessageUrl() {
        return messageUrl;
    }

    public void setMessageUrl(String messageUrl) {
        this.messageUrl = messageUrl;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public TextBean getText() {
        return text;
    }

    public void setText(TextBean text) {
        this.text = text;
    }

    public LinkBean getLink() {
        return link;
    }

    public void setLink(LinkBean link) {
        this.link = link;
    }

    public OaBean getOa() {
        return oa;
    }

    public void setOa(OaBean oa) {
        this.oa = oa;
    }

    public NoticeBean getNotice() {
        return notice;
    }

    public void setNotice(NoticeBean notice) {
        this.notice = notice;
    }

    /**
     * Static nested, like every payload class here, so each serializes without an outer Zhxy
     * instance.
     */
    public static class TextBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

    }

    /**
     * All four fields are text and independent of the outer message's fields.
     */
    public static class LinkBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String title;
        private String content;
        private String picUrl;
        private String messageUrl;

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

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getMessageUrl() {
            return messageUrl;
        }

        public void setMessageUrl(String messageUrl) {
            this.messageUrl = messageUrl;
        }

    }

    /**
     * Wraps a single body. getBody is null until set, so chained access needs a null check at each
     * level.
     */
    public static class OaBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private BodyBean body;

        public BodyBean getBody() {
            return body;
        }

        public void setBody(BodyBean body) {
            this.body = body;
        }

        /**
         * form keeps list order and allows the same key more than once, since a List does no
         * de-duplication.
         */
        public static class BodyBean implements Serializable {
            private static final long serialVersionUID = 1L;
            private String title;
            private String content;
            private String imageurl;
            private List<FormBean> form;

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

            public String getImageurl() {
                return imageurl;
            }

            public void setImageurl(String imageurl) {
                this.imageurl = imageurl;
            }

            public List<FormBean> getForm() {
                return form;
            }

            public void setForm(List<FormBean> form) {
                this.form = form;
            }

            /**
             * One key and value pair, both text.
             */
            public static class FormBean implements Serializable {
                private static final long serialVersionUID = 1L;
                private String key;
                private String value;

                public String getKey() {
                    return key;
                }

                public void setKey(String key) {
                    this.key = key;
                }

                public String getValue() {
                    return value;
                }

                public void setValue(String value) {
                    this.value = value;
                }

            }

        }

    }

    /**
     * noticeTitle and title are separate fields; nothing here copies one into the other.
     */
    public static class NoticeBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String noticeMsgId;
        /**
         * Stored as text; no allowed values are checked here.
         */
        private String noticeType;
        private String noticeTitle;
        private String title;
        private String content;
        private String picUrl;
        private String publisher;
        /**
         * Independent of the outer messageUrl and of LinkBean's messageUrl.
         */
        private String appMessageUrl;

        public String getNoticeMsgId() {
            return noticeMsgId;
        }

        public void setNoticeMsgId(String noticeMsgId) {
            this.noticeMsgId = noticeMsgId;
        }

        public String getNoticeType() {
            return noticeType;
        }

        public void setNoticeType(String noticeType) {
            this.noticeType = noticeType;
        }

        public String getNoticeTitle() {
            return noticeTitle;
        }

        public void setNoticeTitle(String noticeTitle) {
            this.noticeTitle = noticeTitle;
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

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getPublisher() {
            return publisher;
        }

        public void setPublisher(String publisher) {
            this.publisher = publisher;
        }

        public String getAppMessageUrl() {
            return appMessageUrl;
        }

        public void setAppMessageUrl(String appMessageUrl) {
            this.appMessageUrl = appMessageUrl;
        }

    }

}
