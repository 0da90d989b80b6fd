/*
 * Holds one response made of a description text, a result string and a list of Data entries, each
 * entry describing a product by name, version, file, document and icon fields. Both classes only
 * hold values: constructors and setters store what they are given, getters hand back the same
 * references, and toString prints every field. Data is a non-static inner class, so each entry is
 * tied to an enclosing AppDownloadBean and outside code must create one with outerBean.new
 * Data(...). No field is checked, parsed or converted here.
 */
package com.cylalix.eschoolbag.teachercontroller.update;

import java.util.ArrayList;

public class AppDownloadBean {
    /**
     * Free text sent with the response; it stays null after the no-argument constructor.
     */
    private String desc;
    /**
     * Result code kept as a String, so comparing it with a code such as "000000" needs equals, not
     * ==.
     */
    private String result;
    /**
     * The list itself is stored and returned, not copied: a change made through getData() is seen
     * by every holder of the same reference.
     */
    private ArrayList<Data> data;

    /**
     * Leaves desc, result and data null; getData() returns null until setData or the full
     * constructor supplies a list.
     */
    public AppDownloadBean() {
        super();
    }

    /**
     * Stores all three arguments as given, nulls included.
     */
    public AppDownloadBean(String desc, String result,
                           ArrayList<Data> data) {
        super();
        this.desc = desc;
        this.result = result;
        this.data = data;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public ArrayList<Data> getData() {
        return data;
    }

    /**
     * Replaces only the reference; the previous list is neither cleared nor changed.
     */
    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // The list prints through ArrayList.toString, which calls Data.toString for each entry, so
        // one entry gives "data=[Data [app_name=..., ...]]" and a null list gives "data=null".
        return "AppDownloadBean [desc=" + desc + ", result=" + result
                + ", data=" + data + "]";
    }

    /**
     * Inner rather than static, so each instance keeps a reference to the AppDownloadBean that
     * created it.
     */
    public class Data {

        private String app_name;
        private String area_code;
        /**
         * Kept as text rather than a boolean; Boolean.parseBoolean would read anything other than
         * "true" in any letter case as false.
         */
        private String can_update;
        private String description;
        private String file_path;
        /**
         * The only numeric field; an int holds sizes up to 2147483647, while use_doc_file_size
         * below stays a String and must be parsed by callers.
         */
        private int file_size;
        private String id;
        /**
         * Version values are Strings, so String.compareTo orders them as text: "10" sorts before
         * "9", and numeric ordering needs them parsed first.
         */
        private String inter_version_code;
        private String new_file_name;
        private String new_use_doc_name;
        private String old_file_name;
        private String old_use_doc_name;
        private String product_ico_url;
        private String product_id;
        private String product_name;
        private String status;
        private String use_doc_file_size;
        private String use_doc_path;
        private String version_code;
        private String apk_package_name;
        private String product_type;

        /**
         * Leaves every String field null and file_size at 0.
         */
        public Data() {
            super();
        }

        /**
         * Parameters are positional and follow the field declaration order; twenty of the
         * twenty-one are Strings, so two swapped arguments still compile and silently land in the
         * wrong fields.
         */
        public Data(String app_name, String area_code, String can_update,
                    String description, String file_path, int file_size, String id,
                    String inter_version_code, String new_file_name,
                    String new_use_doc_name, String old_file_name,
                    String old_use_doc_name, String product_ico_url,
                    String product_id, String product_name, String status,
                    String use_doc_file_size, String use_doc_path,
                    String version_code, String apk_package_name, String product_type) {
            super();
            this.app_name = app_name;
            this.area_code = area_code;
            this.can_update = can_update;
            this.description = description;
            this.file_path = file_path;
            this.file_size = file_size;
            this.id = id;
            this.inter_version_code = inter_version_code;
            this.new_file_name = new_file_name;
            this.new_use_doc_name = new_use_doc_name;
            this.old_file_name = old_file_name;
            this.old_use_doc_name = old_use_doc_name;
            this.product_ico_url = product_ico_url;
            this.product_id = product_id;
            this.product_name = product_name;
            this.status = status;
            this.use_doc_file_size = use_doc_file_size;
            this.use_doc_path = use_doc_path;
            this.version_code = version_code;
            this.apk_package_name = apk_package_name;
            this.product_type = product_type;
        }

