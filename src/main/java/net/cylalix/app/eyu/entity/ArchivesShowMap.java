package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;
import net.cylalix.app.eyu.db.ArchivesShow;

public class ArchivesShowMap implements Serializable {
    private static final long serialVersionUID = 1L;
    private int pageNo;
    private int pageSize;
    private int totalCount;
    /**
     * Stored, not computed: keep totalPage consistent with totalCount and pageSize, e.g. 45 items
     * at 20 per page is 3 pages.
     */
    private int totalPage;
    /**
     * Each ArchivesShow element is serialized with this object, so that class must be Serializable
     * as well.
     */
    private List<ArchivesShow> datas;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public List<ArchivesShow> getDatas() {
        return datas;
    }

    public void setDatas(List<ArchivesShow> datas) {
        this.datas = datas;
    }

}
