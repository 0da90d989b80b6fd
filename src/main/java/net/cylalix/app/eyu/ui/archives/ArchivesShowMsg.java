/*
 * Pairs an ArchivesShow record with a kind flag, TYPE_PRAISE (0) or TYPE_COMMENT (1), so one
 * object describes either a praise or a comment on that record.
 */
package net.cylalix.app.eyu.ui.archives;

import net.cylalix.app.eyu.db.ArchivesShow;

public class ArchivesShowMsg {

    public static final int TYPE_PRAISE = 0;

    public static final int TYPE_COMMENT = 1;

    /**
     * Not checked against the two constants; any int is stored as given.
     */
    private int type;

    private ArchivesShow archivesShow;

    public ArchivesShowMsg(int type, ArchivesShow archivesShow) {
        this.type = type;
        this.archivesShow = archivesShow;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArchivesShow getArchivesShow() {
        return archivesShow;
    }

    public void setArchivesShow(ArchivesShow archivesShow) {
        this.archivesShow = archivesShow;
    }
}
