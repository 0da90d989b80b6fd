package com.cylalix.eschoolbag.teachercontroller.uploadfile;

/**
 * The classroom PC's answer to an uploaded block: result "000000" with the progress, "000001"
 * with an error message.
 */
public class UploadResult {

    /**
     * Compared as text, with "000000" meaning success.
     */
    private String result;
    private String resultMsg;
    private Data data;

    public String getResult() {
        return result;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int currentSize;
        private int totalSize;
        /**
         * Gson maps fields by name, so this reads the JSON key "IsFinish" with that exact
         * spelling.
         */
        private boolean IsFinish;

        public int getCurrentSize() {
            return currentSize;
        }

        public int getTotalSize() {
            return totalSize;
        }

        public boolean isIsFinish() {
            return IsFinish;
        }
    }
}
