package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Same result/data shape as ClassRecDetailInfo, but its body holds a list of summary entries
 * rather than resources. The two DataBean classes are distinct types despite sharing a name.
 */
public class ClassRecInfo implements Serializable {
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
     * Static nested, so serializing it carries no hidden reference to the outer object.
     */
    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Null until set and returned by reference, so edits through getList() change this bean.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean implements Serializable {
            private static final long serialVersionUID = 1L;
            private String id;
            private String title;
            /**
             * Free text; no allowed values are checked here.
             */
            private String pushStatus;
            private String className;
            private String classTime;
            private String creator;
            private String subjectName;
            /**
             * The count-like fields are strings, not ints. An unset one is null, not 0, and
             * callers must parse it before any arithmetic.
             */
            private String boardCount;
            private String movieCount;
            private String beatmetimes;
            private String raceansertimes;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getPushStatus() {
                return pushStatus;
            }

            public void setPushStatus(String pushStatus) {
                this.pushStatus = pushStatus;
            }

            public String getClassName() {
                return className;
            }

            public void setClassName(String className) {
                this.className = className;
            }

            public String getClassTime() {
                return classTime;
            }

            public void setClassTime(String classTime) {
                this.classTime = classTime;
            }

            public String getCreator() {
                return creator;
            }

            public void setCreator(String creator) {
                this.creator = creator;
            }

            public String getSubjectName() {
                return subjectName;
            }

            public void setSubjectName(String subjectName) {
                this.subjectName = subjectName;
            }

            public String getBoardCount() {
                return boardCount;
            }

            public void setBoardCount(String boardCount) {
                this.boardCount = boardCount;
            }

            public String getMovieCount() {
                return movieCount;
            }

            public void setMovieCount(String movieCount) {
                this.movieCount = movieCount;
            }

            public String getBeatmetimes() {
                return beatmetimes;
            }

            public void setBeatmetimes(String beatmetimes) {
                this.beatmetimes = beatmetimes;
            }

            public String getRaceansertimes() {
                return raceansertimes;
            }

            public void setRaceansertimes(String raceansertimes) {
                this.raceansertimes = raceansertimes;
            }

        }

    }

}
