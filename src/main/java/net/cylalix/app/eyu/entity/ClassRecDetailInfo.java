package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Wrapper with a result string and a data body. data is null until set, so callers going through
 * getData() and then getResList() must allow null at each step.
 */
public class ClassRecDetailInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String result;
    private DataBean data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested, so serializing it does not pull in an enclosing ClassRecDetailInfo. It
     * declares its own serialVersionUID; changing any of them breaks reading forms serialized
     * earlier.
     */
    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private List<ResListBean> resList;

        public List<ResListBean> getResList() {
            return resList;
        }

        public void setResList(List<ResListBean> resList) {
            this.resList = resList;
        }

        /**
         * One resource entry. Every field is text except duration.
         */
        public static class ResListBean implements Serializable {
            private static final long serialVersionUID = 1L;
            private String resourceType;
            private String resourceName;
            private String resourcePath;
            private String thumbnailPath;
            private String previewUrl;
            private String creatTime;
            /**
             * Primitive, so 0 when absent rather than null. This class fixes no unit for it.
             */
            private int duration;
            /**
             * These three are kept as plain strings. Nothing here parses or validates them, so
             * callers must handle null and malformed text.
             */
            private String metanswer;
            private String anserbingo;
            private String classbingorate;

            public String getResourceType() {
                return resourceType;
            }

            public void setResourceType(String resourceType) {
                this.resourceType = resourceType;
            }

            public String getResourceName() {
                return resourceName;
            }

            public void setResourceName(String resourceName) {
                this.resourceName = resourceName;
            }

            public String getResourcePath() {
                return resourcePath;
            }

            public void setResourcePath(String resourcePath) {
                this.resourcePath = resourcePath;
            }

            public String getThumbnailPath() {
                return thumbnailPath;
            }

            public void setThumbnailPath(String thumbnailPath) {
                this.thumbnailPath = thumbnailPath;
            }

            public String getPreviewUrl() {
                return previewUrl;
            }

            public void setPreviewUrl(String previewUrl) {
                this.previewUrl = previewUrl;
            }

            public String getCreatTime() {
                return creatTime;
            }

            public void setCreatTime(String creatTime) {
                this.creatTime = creatTime;
            }

            public int getDuration() {
                return duration;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }

            public String getMetanswer() {
                return metanswer;
            }

            public void setMetanswer(String metanswer) {
                this.metanswer = metanswer;
            }

            public String getAnserbingo() {
                return anserbingo;
            }

            public void setAnserbingo(String anserbingo) {
                this.anserbingo = anserbingo;
            }

            public String getClassbingorate() {
                return classbingorate;
            }

            public void setClassbingorate(String classbingorate) {
                this.classbingorate = classbingorate;
            }

        }

    }

}