        /**
         * Accessor names copy each field name after get or set, capitalized only in some
         * (getApk_package_name but getapp_name), so callers must match each exact spelling.
         */
        public String getApk_package_name() {
            return apk_package_name;
        }

        public void setApk_package_name(String apk_package_name) {
            this.apk_package_name = apk_package_name;
        }

        public String getapp_name() {
            return app_name;
        }

        public void setapp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getarea_code() {
            return area_code;
        }

        public void setarea_code(String area_code) {
            this.area_code = area_code;
        }

        public String getcan_update() {
            return can_update;
        }

        public void setcan_update(String can_update) {
            this.can_update = can_update;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getfile_path() {
            return file_path;
        }

        public void setfile_path(String file_path) {
            this.file_path = file_path;
        }

        public int getfile_size() {
            return file_size;
        }

        public void setfile_size(int file_size) {
            this.file_size = file_size;
        }

        public String getid() {
            return id;
        }

        public void setid(String id) {
            this.id = id;
        }

        public String getinter_version_code() {
            return inter_version_code;
        }

        public void setinter_version_code(String inter_version_code) {
            this.inter_version_code = inter_version_code;
        }

        public String getnew_file_name() {
            return new_file_name;
        }

        public void setnew_file_name(String new_file_name) {
            this.new_file_name = new_file_name;
        }

        public String getnew_use_doc_name() {
            return new_use_doc_name;
        }

        public void setnew_use_doc_name(String new_use_doc_name) {
            this.new_use_doc_name = new_use_doc_name;
        }

        public String getold_file_name() {
            return old_file_name;
        }

        public void setold_file_name(String old_file_name) {
            this.old_file_name = old_file_name;
        }

        public String getold_use_doc_name() {
            return old_use_doc_name;
        }

        public void setold_use_doc_name(String old_use_doc_name) {
            this.old_use_doc_name = old_use_doc_name;
        }

        public String getproduct_ico_url() {
            return product_ico_url;
        }

        public void setproduct_ico_url(String product_ico_url) {
            this.product_ico_url = product_ico_url;
        }

        public String getproduct_id() {
            return product_id;
        }

        public void setproduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getproduct_name() {
            return product_name;
        }

        public void setproduct_name(String product_name) {
            this.product_name = product_name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getuse_doc_file_size() {
            return use_doc_file_size;
        }

        public void setuse_doc_file_size(String use_doc_file_size) {
            this.use_doc_file_size = use_doc_file_size;
        }

        public String getuse_doc_path() {
            return use_doc_path;
        }

        public void setuse_doc_path(String use_doc_path) {
            this.use_doc_path = use_doc_path;
        }

        public String getversion_code() {
            return version_code;
        }

        public void setversion_code(String version_code) {
            this.version_code = version_code;
        }

        public String getProduct_type() {
            return product_type;
        }

        public void setProduct_type(String product_type) {
            this.product_type = product_type;
        }

        @Override
        public String toString() {
            // Prints all twenty-one fields in declaration order, with null fields shown as "null".
            return "Data [app_name=" + app_name + ", area_code=" + area_code
                    + ", can_update=" + can_update + ", description="
                    + description + ", file_path=" + file_path + ", file_size="
                    + file_size + ", id=" + id + ", inter_version_code="
                    + inter_version_code + ", new_file_name=" + new_file_name
                    + ", new_use_doc_name=" + new_use_doc_name
                    + ", old_file_name=" + old_file_name
                    + ", old_use_doc_name=" + old_use_doc_name
                    + ", product_ico_url=" + product_ico_url + ", product_id="
                    + product_id + ", product_name=" + product_name
                    + ", status=" + status + ", use_doc_file_size="
                    + use_doc_file_size + ", use_doc_path=" + use_doc_path
                    + ", version_code=" + version_code + ", apk_package_name="
                    + apk_package_name + ", product_type=" + product_type + "]";
        }

    }
}
