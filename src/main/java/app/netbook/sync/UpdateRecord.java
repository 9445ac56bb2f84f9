/*
 * Serializable update record; the controller parses updatedAt as a long into lastUpdateTime.
 */
package app.netbook.sync;

/**
 * 图书更新记录
 */
public final class UpdateRecord implements java.io.Serializable {
    public String updatedAt;
    public String title;
    public String serial;
    public String status;
}// End UpdateRecord
